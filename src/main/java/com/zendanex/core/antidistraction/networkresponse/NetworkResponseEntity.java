/*
 * Holds a parsed network response: the list of SettingsConfig entries plus a payload object whose
 * type depends on the parser that built it.
 */
package com.zendanex.core.antidistraction.networkresponse;

import com.zendanex.core.antidistraction.settings.SettingsConfig;

import java.util.ArrayList;

public class NetworkResponseEntity {
    ArrayList<SettingsConfig> settings;
    Object obj;

    public NetworkResponseEntity(ArrayList<SettingsConfig> settings, Object obj) {
        this.settings = settings;
        this.obj = obj;
    }


    public ArrayList<SettingsConfig> getSettings() {
        return settings;
    }

    public Object getObj() {
        return obj;
    }
}
