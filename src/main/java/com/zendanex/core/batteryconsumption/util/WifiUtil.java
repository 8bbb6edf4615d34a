/*
 * Reads the BSSID of the Wi-Fi access point the device is connected to and checks it against the
 * approved MAC addresses stored through PrefUtil.
 */
package com.zendanex.core.batteryconsumption.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zendanex.core.batteryconsumption.preference.PrefUtil;

public class WifiUtil {

	public static boolean isCurrentlyConnectedWifiApproved(Context context) {
		String approvedMacAddresses = PrefUtil.getApprovedMacAddresses(context);
		String currentlyConnectedMacAddress = getCurrentConnectedWifiMacAddress(context);
		boolean result = false;
		if (!StringUtil.isBlink(approvedMacAddresses) && !StringUtil.isBlink(currentlyConnectedMacAddress)) {
			// contains is a substring test on the stored string, so the approved value may hold
			// several addresses and one match is enough; a null or blank value on either side
			// gives false.
			result = approvedMacAddresses.contains(currentlyConnectedMacAddress);
		}
		return result;
	}
	
	public static String getCurrentConnectedWifiMacAddress(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		String wifiMacAdress = null;
		if (networkInfo == null) {
			wifiMacAdress = null;
		} else {
			// No Wi-Fi network info, or a Wi-Fi network that is not connected, yields null.
			if (networkInfo.isConnected()) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// A blank BSSID is also reported as null, so callers only need a null check.
				if (wifiInfo != null && !StringUtil.isBlink(wifiInfo.getBSSID())) {
					wifiMacAdress = wifiInfo.getBSSID();
				}
			}
		}
		return wifiMacAdress;
	}

}
