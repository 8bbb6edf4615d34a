/*
 * Keeps the service's settings in SharedPreferences and supplies the concrete values QDSModelBase
 * needs: defaults, server address, reconnection delays, device ID and a filter for cached
 * locations. A single instance is shared through getInstance. Building it runs the base
 * constructor, which calls initializeSettings and writes every default to the preferences before
 * this class's own fields are assigned. The timing and bandwidth getters read the stored strings
 * back and parse them, so stored values must stay numeric.
 */
package com.bribedor.qds.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.bribedor.qds.utils.QDSUtility;
import com.bribedor.qds.utils.QDSUtility.QDSLogPriority;

import java.util.HashMap;

/**
 * Class handles storing and retrieving all needed settings and cached locations.
 * It uses SharedPreferences to save values persistently.
 */
public class QDSModel extends QDSModelBase {
	
	/** SharedPreferences keys for persistent settings. */
	public static final String SETTING_LOCATION_UPDATE_DISTANCE = "UD";
	public static final String SETTING_LOCATION_UPDATE_TIMER = "UT";
	public static final String SETTING_LOCATION_REPORTING_TIMER = "RT";
	public static final String SETTING_BANDWIDTH_FILTER_IN_KBS = "BF";
	
	/** Default values for SharedPreferences keys*/
	protected static final int RECONNECTION_TIME_SECONDS = 5;
	/**
	 * The base class multiplies these delays by 1000, so 300 becomes a wait of 300000 ms once the
	 * daily limit is hit.
	 */
	protected static final long MAX_BANDWITH_REACHED_RECONNECTION_TIME_SECONDS = 300;
	protected static final long DEFAULT_LOCATION_UPDATE_TIME_IN_SECONDS = 5;
	protected static final long DEFAULT_LOCATION_UPDATE_DISTANCE_IN_METERS = 105;
	protected static final long DEFAULT_LOCATION_REPORTING_TIME_IN_SECONDS = 30;
	/**
	 * The base class multiplies this by 1024, so the default daily cap is 1024 * 1024 = 1048576
	 * bytes of uplink and downlink together.
	 */
	protected static final long DEFAULT_BANDWIDTH_FILTER_IN_KBS = 1024;
	
	/** The shared QDSModel instance. */
	protected static QDSModel instance = null;
		
	/**
	 * Holds the most recent location seen with speed 0; isLocationValid compares each new standing
	 * location against it.
	 */
	protected Location lastSavedZeroSpeedLocation = null;
	
	/** The prefix at start of device ID string. */
	protected String appName = "";
	
	/**
	 * Fetched lazily and then cached. It can already be filled while the base constructor runs
	 * initializeSettings, since this field has no initializer to reset it afterwards.
	 */
	protected SharedPreferences sharedPreferences;
	
	protected static final String SHARED_PREFERENCES_NAME = "com.bribedor.QDS";
	
	/**
	 * When null, getDeviceID falls back to the telephony device identifier.
	 */
	protected String deviceID = null;
									
	/**
	 * The base constructor runs first and saves the defaults before appName and deviceID are set
	 * here. A null appName leaves the empty prefix.
	 */
	protected QDSModel(Context context, String appName, String deviceID) {
		
		super(context);
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.Constructor(Context context) call done");
		
		if (appName != null) {
			this.appName = appName;
		}
		
		this.deviceID = deviceID;
}	
	
	/**
	 * Get the instance of QDSModel.
	 * @param context - Activity context.
	 * @param appName - application name prefix at start of device ID string.
	 * @param deviceID - a unique customer identification string
	 * @return The instance of QDSModel.
	 */
	public static synchronized QDSModel getInstance(Context context, String appName, String deviceID) {
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.getInstance called");
		// Only the first call builds the model, so appName and deviceID passed on later calls are
		// ignored.
		if (instance == null) {
			instance = new QDSModel(context, appName, deviceID);
		}
		// Each call swaps in the caller's context if it is a different object, so later preference
		// and telephony lookups use the newest one.
		if (context != instance.context) {
			instance.context = context;
		}
		return instance;
	}

	@Override
	protected synchronized void initializeSettings() {
		
		QDSUtility.writeDebugLog(QDSLogPriority.MEDIUM, "QDSModel.initializeSettings called");
		
		int resultSize = 3;
		settings = new HashMap<String, String>(resultSize);
		
		settings.put(SETTING_LOCATION_UPDATE_DISTANCE, String.valueOf(DEFAULT_LOCATION_UPDATE_DISTANCE_IN_METERS));
		settings.put(SETTING_LOCATION_UPDATE_TIMER, String.valueOf(DEFAULT_LOCATION_UPDATE_TIME_IN_SECONDS));
		settings.put(SETTING_LOCATION_REPORTING_TIMER, String.valueOf(DEFAULT_LOCATION_REPORTING_TIME_IN_SECONDS));	
		settings.put(SETTING_BANDWIDTH_FILTER_IN_KBS, String.valueOf(DEFAULT_BANDWIDTH_FILTER_IN_KBS));
		
		// Each default is committed through setSettingValue, so every new instance overwrites
		// values stored earlier. This map's keys also become the only keys isSettingAllowed
		// accepts.
		saveSettings(settings);
		
	}

