/*
 * Adds list conversions and a few user settings on top of the core preference store. The
 * super-number and super-application methods translate between the core objects the parent class
 * persists and their UI wrappers, so only the core part of each wrapper is saved. The remaining
 * methods read and write single keys in the settings object from extractSettings, and
 * resetStatistics zeroes the counters the parent class keeps.
 */
package com.zendanex.antidistraction.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanex.antidistraction.entities.UISuperApplication;
import com.zendanex.antidistraction.entities.UISuperContact;
import com.zendanex.core.antidistraction.entities.CoreSuperApplication;
import com.zendanex.core.antidistraction.entities.CoreSuperContact;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;

import java.util.ArrayList;
import java.util.List;

public class AntiDistractionPreferences extends CoreAntiDistractionPreferences {

	public static List<UISuperContact> getUISuperNumbers(Context ctx) {
		List<CoreSuperContact> coreSuperNum = CoreAntiDistractionPreferences.getSuperNumbers(ctx);
		List<UISuperContact> uiSuperNum = new ArrayList<UISuperContact>();
		// Each core contact gets a fresh wrapper with no image, so callers must load images again
		// after every read.
		for (CoreSuperContact coreSuperContact : coreSuperNum) {
			uiSuperNum.add(new UISuperContact(coreSuperContact));
		}
		return uiSuperNum;
	}

	public static void setUISuperNumbers(List<UISuperContact> uiSupers, Context ctx) {
		List<CoreSuperContact> coreSuperContacts = new ArrayList<CoreSuperContact>();
		// Only the core contact of each wrapper is passed on, in the given order; images are not
		// persisted.
		for (UISuperContact uiSuperCnt : uiSupers) {
			coreSuperContacts.add(uiSuperCnt.getCoreSuperContact());			
		}
		CoreAntiDistractionPreferences.setSuperNumbers(coreSuperContacts, ctx);

	}

	public static List<UISuperApplication> getUISuperApplications(Context ctx) {
		
		List<CoreSuperApplication> coreSuperApp = CoreAntiDistractionPreferences.getSuperApplications(ctx);
		List<UISuperApplication> superApplications = new ArrayList<UISuperApplication>();
		// As with contacts, each application wrapper starts without an icon.
		for (CoreSuperApplication coreSuperApplication : coreSuperApp) {
			superApplications.add(new UISuperApplication(coreSuperApplication));
		}
		return superApplications;
	}

	public static void setUISuperApplications(List<UISuperApplication> supers, Context ctx) {
		
		List<CoreSuperApplication> coreSuperApp = new ArrayList<CoreSuperApplication>();
		for (UISuperApplication superApp : supers) {
			coreSuperApp.add(superApp.getCoreSuperApplication());
		}
		CoreAntiDistractionPreferences.setSuperApplications(coreSuperApp, ctx);
		
	}

	public static void setUserId(String userId, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putString("user_name_value", userId);
		// commit writes synchronously on the calling thread and its success result is ignored;
		// every setter here follows the same pattern.
		editor.commit();
	}

	// Get UserId
	public static String getUserId(Context context) {
		// Returns an empty string when no user id was ever stored.
		return extractSettings(context).getString("user_name_value", "");
	}

	// Setting up the User Character Id
	public static void setUserCharacterId(int userCharacterID, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putInt("user_character_id_value", userCharacterID);
		editor.commit();
	}

	// Get User Character Id
	public static int getUserCharacterId(Context context) {
		// Returns 0 when unset, which matches no CharacterType code.
		return extractSettings(context).getInt("user_character_id_value", 0);
	}

	// Setting up the User Image Id - Image Id
	public static void setUserImageId(String userImage, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putString("user_image_value", userImage);
		editor.commit();
	}

	// Get User Image Id - Image Id
	public static String getUserImageId(Context context) {
		return extractSettings(context).getString("user_image_value", "");
	}

	
	// SyncOn3G Stuff
	public static void setSyncOn3G(boolean isSynchOn3G, Context context) {
		SharedPreferences.Editor editor = extractSettings(context).edit();
		editor.putBoolean("sync_on_3g_value", isSynchOn3G);
		editor.commit();
	}

	// Get SyncOn3G
	public static boolean isSynchOn3G(Context context) {
		// Defaults to false, so syncing on 3G stays off until it is turned on.
		return extractSettings(context).getBoolean("sync_on_3g_value", false);
	}
	
	/**
	 * using this method to reset all statistics in AntiDistractionPreferences
	 * @param ctx
	 */
	public static void resetStatistics(Context ctx) {
		
		// Resets nine stored statistics through the inherited setters: the counters, talking time,
		// locked distance, top speed and total locked time.
		setNumberOfAutoReplies(0, ctx);
		setNumberOfBlockedCalls(0, ctx);
		setNumberOfBlockedMessages(0, ctx);
		setNumberOfForceExits(0, ctx);
		setNumberOfSuperCalls(0, ctx);
		setTimeSpentInTalkingToSuperInMillis(0L, ctx);
		setDistanceInMetersWhileLocked(0L, ctx);
		setTopSpeedInMeterPerSecond(0, ctx);
		setTotalTimeInMillisWhileLocked(0L, ctx);
		
		
	}
}
