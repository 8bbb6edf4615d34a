/*
 * Base for formats that turn a response stream into an object, allowing IOException and
 * JSONException to propagate.
 */
package com.zendanex.core.antidistraction.networkresponse;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public abstract class NetworkResultFormat {
    InputStream inputStream;

    public abstract Object deserialize(InputStream inputStream) throws IOException, JSONException;
}