	@Override
	public String getDeviceID() {
		
		// The result is appName followed directly by the customer device identifier given to
		// getInstance, or the telephony device identifier when none was given, with no separator.
		String result = appName + (deviceID != null ? deviceID : ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.getDeviceID called with result = " + result);
		
		return result;
	}

	@Override
	public String getVersion() {
		
		String result = "1.0";
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.getVersion called with result = " + result);
		
		return result;
	}

	@Override
	public long getReconnectionTimeInSeconds() {
		
		long result = RECONNECTION_TIME_SECONDS;
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.getReconnectionTimeInSeconds called with result = " + result);
		
		return result;
	}
	
	@Override
	public long getMaxBandwidthReachedReconnectionTimeInSeconds() {
		
		long result = MAX_BANDWITH_REACHED_RECONNECTION_TIME_SECONDS;
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.getMaxBandwidthReachedReconnectionTimeInSeconds called with result = " + result);
		
		return result;
	}

	@Override
	public boolean isSettingValueCorrect(String key, String value) {
		
		boolean result = true;
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.isSettingValueCorrect called with key = " + key + ", value = " + value);
		
		try {
			// The key is not consulted. "30" or "-5" pass, while "1.5", "" or null make parseInt
			// throw, which gives false.
			Integer.parseInt(value);
		} catch (Throwable e) {
			QDSUtility.writeDebugLog(QDSLogPriority.HIGH, "QDSModel.isSettingValueCorrect - exception thrown of: " + e.getMessage());
			
			// every setting value has to be an integer
			result = false;
		}

		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.isSettingValueCorrect result = " + result);
		
		return result;
	}
	
	@Override
	public String getServerConnectionString() {
		
		// The system property qds.server (ip:port) lets a run or test point it at another server.
		String result = System.getProperty("qds.server", "203.0.113.10:7975");
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.getServerConnectionString called with result = " + result);
		
		return result;
	}

	@Override
	public long getLocationsSendingTimeInSeconds() {
		
		// A key missing from the preferences reads back as "0", giving 0. A stored non-numeric
		// string makes Long.valueOf throw NumberFormatException.
		long result = Long.valueOf(getSettingValue(SETTING_LOCATION_REPORTING_TIMER));
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.getLocationsSendingTimeInSeconds called with result = " + result);
		
		return result;
	}

	@Override
	public int getLocationRefreshIntervalInSeconds() {
		
		int result = Integer.valueOf(getSettingValue(SETTING_LOCATION_UPDATE_TIMER));
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.getLocationRefreshIntervalInSeconds called with result = " + result);
		
		return result;
	}
	
	@Override
	public int getLocationRefreshDistanceInMeters() {
		
		int result = Integer.valueOf(getSettingValue(SETTING_LOCATION_UPDATE_DISTANCE));
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.getLocationRefreshIntervalInSeconds called with result = " + result);
		
		return result;
	}

	@Override
	protected SharedPreferences getSharedPreferences() {
		
		// Opened once in private mode, then reused on every later call.
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.getSharedPreferences called with result = " + sharedPreferences);
		
		return sharedPreferences;
	}

	@Override
	public long getBandwithFilterInKBs() {				
		
		// Taken in kilobytes; getBandwidthFilterInBytes and getBandwidthFilterInMBs in the base
		// class scale it.
		long result = Long.valueOf(getSettingValue(SETTING_BANDWIDTH_FILTER_IN_KBS));
	
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModel.getBandwithFilterInKBs called with result = " + sharedPreferences);
		
		return result;
	}
	
	@Override
	protected boolean isLocationValid(Location location) {
		
		boolean result = true;
		
		// A location with negative accuracy is always rejected. Locations with nonzero speed are
		// otherwise always kept.
		if (location.getAccuracy() < 0) {
			
			result = false;
			
		} else if (location.getSpeed() == 0) {
			
			// a standing location is dropped when it repeats the last standing one
			if (lastSavedZeroSpeedLocation != null) {
				
				// A zero-speed location with the same coordinates, altitude and accuracy as the
				// previous standing one is rejected as a repeat.
				if (areLocationsEqual(location, lastSavedZeroSpeedLocation)) {
					
					result = false;
				}
			}
			
			// This is updated for every standing location, including rejected ones. Three
			// identical standing fixes in a row keep only the first. A moving location in between
			// does not clear it.
			lastSavedZeroSpeedLocation = location;
		}
		
		return result;
	}
	
	protected boolean areLocationsEqual(Location location1, Location location2) {
		
		// The comparison is exact, so a change in the last digit of latitude counts as different.
		// Time, speed and bearing are not compared.
		return ((location1.getLongitude() == location2.getLongitude()) && 
				(location1.getLatitude() == location2.getLatitude()) && 
				(location1.getAltitude() == location2.getAltitude()) &&
				(location1.getAccuracy() == location2.getAccuracy()));
	}
}
