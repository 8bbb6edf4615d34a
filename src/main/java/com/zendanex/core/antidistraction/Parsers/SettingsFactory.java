/*
 * Maps a setting key to a config object. List-valued keys (allowed applications, allowed numbers,
 * blocking days) get a MultiSettingsConfig, the other known keys get a plain SettingsConfig, and
 * any other key returns null.
 */
package com.zendanex.core.antidistraction.Parsers;

import com.zendanex.core.antidistraction.settings.MultiSettingsConfig;
import com.zendanex.core.antidistraction.settings.SettingsConfig;

/**
 * Settings Factory for generating the various settings
 *
 */

class SettingsFactory {
    /**
     * The key is compared with equals, so case must match exactly and a null key throws
     * NullPointerException, which ParserSettings catches and skips.
     */
    public static SettingsConfig getSettingsConfig(String key, String value) throws Exception{

        SettingsConfig objSettingsConfig = null;

        if(key.equals(SettingsConfig.keyLockSpeed)){

            objSettingsConfig = new SettingsConfig(key,value);

        }
        else if(key.equals(SettingsConfig.keyAutoReplyMessage)){

            objSettingsConfig = new SettingsConfig(key,value);

        }
        else if(key.equals(SettingsConfig.keyAutoReply)){

            objSettingsConfig = new SettingsConfig(key,value);

        }
        else if(key.equals(SettingsConfig.keyEmergenceyNumber)){

            objSettingsConfig = new SettingsConfig(key,value);

        }
        else if(key.equals(SettingsConfig.keyAllowedApplications)){

            objSettingsConfig = new MultiSettingsConfig(key,value);

        }
        else if(key.equals(SettingsConfig.keyAllowedNumbers)){

            objSettingsConfig = new MultiSettingsConfig(key,value);

        }
        else if(key.equals(SettingsConfig.keyBlockingDays)){

            objSettingsConfig = new MultiSettingsConfig(key,value);

        }
        else if(key.equals(SettingsConfig.keyBlockingInterval)){

            objSettingsConfig = new SettingsConfig(key,value);

        }


        // A null result makes ParserSettings drop the pair without saving it.
        return objSettingsConfig;
    }
}
