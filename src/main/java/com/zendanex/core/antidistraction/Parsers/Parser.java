/*
 * Base for the response parsers. The constructor wraps the network stream in a DataInputStream,
 * getResponseStatus reads the status header from it, and each subclass's parse reads its body from
 * the same stream. Both read in sequence, so bytes one call consumes are gone for the other, and
 * parsers that save settings need setContext first.
 */
package com.zendanex.core.antidistraction.Parsers;

import android.content.Context;

import com.zendanex.core.antidistraction.networkresponse.NetworkResponseEntity;
import com.zendanex.core.antidistraction.networkresponse.NetworkResponseStatus;
import com.zendanex.core.antidistraction.networkresponse.NetworkResultFormat;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This is a Parser
 *
 */

abstract public class Parser {

    DataInputStream dataInputStream;
    NetworkResultFormat resultFormat;
    Context context;
    InputStream inputStream;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Parser(InputStream inputStream){
       dataInputStream = new DataInputStream(inputStream);

    }

    /**
     * This method will get the response status of the network call
     * @return
     * @throws IOException
     */
    public NetworkResponseStatus getResponseStatus() throws IOException{

        // The first byte is the status code; any value other than Success's ID is an error
        // followed by two UTF strings, message then data.
        Byte responseStatus = ParserFormatBinary.readByte(dataInputStream);
        int responseId = responseStatus.intValue();
        String errorMessage = null,errorData = null;
        long serverTimeStamp = 0;

        if(responseId != NetworkResponseStatus.ResponseStatusCode.Success.getID()) {
            errorMessage = ParserFormatBinary.readUtfString(dataInputStream);
            errorData = ParserFormatBinary.readUtfString(dataInputStream);
        }
        else {
            // On success a 32-bit server timestamp follows, read as unsigned so values above
            // 2147483647 stay positive.
            serverTimeStamp = ParserFormatBinary.readUnsignedInteger(dataInputStream);
        }

        return new NetworkResponseStatus(responseStatus,errorMessage,errorData,serverTimeStamp);
    }


    /**
     * This method is for parsing the input stream
     * @return
     */
    abstract public NetworkResponseEntity parse() throws IOException;

}
