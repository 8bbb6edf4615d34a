/*
 * Reads a counted list of key/value settings from a response stream. Each pair becomes a config
 * through SettingsFactory and is saved with the given context, and a local settingsChanged intent
 * is broadcast at the end.
 */
package com.zendanex.core.antidistraction.Parsers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zendanex.core.antidistraction.settings.SettingsConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Parser class for parsing the settings from any response
 * if any
 */

public class ParserSettings {
    DataInputStream dataInputStream;

    public ParserSettings(DataInputStream inputStream) {
        dataInputStream = inputStream;
    }

    public ArrayList<SettingsConfig> parse(Context context) throws IOException{
        ArrayList<SettingsConfig> settings = new ArrayList<>();

        // The count is one signed byte, so at most 127 pairs; a negative count skips both the loop
        // and the broadcast.
        int settingsLength = ParserFormatBinary.readByte(dataInputStream);

        for(int index = 0; index < settingsLength; index++){
            String key = ParserFormatBinary.readUtfString(dataInputStream);
            String value = ParserFormatBinary.readUtfString(dataInputStream);
            SettingsConfig settingsConfig = null;
            try {
                settingsConfig = SettingsFactory.getSettingsConfig(key, value);
            }
            catch (Exception e) {

                // A factory failure is printed and that pair skipped; its strings are already
                // consumed, so later pairs stay aligned.
                e.printStackTrace();
            }
            // Unknown keys yield no config and are skipped
            if (settingsConfig != null) {
                settings.add(settingsConfig);
                settingsConfig.saveSetting(context);
            }
        }
        // The broadcast depends on the count, not on how many pairs were kept: a count of 3 with
        // all keys unknown still broadcasts and returns an empty list.
        if(settingsLength > 0){

            Intent data = new Intent("com.zendanex.antidistraction.settingsChanged");
            LocalBroadcastManager.getInstance(context).sendBroadcast(data);

        }
        return settings;
    }


}
