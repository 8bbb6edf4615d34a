/*
 * Shared preference file name and mode, preference keys and tuning values used by PrefUtil, the
 * Wi-Fi receiver and the activity service.
 */
package com.zendanex.core.batteryconsumption.preference;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class Constants {

    public static final String KEY_MAC_ADDRESSES_LIST = "!_mac_address_list";
    /**
     * Joins approved BSSIDs into one stored string for ListUtil.explode and implode.
     */
    public static final String MAC_ADDRESS_DELIMITER = "-";
    public static final String KEY_LAST_CONNECTED_WIFI_MAC_ADDRESS = "!_last_connected_wifi_mac_address";
    public static final String KEY_LAST_CONNECTED_WIFI_TIMESTAMP = "!_last_connected_wifi_timestamp";
    public static final String KEY_STILL_COUNT = "##still_count";
    public static final String KEY_LAST_SWITCH_STATE_POSTED = "!_last_switch_state";
    public static final String KEY_LOCATION_MANAGER_REQUEST_COUNT = "location_manager_count";
    /**
     * Still count needed to post a switch-off; from zero, two confident still readings in a row
     * reach it.
     */
    public static final int FIRE_SWITCH_OFF_EVENT_THRESHOLD = 2;
    /**
     * Minimum DetectedActivity confidence, on its 0 to 100 scale, for a reading to change the
     * still count.
     */
    public static final int MINIMUM_SWITCH_OFF_CONFIDENCE = 50;
    /**
     * A network kept for 90 minutes passes; one dropped after 59 minutes does not.
     */
    public static final long WIFI_CONNECTED_TIME_APPROVAL = TimeUnit.HOURS.toMillis(1L);// at least 1hr before you can approve this wifi
    public static final String PREF_NAME = "activity_tracker";
    public static final int PREF_MODE = Context.MODE_PRIVATE;
}
