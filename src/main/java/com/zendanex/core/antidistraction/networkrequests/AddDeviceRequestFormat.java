/*
 * Builds the AddDevice query: user name, password and device name, each URL-encoded as UTF-8,
 * followed by the common parameters from NetworkRequestFormat, with the timestamp set to now.
 */
package com.zendanex.core.antidistraction.networkrequests;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class AddDeviceRequestFormat extends NetworkRequestFormat {
    String userName;
    String userPassword;
    String deviceName;
    public AddDeviceRequestFormat(Context context,RequestTag tag, String userName, String password, String deviceName) {
        super(new Date(),context,tag);
        this.deviceName=deviceName;
        this.userName=userName;
        this.userPassword=password;
    }

    @Override
    public String getFormat(){
        String requiredParams=super.getFormat();
        return "AddDevice?u="+encode(this.userName)+"&p="+encode(this.userPassword)+"&n="+encode(this.deviceName)+"&"+requiredParams;

    }

    /**
     * A null value stays null and is concatenated as "null". If UTF-8 is unsupported, the raw
     * value is used.
     */
    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }
}
