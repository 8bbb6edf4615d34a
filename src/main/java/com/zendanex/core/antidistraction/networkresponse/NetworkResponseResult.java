/*
 * Builds a response result by running a named parser over an input stream. ParserFactory picks the
 * parser, the parser is given the Android context, and then it supplies the status and the parsed
 * entity.
 */
package com.zendanex.core.antidistraction.networkresponse;

import android.content.Context;

import com.zendanex.core.antidistraction.Parsers.Parser;
import com.zendanex.core.antidistraction.Parsers.ParserFactory;

import java.io.InputStream;

public class NetworkResponseResult {
    NetworkResponseStatus responseStatus;
    NetworkResponseEntity responseEntity;

    public NetworkResponseStatus getResponseStatus() {
        return responseStatus;
    }


    public NetworkResponseEntity getResponseEntity() {
        return responseEntity;
    }

    public NetworkResponseResult(String parserClassName, InputStream in, Context context) {
        Parser parser = null;
        try {
            parser = ParserFactory.getParser(parserClassName, in);
            parser.setContext(context);
            responseStatus = parser.getResponseStatus();
            responseEntity = parser.parse();
        } catch (Exception e) {
            // Any failure, including a failed parser lookup, is printed and leaves the entity
            // null. A status already read before the failure is kept.
            e.printStackTrace();
            responseEntity = null;
        }
    }
}
