/*
 * Turns a comma-separated setting value into a list of entries and stores it under one of three
 * list settings. The constructor splits the raw value once and passes null to SettingsConfig, so
 * getValue returns null here. saveSetting picks a branch by key, builds application, contact or
 * day-span objects from the entries, and hands the whole list to CoreAntiDistractionPreferences.
 * Any other key saves nothing, because this saveSetting does not call the parent's.
 */
package com.zendanex.core.antidistraction.settings;

import android.content.Context;

import com.zendanex.core.antidistraction.entities.CoreSuperApplication;
import com.zendanex.core.antidistraction.entities.CoreSuperContact;
import com.zendanex.core.antidistraction.entities.DaysSpan;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;
import com.zendanex.core.antidistraction.util.CoreUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MultiSettingsConfig extends SettingsConfig {

	/**
	 * StringTokenizer treats each character of this string as a delimiter, so it splits on every
	 * ':' and a run of colons counts as one break; "Maps::maps.pkg" gives the tokens "Maps" and
	 * "maps.pkg", and any tokens past the second are ignored.
	 */
	String tokenizer="::";
	String [] values;
	public MultiSettingsConfig(String key, String value) {
		super(key,null);
		values = convertCVSToArray(value);
	}
	
	public String [] getValues(){
		return values;
	}
	/**
	 * String.split drops trailing empty strings, so "a,b,," gives two entries; a null csv throws
	 * NullPointerException from the constructor.
	 */
	private String []  convertCVSToArray(String csv){
		return csv.split(",");
	}
	public void saveSetting(Context context){

		if(key.equals(keyAllowedApplications)){
			List<CoreSuperApplication> supers = new ArrayList<CoreSuperApplication>();
			for(String entry : values){
				CoreSuperApplication sa = new CoreSuperApplication();
				StringTokenizer st = new StringTokenizer(entry, tokenizer);
				// Entries with fewer than two tokens are skipped. An entry has the name first,
				// then the package.
				if(st.countTokens() >1){
					sa.setApplicationName(st.nextToken());
					sa.setApplicationPackage(st.nextToken());
					supers.add(sa);
				}
			}
			CoreAntiDistractionPreferences.setSuperApplications(supers, context);
		}else if(key.equals(keyAllowedNumbers)){
			List<CoreSuperContact> supers = new ArrayList<CoreSuperContact>();
			for(String entry : values){
				StringTokenizer st = new StringTokenizer(entry, tokenizer);
				if(st.countTokens() >1){
					CoreSuperContact sc=new CoreSuperContact();
					sc.setName(st.nextToken());
					sc.setNumber(st.nextToken());
					supers.add(sc);
				}
			}
			CoreAntiDistractionPreferences.setSuperNumbers(supers, context);
		}else if(key.equals(keyBlockingDays)){
			List<DaysSpan> blockingDays = new ArrayList<DaysSpan>();
			for(String entry : values){
				// Each entry becomes one DaysSpan from its integer value, and entries are not
				// filtered as they are in the two token-based branches.
				int value = CoreUtil.getIntFromString(entry);
				DaysSpan ds = new DaysSpan(value);
				blockingDays.add(ds);
			}
			CoreAntiDistractionPreferences.setBlockingDays(blockingDays, context);
		}
		
	}
	public  enum CSVSettingsConfigDataType{
		TEXT,
		TIME,
		NUMBER,
		INDEX
	}
	
}
