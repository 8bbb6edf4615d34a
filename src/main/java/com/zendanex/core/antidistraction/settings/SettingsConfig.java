/*
 * Holds one key/value setting read as text and writes it into CoreAntiDistractionPreferences, with
 * the two-letter static keys choosing which preference saveSetting sets; MultiSettingsConfig
 * reuses the protected key for list settings.
 */
package com.zendanex.core.antidistraction.settings;

import android.content.Context;

import com.zendanex.core.antidistraction.entities.TimeSpan;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;
import com.zendanex.core.antidistraction.util.CoreUtil;

public class SettingsConfig {


	public static String keyLockSpeed = "LS";
	public static String keyAutoReply ="RS";
	public static String keyAutoReplyMessage = "RM";
	public static String keyEmergenceyNumber = "EM";
	public static String keyAllowedApplications = "AA";
	public static String keyAllowedNumbers = "AN";
	public static String keyBlockingDays = "BD";
	public static String keyBlockingInterval = "BI";
	private String value;

	protected String key;

	public SettingsConfig(String key, String value) {
		this.key = key;
		this.value = value;
	}
	public String getValue(){
		return value;
	}


	/**
	 * Compares with key.equals, so key must not be null; a key that matches none of the five
	 * branches, including the list keys, saves nothing.
	 */
	public void saveSetting(Context context){
		if(key.equals(keyLockSpeed)){
			CoreAntiDistractionPreferences.setMinimumSpeed(CoreUtil.getIntFromString(value), context);
		}else if(key.equals(keyAutoReply)){
			int ar = CoreUtil.getIntFromString(value);
			// Only a parsed value of exactly 1 turns auto reply on; "0", "2" or any other number
			// turns it off.
			CoreAntiDistractionPreferences.setAutoMessageResponseEnabled(ar==1?true:false, context);
		}else if(key.equals(keyAutoReplyMessage)){
			CoreAntiDistractionPreferences.setAutoMessageResponse(value, context);
		}else if(key.equals(keyEmergenceyNumber)){
			CoreAntiDistractionPreferences.setEmergencyNumber(CoreUtil.getLongFromString(value), context);
		}else if(key.equals(keyBlockingInterval)){
			TimeSpan ts = new TimeSpan(value);
			CoreAntiDistractionPreferences.setEnabledTimeSpan(ts, context);
		}
	}
	
	

}
