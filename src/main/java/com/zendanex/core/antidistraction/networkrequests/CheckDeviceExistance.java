/*
 * Builds the CheckDeviceExistence query, which carries only the common parameters produced by the
 * base class.
 */
package com.zendanex.core.antidistraction.networkrequests;

import android.content.Context;

import java.util.Date;

public class CheckDeviceExistance extends NetworkRequestFormat {
    public CheckDeviceExistance(Date timestamp, Context context, RequestTag tag) {
        super(timestamp,context,tag);
    }

    @Override
    public String getFormat(){
        String requiredParams=super.getFormat();
        return "CheckDeviceExistence?"+requiredParams;
    }
}
