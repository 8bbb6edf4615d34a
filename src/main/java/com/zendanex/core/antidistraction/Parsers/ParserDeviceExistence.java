/*
 * Parses the Device Existence response as a single byte, returned as an Integer in the entity's
 * object slot with null settings.
 */
package com.zendanex.core.antidistraction.Parsers;

import com.zendanex.core.antidistraction.networkresponse.NetworkResponseEntity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parser class for Device Existence Service
 *
 */

public class ParserDeviceExistence extends Parser {


    public ParserDeviceExistence(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public NetworkResponseEntity parse() throws IOException{
        // The byte is signed, so it widens to -128..127; a byte 0xFF arrives as -1.
        int deviceExistence = ParserFormatBinary.readByte(dataInputStream);
        Integer obj = Integer.valueOf(deviceExistence);
        NetworkResponseEntity responseEntity = new NetworkResponseEntity(null,obj);
        return responseEntity;
    }


}
