/*
 * Creates a parser for a service, chosen by comparing serviceName with each parser class's fully
 * qualified name.
 */
package com.zendanex.core.antidistraction.Parsers;

import java.io.InputStream;

/**
 * This is parser factory class for creating different type of parser
 *
 */

public class ParserFactory {

    /**
     * An unmatched name returns null rather than throwing, so callers must check for it, and a
     * null serviceName fails in equals with NullPointerException; passing
     * ParserReportEvent.class.getName() yields a ParserReportEvent.
     */
    public static Parser getParser(String serviceName, InputStream inputStream) throws Exception{

        Parser objParser = null;

        if(serviceName.equals(ParserAddDevice.class.getName())){

            objParser = new ParserAddDevice(inputStream);

        }
        else if(serviceName.equals(ParserDeviceExistence.class.getName())){

            objParser = new ParserDeviceExistence(inputStream);

        }
        else if(serviceName.equals(ParserReportEvent.class.getName())){

            objParser = new ParserReportEvent(inputStream);

        }
        else if(serviceName.equals(ParserRegisterConsumer.class.getName())){

            objParser = new ParserRegisterConsumer(inputStream);

        }

        return objParser;
    }
}
