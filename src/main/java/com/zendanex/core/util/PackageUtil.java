/*
 * Reads this app's own version code and name from the package manager.
 */
package com.zendanex.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		// A lookup failure goes to the caller here, unlike getVersionName, which turns it into "".
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	/**
	 * The version name, or "" when the package can't be found.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
