package com.bribedor.qds.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.bribedor.qds.utils.QDSUtility;
import com.bribedor.qds.utils.QDSUtility.QDSLogPriority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Abstract class for handling settings and cached locations. 
 * Subclasses have to know how to store all the settings and cached locations
 * (whether using a file, SQL database etc...)
 * Also handles the amount of data used in bytes so that the user can know
 * the amount of data that has been used.
 */
public abstract class QDSModelBase {

	/** 
	 * Key-value pairs for settings for QDS to remember
	 */
	protected Map<String, String> settings = null;
	
	/**
	 * Locations list to cache
	 */
	protected List<Location> locations;
	
	protected static final long MILLIS_IN_SECOND = 1000;
	protected static final long SECONDS_IN_MINUTE = 60;
	protected static final long BYTES_IN_KILOBYTE = 1024;
	protected static final long KILOBYTES_IN_MEGABYTE = 1024;
	
	/** Total amount of data used to send to server in bytes. */
	protected long totalUplinkBytesCount = 0;
	
	/** Daily amount of data used to send to server in bytes. */
	protected long dailyUplinkBytesCount = 0;
	
	/** Total amount of data used to receive from server in bytes. */
	protected long totalDownlinkBytesCount = 0;
	
	/** Daily amount of data used to receive from server in bytes. */
	protected long dailyDownlinkBytesCount = 0;
	
	/** Timestamp of the last recorded usage of data. */
	protected long lastRecordedTimestamp = 0;
	
	protected Context context;
	
	protected QDSModelBase(Context context) {
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.Constructor(Context context) called");
		
		// context and locations are set before initializeSettings, because the subclass override
		// reaches the preferences through context.
		this.context = context;
		this.locations = new Vector<Location>();
		this.initializeSettings();
	}
	
	protected abstract void initializeSettings();
	
	public final long getLocationsSendingTimeInMillis() {
		
		// For example, the default reporting setting of 30 seconds gives 30000 ms.
		long result = this.getLocationsSendingTimeInSeconds() * MILLIS_IN_SECOND;
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getLocationsSendingTimeInMillis called with result = " + result);
		
		return result;
	}
	
	/**
	 * @return The interval between sending locations in seconds.
	 */
	public abstract long getLocationsSendingTimeInSeconds();
	
	public final long getReconnectionTimeInMillis() {
		
		long result = this.getReconnectionTimeInSeconds() * MILLIS_IN_SECOND;
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getReconnectionTimeInMillis called with result = " + result);
		
		return result;
	}
	
	/**
	 * @return The time interval in seconds between tries to reconnect to server in case connection has failed.
	 */
	public abstract long getReconnectionTimeInSeconds();
	
	public final long getMaxBandwidthReachedReconnectionTimeInMillis() {
		
		long result = this.getMaxBandwidthReachedReconnectionTimeInSeconds() * MILLIS_IN_SECOND;
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getMaxBandwidthReachedReconnectionTimeInMillis called with result = " + result);
		
		return result;
	}
	
	/**
	 * @return The time interval in seconds between tries to reconnect to server in case max daily limit has reached.
	 */
	public abstract long getMaxBandwidthReachedReconnectionTimeInSeconds();
	
	public final long getLocationRefreshIntervalInMillis() {
		
		long result = this.getLocationRefreshIntervalInSeconds() * MILLIS_IN_SECOND;
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getLocationRefreshIntervalInMillis called with result = " + result);
		
		return result;
	}
	
	/**
	 * @return The minimum time interval in seconds between location updates.
	 */
	public abstract int getLocationRefreshIntervalInSeconds();
	
	public abstract int getLocationRefreshDistanceInMeters();
		
	/**
	 * @return The server ip address.
	 */
	public String getServerIPAddress() {
		
		String result = getServerConnectionString().split(":")[0];
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getServerIPAddress called with result = " + result);
		
		return result;
	}
	
	/**
	 * @return The server port
	 */
	public int getServerPort() {
						
		// The port is the text between the first and second colon, here 7975. A string without a
		// colon throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
		// NumberFormatException.
		int result = Integer.valueOf(getServerConnectionString().split(":")[1]);
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getServerPort called with result = " + result);
		
		return  result;
	}
	
