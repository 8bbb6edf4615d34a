/*
 * Parser for the Register Consumer response; parse reads no bytes and returns null instead of an
 * entity, so callers get no response data from it.
 */
package com.zendanex.core.antidistraction.Parsers;

import com.zendanex.core.antidistraction.networkresponse.NetworkResponseEntity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parser for Register Consumer openService
 *
 */

public class ParserRegisterConsumer extends Parser {


    public ParserRegisterConsumer(InputStream inputStream) {
        super(inputStream);
    }


    @Override
    public NetworkResponseEntity parse() throws IOException{

      NetworkResponseEntity result = null;

        return result;
    }


}
