/*
 * Parses the Add Device response: it reads no body bytes and returns an entity with null settings
 * and a null object.
 */
package com.zendanex.core.antidistraction.Parsers;

import com.zendanex.core.antidistraction.networkresponse.NetworkResponseEntity;
import com.zendanex.core.antidistraction.settings.SettingsConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * This is a total parser for Add Device
 *
 */

public class ParserAddDevice extends Parser {


    public ParserAddDevice(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public NetworkResponseEntity parse() throws IOException{

        ArrayList<SettingsConfig> settings = null;
        Object obj = null;
        NetworkResponseEntity responseEntity = new NetworkResponseEntity(settings,obj);
        return responseEntity;
    }

}