	public abstract String getServerConnectionString();
	
	/**
	 * @return The amount of bandwidth to spend per day if user wants to limit it (in kilobytes).
	 */
	public abstract long getBandwithFilterInKBs();
	
	/**
	 * Getter method for locations which returns that locations list.
	 * @return Copy of locations List of current locations available.
	 */
	public List<Location> getCachedLocations() {
		
		QDSUtility.writeDebugLog(QDSLogPriority.CRITICAL, "QDSModelBase.getCachedLocations called with result = " + QDSUtility.getLocationsToString(locations));
		
		// A fresh list is returned, so callers may iterate or change it without touching the
		// cache. The Location objects themselves are shared.
		List<Location> result = new ArrayList<Location>();
		
		result.addAll(locations);
		
		return result;
	}
	
	synchronized public void addLocation(Location location) {
		
		QDSUtility.writeDebugLog(QDSLogPriority.MEDIUM, "QDSModelBase.addLocation called with location = " + QDSUtility.getLocationToString(location));
		
		// isLocationValid may record the location as the last standing one, so it runs exactly
		// once per added location and under this lock.
		if (isLocationValid(location)) {
			this.locations.add(location);
		}
	}
	
	protected abstract boolean isLocationValid(Location location);
	
	/**
	 * This method is called from outside facility when it has gotten that locations from 
	 * that list were sent to the server.
	 * It deletes the sent locations from model list.
	 * 
	 * @param sentLocations The locations list that was taken from 
	 * that list and was sent to server. 
	 */
	synchronized public void locationsSent(List<Location> sentLocations) {
		
		QDSUtility.writeDebugLog(QDSLogPriority.MEDIUM, "QDSModelBase.locationsSent called with sentLocations = " + QDSUtility.getLocationsToString(sentLocations));
		
		// Copying first lets sentLocations be the cache itself, since removing from a list while
		// iterating it would throw ConcurrentModificationException. Each entry removes one
		// matching element, and entries not cached are ignored.
		List<Location> copiedSentLocations = new Vector<Location>(sentLocations.size());
		
		for (Location loc : sentLocations) {
			
			copiedSentLocations.add(loc);
		}
		
		for (Location loc : copiedSentLocations) {
			
			this.locations.remove(loc);
		}
	}
	
	/**
	 * Get all current settings from model.
	 * Settings structure built of dictionary with key & value, 
	 * where key is a SharedPreferences key,
	 * and value is it's corresponding value as string.
	 * @return Dictionary representation of settings for application.
	 */
	synchronized protected Map<String, String> getSettings() {
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getSettings called");
		
		// A first call writes the defaults; later calls refresh each value from preferences.
		// Replacing values of existing keys while iterating the key set is not a structural
		// change, so no ConcurrentModificationException is thrown. The internal map is returned,
		// not a copy.
		if (settings == null) {
			
			this.initializeSettings();
			
		} else {
			
			Set<String> keySet = settings.keySet();
		
			for (String entry : keySet) {
	
				settings.put(entry, this.getSettingValue(entry));
			}
		}

		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getSettings result = " + settings);
		
		return settings;
	}
	
	/**
	 * Get settings from model, we get those which have keys exactly same to those written in settingsKeys.
	 * @param settingsKeys - list that should contain those keys of settings we want.
	 * @return The Dictionary object which contains the keys and for each key it's current value.
	 */
	public Map<String, String> getSettingsFromKeys(List<String> settingsKeys) {
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getSettingsFromKeys called with keys = " + settingsKeys);
		
		// Keys are not checked against isSettingAllowed, and a key never stored maps to "0".
		int keysCount = settingsKeys.size();
		
		HashMap<String, String> result = new HashMap<String, String>(keysCount);
		
		for (String key : settingsKeys) {
			
			result.put(key, this.getSettingValue(key));
		}
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getSettingsFromKeys result = " + result);
		
		return result;
	}
	
	/**
	 * Get settings from model by key. 
	 * @param key - the key (SharedPreferences key) we want to get its value.
	 * @return The value as string appropriate to key.
	 */
	public String getSettingValue(String key) {
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getSettingValue called with key = " + key);
		
		// A missing key reads as "0", which the numeric getters turn into a zero interval,
		// distance or bandwidth limit.
		String result = getSharedPreferences().getString(key, "0");
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getSettingValue result = " + result);
		
		return result;
	}
	
