/*
 * Reads and writes the app's settings, one key per setting, in the default SharedPreferences of
 * the given Context, and each getter falls back to a default when its key is absent. Every setter
 * opens an editor, writes its value or values and calls commit, except setFacebookLoggedInOnce,
 * which calls apply. Lists of contacts, applications and blocking days are flattened into one
 * string with separator sequences, and the matching getter parses that string back, so each
 * get/set pair must agree on the format. A password is kept as its SHA-1 hash, and a plain-text
 * value under an older key is converted when the password is read.
 */
package com.zendanex.core.antidistraction.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.zendanex.core.antidistraction.Constants;
import com.zendanex.core.antidistraction.R;
import com.zendanex.core.antidistraction.entities.CoreSuperApplication;
import com.zendanex.core.antidistraction.entities.CoreSuperContact;
import com.zendanex.core.antidistraction.entities.DaysSpan;
import com.zendanex.core.antidistraction.entities.TimeSpan;
import com.zendanex.core.util.SHA1Util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class CoreAntiDistractionPreferences {

	/**
	 * Every accessor calls this again rather than caching the result, so all keys live in the one
	 * default preferences file.
	 */
	public static SharedPreferences extractSettings(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings;
	}
		
	/**
	 * Returns "1.0" until setCurrentApplicationVersion has stored a value.
	 */
	public static String getCurrentApplicationVersion(Context context) {
		String appVersion = extractSettings(context).getString("app_version", "1.0");
		return appVersion;
	}
	
	public static void setCurrentApplicationVersion(String versionName, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putString("app_version", versionName);
		// commit writes to storage before returning, so a read right after this call sees the new
		// value.
		editor.commit();
	}
	
	public static int getMinimumSpeed(Context context) {
		// When the key was never written, the default comes from Constants.PreferencesDefaults
		// rather than from this class.
		return extractSettings(context).getInt("minimum_speed", Constants.PreferencesDefaults.DEFAULT_MINIMUM_SPEED);
	}
	
	public static void setMinimumSpeed(int minimumSpeed, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putInt("minimum_speed", minimumSpeed);
		editor.commit();
	}

	public static List<CoreSuperContact> getSuperNumbers(Context context) {
		String superNumbersStr = extractSettings(context).getString("super_nums", "");
		List<CoreSuperContact> superconts = new ArrayList<CoreSuperContact>();		
		// Records are split on the whole "$%&" sequence setSuperNumbers writes, so a name such as
		// "AT&T" stays whole. An empty stored string yields an empty list.
		for(String token : superNumbersStr.split(Pattern.quote("$%&"))) {
			if(token.length() == 0) {
				continue;
			}
			// Each record holds the number, then "#@", then the name, which may contain '#' or '@'.
			String[] fields = token.split("#@", 2);
			String contactNumber = fields[0];
			String contactName = fields[1];
			CoreSuperContact contact = new CoreSuperContact();
			contact.setName(contactName);
			contact.setNumber(contactNumber);
			superconts.add(contact);			
		}
		return superconts;
	}
	
	public static void setSuperNumbers(List<CoreSuperContact> supers, Context context) {
		// Records are appended in list order, so getSuperNumbers returns contacts in the order
		// they were saved.
		StringBuffer sb = new StringBuffer();			
		for(CoreSuperContact s : supers) {
			// The stored form must never contain "$%&", and joins number and name with "#@", so
			// that getSuperNumbers can split it back.
			sb.append(CoreSuperContact.formatToPreferencesStorable(s));
			sb.append("$%&");
		}		
		// Only the trailing separator is removed, because the last one appended is the one
		// lastIndexOf finds. For example, "A$%&B$%&" becomes "A$%&B". An empty list stores "",
		// which the getter reads back as an empty list.
		if(sb.length() > 0) {		
			sb.delete(sb.lastIndexOf("$%&"), sb.length());
		}		
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putString("super_nums", sb.toString());		
		editor.commit();		
	}
		
	public static List<DaysSpan> getBlockingDays(Context context) {
		String blockingDaysStr = extractSettings(context).getString("blocking_days", "");
		List<DaysSpan> blockingDays = new ArrayList<DaysSpan>();		
		// Unlike the contact and application lists, StringTokenizer treats each of '$', '&' and
		// '*' as a separate delimiter and skips empty tokens. So "1$&*3" gives the tokens "1" and
		// "3", and a stored "" gives an empty list.
		StringTokenizer st = new StringTokenizer(blockingDaysStr, "$&*");
		while(st.hasMoreTokens()) {
			String blockingDay = st.nextToken();			
			// Each token becomes the constructor argument of DaysSpan, after
			// CoreUtil.getIntFromString converts it.
			DaysSpan ds = new DaysSpan(CoreUtil.getIntFromString(blockingDay));
			blockingDays.add(ds);
		}
		return blockingDays;
	}
	
	public static void setBlockingDays(List<DaysSpan> blockingDays, Context context) {


		StringBuffer sb = new StringBuffer();
		
		// Whatever getBlockingDay returns is appended as text, and getBlockingDays reads it back
		// through getIntFromString. The written form must therefore contain none of the three
		// delimiter characters.
		for(DaysSpan ds : blockingDays) {
			sb.append(ds.getBlockingDay());
			sb.append("$&*");
		}
		
		// The trailing separator is stripped as in setSuperNumbers, so a list of days 2 and 5 is
		// stored as "2$&*5".
		if(sb.length() > 0) {		
			sb.delete(sb.lastIndexOf("$&*"), sb.length());
		}		
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putString("blocking_days", sb.toString());		
		editor.commit();		
	}

	public static List<CoreSuperApplication> getSuperApplications(Context context) {
		String superAppsStr = extractSettings(context).getString("super_apps", "");
		List<CoreSuperApplication> superApps = new ArrayList<CoreSuperApplication>();		
		for(String token : superAppsStr.split(Pattern.quote("$%&"))) {
			// An empty stored string splits into a single empty token, and this check skips it, so
			// the result is an empty list rather than a failed parse.
			if(token.length() == 0) {
				continue;
			}
			// As with contacts, the package comes first and the name, after "#@", second.
			String[] fields = token.split("#@", 2);
			String appPackage = fields[0];
			String appName = fields[1];
			CoreSuperApplication superApp = new CoreSuperApplication();
			superApp.setApplicationName(appName);
			superApp.setApplicationPackage(appPackage);
			superApps.add(superApp);			
		}
		return superApps;
	}
	
	public static void setSuperApplications(List<CoreSuperApplication> supers, Context context) {
		StringBuffer sb = new StringBuffer();		
		for(CoreSuperApplication sa : supers) {			
			// The formatted entry must not contain "$%&", and separates package and name with "#@".
			sb.append(CoreSuperApplication.formatToPreferencesStorable(sa));
			sb.append("$%&");
		}		
		// The same trimming as in setSuperNumbers applies, and an empty list stores "".
		if(sb.length() > 0) {		
			sb.delete(sb.lastIndexOf("$%&"), sb.length());
		}		
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putString("super_apps", sb.toString());		
		editor.commit();		
	}
	
	public static boolean getEnabledService(Context context) {
		// The service counts as disabled until setEnabledService has stored true.
		return extractSettings(context).getBoolean("enable_service", false);
	}	
	
	public static void setEnabledService(boolean enabled, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putBoolean("enable_service", enabled);
		editor.commit();
	}
	
	public static void setAutoMessageResponseEnabled(boolean enabled, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putBoolean("enable_auto_message_response_to_incoming_call", enabled);
		editor.commit();

	}
	
	public static boolean getAutoMessageResponseEnabled(Context context) {
		return extractSettings(context).getBoolean("enable_auto_message_response_to_incoming_call", false);
	}	
	
	public static String getAutoMessageResponse(Context context) {
		// The default is the localized auto_reply_message string resource. It is looked up on
		// every call, even when a stored message exists, because the argument is evaluated before
		// getString runs.
		return extractSettings(context).getString("message_response_to_incoming_call", context.getString(R.string.auto_reply_message));		
	}

	public static void setAutoMessageResponse(String autoMsg, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putString("message_response_to_incoming_call", autoMsg);
		editor.commit();
	}

	public static boolean getTimeSchedulingEnabled(Context context) {
		// The key spelling must stay exactly as written: a different key would read as unset, and
		// this getter would return false.
		return extractSettings(context).getBoolean("enable_schedual_by_time", false);
	}	
	
	public static void setTimeSchedulingEnabled(boolean enabled, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putBoolean("enable_schedual_by_time", enabled);
		editor.commit();
	}	
	
	public static void setEnabledTimeSpan(TimeSpan enabled, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		// The span is stored through toString and rebuilt in getEnabledTimeSpan through the
		// TimeSpan(String) constructor, so those two must stay inverses of each other. A null
		// argument throws NullPointerException here.
		editor.putString("schedualed_time", enabled.toString());
		editor.commit();
	}
	
	public static TimeSpan getEnabledTimeSpan(Context context) {
		// When nothing is stored, the default span runs from midnight to the last second of the
		// day.
		String enabledTimeSpanStr = extractSettings(context).getString("schedualed_time", "00:00:00-23:59:59");
		return new TimeSpan(enabledTimeSpanStr);		
	}
	
	public static void setPassword(String password, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		// Only the SHA-1 hash of a password is stored; an empty one stays empty (no password).
		editor.putString("password_hash", CoreUtil.isEmpty(password) ? password : SHA1Util.stringToSHA1(password));
		// The old plain-text key is removed in the same commit, which stops getPassword from
		// migrating the value again on the next read.
		editor.remove("password_value");
		editor.commit();		
	}
	
	public static void removePassword(Context context) {	
		SharedPreferences.Editor editor = extractSettings(context).edit();
		// Only the stored password is cleared here; the enable_password flag keeps its value.
		editor.remove("password_hash");
		editor.remove("password_value");
		editor.commit();
	}
	
	public static String getPassword(Context context) {
		// A password stored in plain text under the old key is replaced by its hash on first read.
		String plainPassword = extractSettings(context).getString("password_value", null);
		if (plainPassword != null) {
			// setPassword commits before the read below, so the hash it just wrote is the value
			// returned.
			setPassword(plainPassword, context);
		}
		// This returns the stored hash, to be compared with SHA1Util.stringToSHA1 of an entered
		// password, or null when no password is stored, including after removePassword.
		return extractSettings(context).getString("password_hash", null);
	}
	
	public static void setEnablePassword(boolean enabled, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		// This flag is stored apart from the hash, and neither setPassword nor removePassword
		// changes it.
		editor.putBoolean("enable_password", enabled);
		editor.commit();
	}
	
	public static boolean getEnablePassword(Context context) {
		return extractSettings(context).getBoolean("enable_password", false);		
	}

	public static long getEmergencyNumber(Context context) {
		// Starting with the default means the catch below leaves result at that default.
		long result = Constants.PreferencesDefaults.DEFAULT_EMPTY_EMERGENCY_NUMBER;
		try {
			// SharedPreferences.getLong throws ClassCastException when the key holds a value of
			// another type. The empty catch turns that case into the default instead of a crash.
			result = extractSettings(context).getLong("emergency_number", Constants.PreferencesDefaults.DEFAULT_EMPTY_EMERGENCY_NUMBER);
		} catch(Exception e) {
		}
		return result;
	}

	public static void setEmergencyNumber(long emergencyNumber, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putLong("emergency_number", emergencyNumber);
		editor.commit();
	}
	
	public static boolean isUserAcceptedTerms(Context context) {
		// Reads false until setUserAcceptedTerms has stored true.
		return extractSettings(context).getBoolean("user_accepted_terms", false);				
	}
	
	public static void setUserAcceptedTerms(boolean accepted, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putBoolean("user_accepted_terms", accepted);
		editor.commit();		
	}
	
	public static boolean isRegularRun(Context context) {
		// Reads false until setRegularRun has stored a value.
		return extractSettings(context).getBoolean("regular_run", false);				
	}
	
	public static void setRegularRun(boolean accepted, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putBoolean("regular_run", accepted);
		editor.commit();		
	}


	public static boolean isRegisteredUser(Context context) {
		// The stored key name is kept as it is, so existing installs keep their saved state.
		return extractSettings(context).getBoolean("registered_user_from_facebook", false);
	}

	public static void setRegisteredUser(boolean accepted, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putBoolean("registered_user_from_facebook", accepted);
		editor.commit();
	}

	public static boolean isAnonymousRegisteredSuccessfully(Context context) {
		return extractSettings(context).getBoolean("anonymous_registered", false);
	}

	public static void setAnonymousRegisteredSuccessfully(boolean accepted, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putBoolean("anonymous_registered", accepted);
		editor.commit();
	}

	public static int getNumberOfForceExits(Context context) {
		// The counters below are stored as whole values. This class offers no increment, so a
		// caller reads a count, adds to it and writes it back with the matching setter.
		return extractSettings(context).getInt("number_of_force_exit", Constants.PreferencesDefaults.DEFAULT_NUMBER_OF_FORCE_EXIT);				
	}
	
	public static void setNumberOfForceExits(int forceExits, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putInt("number_of_force_exit", forceExits);
		editor.commit();		
	}
	
	public static int getNumberOfAutoReplies(Context context) {
		return extractSettings(context).getInt("number_of_autoreply", Constants.PreferencesDefaults.DEFAULT_NUMBER_OF_AUTOREPLY);				
	}
	
	public static void setNumberOfAutoReplies(int autoReplies, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putInt("number_of_autoreply", autoReplies);
		editor.commit();		
	}
	
	public static int getNumberOfBlockedMessages(Context context) {
		return extractSettings(context).getInt("number_of_blocked_messages", Constants.PreferencesDefaults.DEFAULT_NUMBER_OF_BLOCKED_MESSAGES);				
	}
	
	public static void setNumberOfBlockedMessages(int blockedMessages, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putInt("number_of_blocked_messages", blockedMessages);
		editor.commit();		
	}
	
	public static int getNumberOfBlockedCalls(Context context) {
		return extractSettings(context).getInt("number_of_blocked_calls", Constants.PreferencesDefaults.DEFAULT_NUMBER_OF_BLOCKED_CALLS);				
	}
	
	public static void setNumberOfBlockedCalls(int blockedCalls, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putInt("number_of_blocked_calls", blockedCalls);
		editor.commit();		
	}

	public static int getNumberOfSuperCalls(Context context) {
		return extractSettings(context).getInt("number_of_super_calls", Constants.PreferencesDefaults.DEFAULT_NUMBER_OF_SUPER_CALLS);				
	}
	
	public static void setNumberOfSuperCalls(int superCalls, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putInt("number_of_super_calls", superCalls);
		editor.commit();		
	}
	
	public static int getTopSpeedInMeterPerSecond(Context context) {
		// Stored as an int, so any fractional part of a speed must be dropped before
		// setTopSpeedInMeterPerSecond is called.
		return extractSettings(context).getInt("top_speed", Constants.PreferencesDefaults.DEFAULT_TOP_SPEED);				
	}
	
	public static void setTopSpeedInMeterPerSecond(int topSpeed, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putInt("top_speed", topSpeed);
		editor.commit();		
	}
	
	public static long getTotalTimeInMillisWhileLocked(Context context) {
		// This and the next two statistics are longs, read and written back whole by callers, like
		// the int counters.
		return extractSettings(context).getLong("locked_time", Constants.PreferencesDefaults.DEFAULT_LOCKED_TIME);				
	}
	
	public static void setTotalTimeInMillisWhileLocked(long lockedTime, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putLong("locked_time", lockedTime);
		editor.commit();		
	}
	
	public static long getDistanceInMetersWhileLocked(Context context) {
		return extractSettings(context).getLong("locked_distance", Constants.PreferencesDefaults.DEFAULT_LOCKED_DISTANCE);				
	}
	
	public static void setDistanceInMetersWhileLocked(long distance, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putLong("locked_distance", distance);
		editor.commit();		
	}
	
	public static long getTimeSpentInTalkingToSuperInMillis(Context context) {
		return extractSettings(context).getLong("time_spent_talking_to_super", Constants.PreferencesDefaults.DEFAULT_TIME_SPENT_TALKING_TO_SUPER);				
	}
	
	public static void setTimeSpentInTalkingToSuperInMillis(long time, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putLong("time_spent_talking_to_super", time);
		editor.commit();		
	}

	public static String getMainActivitieClassName(Context context) {
		// Returns null until setMainActivitieClassName has stored a name.
		return extractSettings(context).getString("main_activity_name", null);
	}

	public static void setMainActivitieClassName(String mainActivityClassName, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putString("main_activity_name", mainActivityClassName);
		editor.commit();		
	}

	public static String getLockActivitieClassName(Context context) {
		// Pairs with setLockActivitiesClassName through the shared key "lock_activity_name",
		// despite the different method spellings.
		return extractSettings(context).getString("lock_activity_name", null);
	}

	public static void setLockActivitiesClassName(String lockActivityClassName, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putString("lock_activity_name", lockActivityClassName);
		editor.commit();		
	}

	public static String getBlockedActivitiesClassName(Context context) {
		// Pairs with setBlockedActivitieClassName through the key "blocked_events_activity_name",
		// and returns null until that key is set.
		return extractSettings(context).getString("blocked_events_activity_name", null);
	}

	public static void setBlockedActivitieClassName(String blockedEventsActivityClassName, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putString("blocked_events_activity_name", blockedEventsActivityClassName);
		editor.commit();		
	}

	public static int getServiceMode(Context context) {
		// Written by setServicMode under the same key. The default mode comes from
		// Constants.PreferencesDefaults.
		return extractSettings(context).getInt("service_mode", Constants.PreferencesDefaults.SERVICE_MODE);
	}

	public static void setServicMode(int mode, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putInt("service_mode", mode);
		editor.commit();	
	}
	
	public static void setBeaconThreshold(int threshold, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		// The int is widened and stored with putLong, so getBeaconThreshold can read it with
		// getLong without a ClassCastException.
		editor.putLong("beacon_threshold_value", threshold);
		editor.commit();	
	}

	public static long getBeaconThreshold(Context context) {
		// When no threshold was ever stored, the threshold is 60.
		long threshold =  extractSettings(context).getLong("beacon_threshold_value", 60L);
		return threshold;
	}

	public static void setLastKnownLocation(Location loc, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		// Both coordinates are narrowed from double to float, which keeps only about seven
		// significant digits, so a location read back is slightly rounded. A null loc throws
		// NullPointerException.
		editor.putFloat("last_known_location_latitude", (float)loc.getLatitude());
		editor.putFloat("last_known_location_longitude", (float)loc.getLongitude());
		editor.commit();	
		
	}
	public static Location getLastKnownLocation(Context context) {
		Location loc  = new Location("");
		SharedPreferences sp = extractSettings(context);
		// A missing key gives 0. An unsaved location therefore reads as latitude 0, longitude 0,
		// which cannot be told apart from a real position there.
		loc.setLatitude((double)sp.getFloat("last_known_location_latitude", 0));
		// Only latitude and longitude are restored; every other field keeps the value a freshly
		// built Location has.
		loc.setLongitude((double)sp.getFloat("last_known_location_longitude", 0));

		return loc;
		
	}
	public static void setLastKnownTimeStamp(long timeStamp, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putLong("last_known_time_stamp", timeStamp);
		editor.commit();
		
	}
	
	public static long getLastKnownTimeStamp(Context context) {
		SharedPreferences sp = extractSettings(context);
		// The fallback from CoreUtil.getCurrentTimeStampInSeconds is computed on each call, even
		// when a timestamp is stored. With nothing saved, the result follows the clock.
		return sp.getLong("last_known_time_stamp", CoreUtil.getCurrentTimeStampInSeconds());
	}
	
	public static void clearPref(Context context)
	{
	} // clearPref

	public static void setFacebookLoggedInOnce(Context context, boolean flag)
	{
		SharedPreferences.Editor edit = extractSettings(context).edit();

		// Unlike the other setters, apply writes to disk in the background. Reads through the same
		// SharedPreferences see the new value at once.
		edit.putBoolean("facebook_loggedin_once", flag).apply();
	}
	
	public static boolean isFacebookLoggedInOnce(Context context) {
		// Reads false until setFacebookLoggedInOnce has stored true.
		return extractSettings(context).getBoolean("facebook_loggedin_once", false);

	}

}
