/*
 * Groups stateless helpers for timestamps, string checks, parsing, speed conversion, location
 * logging, display size, device identity and connectivity.
 */
package com.zendanex.core.antidistraction.util;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Date;
import java.util.Locale;

/** Static helpers shared by the core: time, text, speed, device and network */
public class CoreUtil {

	public static long getCurrentTimeStampInMillis() {
		return System.currentTimeMillis();
	}

	public static long getCurrentTimeStampInSeconds() {
		// Integer division truncates: 1999 ms gives 1 second.
		return getCurrentTimeStampInMillis() / 1000;
	}

	public static Date now() {
		return new Date(getCurrentTimeStampInMillis());
	}

	public static boolean hasValue(String s) {
		return !isEmpty(s);
	}

	/** True for null and "" */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Converts meters per second to kilometers per hour */
	public static double getSpeedKiloPerHour(double metersPerSecond) {
		// Example: 10 m/s gives 36.0 km/h.
		return metersPerSecond * 3.6;
	}

	/**
	 * Formats a fix as one log line; a null location prints as "null" instead of throwing.
	 */
	public static String logLocation(Location location) {
		if (location == null) {
			return "null";
		}
		return "lat=" + location.getLatitude() + ", lng=" + location.getLongitude() + ", speed=" + location.getSpeed()
				+ ", accuracy=" + location.getAccuracy() + ", time=" + location.getTime() + ", provider=" + location.getProvider();
	}

	/** The number in the text, or 0 when it holds none */
	public static int getIntFromString(String s) {
		try {
			// Any failure, a null argument included, yields 0: " 42 " gives 42, while "4.2" or
			// "3000000000" (beyond int range) give 0, so a returned 0 can't be told apart from a
			// parsed zero.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The number in the text, or 0 when it holds none */
	public static long getLongFromString(String s) {
		try {
			// Same rules as the int version, but "3000000000" parses to 3000000000; text such as
			// "1e3" still gives 0.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 1 for Arabic, 0 for any other language */
	public static int getLocale() {
		return "ar".equals(Locale.getDefault().getLanguage()) ? 1 : 0;
	}

	public static int getDeviceHeight(Context context) {
		// Size in pixels, taken from the current display metrics.
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The telephony device id, or the Android id when the phone has none */
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		return deviceId != null ? deviceId : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}
}