	/**
	 * Set settings to model by key. 
	 * Synchronized because of editing settings.
	 * We don't need to check whether the value is allowed 
	 * @param key - the key (SharedPreferences key) we want to set its value to given value.
	 * @param value - the value as a string.
	 */
	synchronized public void setSettingValue(String key, String value) {
		
        QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.setSettingValue called with key = " + key + ", value = " + value);
		
		// commit writes to storage before returning.
		SharedPreferences.Editor sharedPreferencesEditor = this.getSharedPreferences().edit();
		
		sharedPreferencesEditor.putString(key, value);
		
		sharedPreferencesEditor.commit();
	}
	
	protected abstract SharedPreferences getSharedPreferences();
	
	public abstract boolean isSettingValueCorrect(String key, String value);
	
	public boolean isSettingsDictionaryAllowed(Map<String, String> settings) {
		
        QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.setSettingValue called with settings = " + settings);
		
		//We check all keys from dictionary for value validation
		boolean result = this.isSettingKeysListAllowed(settings.keySet()) && this.isSettingsDictionaryValuesCorrect(settings);
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.isSettingsDictionaryAllowed result = " + result);
		
		return result;
	}
	
	public boolean isSettingsDictionaryValuesCorrect(Map<String, String> settings) {
		
        QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.isSettingsDictionaryValuesCorrect called with settings = " + settings);
		
		boolean result = true;
		
		Set<String> keySet = settings.keySet();
		
		for (String key : keySet) {
	
			if (!(isSettingValueCorrect(key, settings.get(key)))) {
				
				result = false;
				break;
			}
		}
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.isSettingsDictionaryValuesCorrect result = " + result);
		
		return result;
	}
	
	/**
	 * An empty list is allowed, and the first unknown key stops the scan.
	 */
	public boolean isSettingKeysListAllowed(List<String> keysFromClient) {
		
        QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.isSettingKeysListAllowed called with keys = " + keysFromClient);
		
		boolean result = true;
		
		for (String key : keysFromClient) {
				
			if (!(isSettingAllowed(key))) {
					
				result = false;
				break;
			}
		}
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.isSettingKeysListAllowed result = " + result);
		
		return result;
	}
	
	/**
	 * Same rule as the List overload, applied to a key set.
	 */
	public boolean isSettingKeysListAllowed(Set<String> keysFromClient) {
		
        QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.isSettingKeysListAllowed called with keys = " + keysFromClient);
		
		boolean result = true;
		
		for (String key : keysFromClient) {
				
			if (!(isSettingAllowed(key))) {
					
				result = false;
				break;
			}
		}
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.isSettingKeysListAllowed result = " + result);
		
		return result;
	}
	
	public boolean isSettingAllowed(String key) {
		
        QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.isSettingAllowed called with setting = " + key);
		
		boolean isAllowed = false;
		
		// The allowed keys are exactly those put by initializeSettings. getSettings also re-reads
		// every value from preferences on each call. A null key is never allowed.
		Set<String> keySet = getSettings().keySet();
	
		for (String entry : keySet) {

			if (entry.equals(key)) {
				
				isAllowed = true;
				break;
			}
		}
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.isSettingKeysListAllowed result = " + isAllowed);
		
		return isAllowed;
	}
	
	public void saveSettings(Map<String, String> settingsToSave) {
		
        QDSUtility.writeDebugLog(QDSLogPriority.CRITICAL, "QDSModelBase.saveSettings called with settings = " + settingsToSave);
		
		Set<String> settingsKeys = settingsToSave.keySet();
		
		// Each key is committed on its own, so a map of four settings means four separate writes,
		// in key-set order.
		for (String key : settingsKeys) {
			
			this.setSettingValue(key, settingsToSave.get(key));
		}
	}
	
