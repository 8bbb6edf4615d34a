/*
 * Stores one flag in a private preferences file to record that the device-name tag was synced. It
 * reads as false until set, and this class only ever sets it to true, never back.
 */
package com.zendanex.antidistraction.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PushWooshPref {

    private static final String PREF_NAME = "push_wooosh_12#1415235";
    private static final int PREF_MODE = Context.MODE_PRIVATE;

    private static final String DEVICE_NAME_TAG_SYNC_FLAG= "device_name_tag_sync";

    private static SharedPreferences getPreference(Context context){
        return context.getSharedPreferences(PREF_NAME, PREF_MODE);
    }
    private static SharedPreferences.Editor getPreferenceEditor(Context context){
        return getPreference(context).edit();
    }

    private static void savePreference(SharedPreferences.Editor editor){
        editor.apply();
    }

    public static boolean isDeviceNameTagSynced(Context context){
        return getPreference(context).getBoolean(DEVICE_NAME_TAG_SYNC_FLAG,false);
    }

    /**
     * apply saves asynchronously, but the next isDeviceNameTagSynced call already returns true.
     */
    public static void setDeviceNameTagSyncedSuccessfully(Context context){
        SharedPreferences.Editor editor =getPreferenceEditor(context);
        editor.putBoolean(DEVICE_NAME_TAG_SYNC_FLAG, true);
        savePreference(editor);
    }
}
