/*
 * Reads and writes all app state in one private SharedPreferences file: a still counter, the last
 * switch event posted, the pending Wi-Fi BSSID with its connect time, the delimited list of
 * approved BSSIDs, and a location request counter. Each writer uses apply, so the in-memory values
 * update at once and the disk write happens asynchronously. Counter helpers such as
 * modifyStillCount read the current value and store the new one in two separate steps.
 */
package com.zendanex.core.batteryconsumption.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanex.core.batteryconsumption.bean.WifiConnectionData;
import com.zendanex.core.batteryconsumption.util.StringUtil;

public class PrefUtil {

    private static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(Constants.PREF_NAME, Constants.PREF_MODE);
    }

    /**
     * A moving reading lowers the count, clamped at 0; a still reading raises it. For example, 1
     * becomes 2 when still, and 0 stays 0 when moving.
     */
    public static void modifyStillCount(Context context, boolean iAmStillMoving) {
        int currentStillCount = getStillCount(context);

        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putInt(Constants.KEY_STILL_COUNT, iAmStillMoving ? Math.max(0, currentStillCount - 1) : (currentStillCount + 1)).apply();
    }

    private static int getStillCount(Context context) {
        return getPreference(context).getInt(Constants.KEY_STILL_COUNT, 0);
    }

    public static boolean isStillCountReached(Context context) {
        return getStillCount(context) >= Constants.FIRE_SWITCH_OFF_EVENT_THRESHOLD;
    }

    /**
     * Defaults to true when nothing has been posted yet, so the first switch-off can fire.
     */
    public static boolean isLastFiredEventWasSwitchOn(Context context) {
        return getPreference(context).getBoolean(Constants.KEY_LAST_SWITCH_STATE_POSTED, true);
    }

    public static void setLastFiredEvent(Context context, boolean switchState) {
        getPreference(context).edit().putBoolean(Constants.KEY_LAST_SWITCH_STATE_POSTED, switchState).apply();
    }

    public static void setLastConnectedWifiData(Context context, WifiConnectionData wifiConnectionData) {
        // A null context or null data is ignored without any write.
        if (context != null && wifiConnectionData != null) {

            SharedPreferences.Editor editor = getPreference(context).edit();
            editor.putString(Constants.KEY_LAST_CONNECTED_WIFI_MAC_ADDRESS, wifiConnectionData.getMacAddress());
            // Both values go through one editor, so a single apply stores the pair together.
            editor.putLong(Constants.KEY_LAST_CONNECTED_WIFI_TIMESTAMP, wifiConnectionData.getConnectTime()).apply();
        }
    }

    public static boolean doWeHaveAPreviousConnectedWifi(Context context) {
        WifiConnectionData wifiConnectionData = getLastConnectedWifiData(context);

        // True only when a non-blank BSSID is stored; getLastConnectedWifiData never returns null
        // for a non-null context.
        return wifiConnectionData != null && !StringUtil.isBlink(wifiConnectionData.getMacAddress());
    }

    public static void clearLastConnectedWifiData(Context context) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.remove(Constants.KEY_LAST_CONNECTED_WIFI_MAC_ADDRESS);
        editor.remove(Constants.KEY_LAST_CONNECTED_WIFI_TIMESTAMP).apply();
    }

    public static WifiConnectionData getLastConnectedWifiData(Context context) {
        if (context != null) {
            SharedPreferences preference = getPreference(context);
            // Missing keys come back as a null BSSID and a -1 connect time, not as a null object.
            return new WifiConnectionData(preference.getString(Constants.KEY_LAST_CONNECTED_WIFI_MAC_ADDRESS, null), preference.getLong(Constants.KEY_LAST_CONNECTED_WIFI_TIMESTAMP, -1L));
        }
        return null;
    }

    /**
     * Returns null when no network has been approved yet; callers pass the result to
     * ListUtil.explode.
     */
    public static String getApprovedMacAddresses(Context context) {
        return getPreference(context).getString(Constants.KEY_MAC_ADDRESSES_LIST, null);
    }

    public static void putApprovedMacAddresses(Context context, String imploded) {
        getPreference(context).edit().putString(Constants.KEY_MAC_ADDRESSES_LIST, imploded).apply();
    }

    public static int getLocationManagerRequestCount(Context context) {
        return getPreference(context).getInt(Constants.KEY_LOCATION_MANAGER_REQUEST_COUNT, 0);
    }

    public static void incrementLocationManagerRequestCount(Context context) {
        int count = getLocationManagerRequestCount(context);
        count++;
        setLocationManagerRequestCount(context, count);
    }

    public static void decrementLocationManagerRequestCount(Context context) {
        int count = getLocationManagerRequestCount(context);
        // Never goes below zero, so extra decrements leave the count at 0.
        if (count > 0) {
            count--;
        }
        setLocationManagerRequestCount(context, count);
    }

    private static void setLocationManagerRequestCount(Context context, int count) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putInt(Constants.KEY_LOCATION_MANAGER_REQUEST_COUNT, count);
        editor.apply();
    }
}