	protected void checkAndResetForNewDay(long currentTimestamp) {
				
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.checkAndResetForNewDay called with currentTimestamp = " + currentTimestamp);
		
		// lastRecordedTimestamp starts at 0, so the first call treats the current time as a new
		// day; the counters are zero at that point anyway.
		boolean isTimestampsInSameDay = QDSUtility.isTimestampsInTheSameDay(currentTimestamp, lastRecordedTimestamp);
		
		if (!isTimestampsInSameDay) {
			
			this.dailyDownlinkBytesCount = 0;
			this.dailyUplinkBytesCount = 0;
		}
		
		// Updated on every call, so each day change is detected only once.
		this.lastRecordedTimestamp = currentTimestamp;
	}
	
	/**
	 * The counters live only in memory and start at zero with each model instance.
	 */
	public void addBytesToConsumedBandwidth(int bytesCount, boolean isUplink) {
		
        QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.addBytesToConsumedBandwidth called with bytesCount = " + bytesCount + ", uplink = " + isUplink);
		
        long currentTimestamp = System.currentTimeMillis();
        
        // The reset runs before adding, so bytes counted just after a day change land in the new
        // day's totals.
        this.checkAndResetForNewDay(currentTimestamp);
        
        if (isUplink) {
        	
        	this.dailyUplinkBytesCount += bytesCount;
        	this.totalUplinkBytesCount += bytesCount;
        	
        } else {
        	
        	this.dailyDownlinkBytesCount += bytesCount;
        	this.totalDownlinkBytesCount += bytesCount;
        }
	}
	
	public long getDailyUplinkConsumedBytesCount() {
		
		long result = this.dailyUplinkBytesCount;
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getDailyUplinkConsumedBytesCount called with result = " + result);
		
		return result;
	}
	
	public long getTotalUplinkConsumedBytesCount() {
		
		long result = this.totalUplinkBytesCount;
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getTotalUplinkConsumedBytesCount called with result = " + result);
		
		return result;
	}
	
	public long getDailyDownlinkConsumedBytesCount() {
		
		long result = this.dailyDownlinkBytesCount;
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getDailyDownlinkConsumedBytesCount called with result = " + result);
		
		return result;
	}
	
	public long getTotalDownlinkConsumedBytesCount() {
		
		long result = this.totalDownlinkBytesCount;
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getTotalDownlinkConsumedBytesCount called with result = " + result);
		
		return result;
	}
	
	public boolean isDailyBandwidthLimitReached() {
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.isDailyBandwidthLimitReached called");
		
		// Resetting first makes the first check of a new day see zero usage, even without new
		// traffic.
		this.checkAndResetForNewDay(System.currentTimeMillis());

		// The comparison is strictly greater. With the default 1024 KB filter the limit is
		// 1,048,576 bytes, and exactly that many bytes in a day is not yet over it. A filter of
		// "0" makes any traffic reach the limit.
		boolean result = (this.getDailyDownlinkConsumedBytesCount() + this.getDailyUplinkConsumedBytesCount() > this.getBandwidthFilterInBytes()); 
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.isDailyBandwidthLimitReached result = " + result);
		
		return result;
	}
	
	public final long getBandwidthFilterInBytes() {
		
		// For example, 1024 KB gives 1,048,576 bytes.
		long result = this.getBandwithFilterInKBs() * BYTES_IN_KILOBYTE;
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getBandwidthFilterInBytes result = " + result);
		
		return result; 
	}
	
	public final long getBandwidthFilterInMBs() {
		
		// Integer division drops the remainder: 1024 KB and 1500 KB both give 1 MB, and 1000 KB
		// gives 0.
		long result = this.getBandwithFilterInKBs() / KILOBYTES_IN_MEGABYTE;
		
		QDSUtility.writeDebugLog(QDSLogPriority.LOW, "QDSModelBase.getBandwidthFilterInMBs result = " + result);
		
		return result;
	}
	
	public String getBandwidthSummaryMessage() {
		
		return "[Daily: up = " + getDailyUplinkConsumedBytesCount() + ", down = " + getDailyDownlinkConsumedBytesCount() + "], " +
				"[Total: up = " + getTotalUplinkConsumedBytesCount() + ", down = " + getTotalDownlinkConsumedBytesCount() + "]"; 
	}
	
	public abstract String getDeviceID();
	
	public abstract String getVersion();
}
