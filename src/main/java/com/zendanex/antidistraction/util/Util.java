/*
 * Static helpers for a device identifier and for email validation, plus a fixed feedback address.
 */
package com.zendanex.antidistraction.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.zendanex.core.batteryconsumption.util.StringUtil;

public class Util {

	/**
	 * Uses the telephony device id, or Settings.Secure.ANDROID_ID when that id is null.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = mTelephonyMgr.getDeviceId();
		return deviceId != null ? deviceId : Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Blank input is rejected before the Android email pattern is matched against the whole
	 * string.
	 */
	public static final boolean isValidEmail(String target) {
		if (StringUtil.isBlink(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	public interface Emails {
		String FEEDBACK = "support@mail.example";
	}
}
