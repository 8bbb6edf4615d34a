/*
 * Reads a UTF-8 response stream to its end and parses the whole text as one JSONObject, keeping
 * the stream in the inherited field.
 */
package com.zendanex.core.antidistraction.networkresponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkResultJsonFormat extends NetworkResultFormat {


    @Override
    public JSONObject deserialize(InputStream inputStream) throws IOException, JSONException {
        this.inputStream = inputStream;

        InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
        BufferedReader streamReader = new BufferedReader(isr);

        StringBuilder responseStrBuilder = new StringBuilder();

        String inputStr;
        // Lines are joined without separators. JSON allows no raw newlines inside strings, so only
        // whitespace between tokens is lost.
        while ((inputStr = streamReader.readLine()) != null)
            responseStrBuilder.append(inputStr);

        return new JSONObject(responseStrBuilder.toString());



    }
}
