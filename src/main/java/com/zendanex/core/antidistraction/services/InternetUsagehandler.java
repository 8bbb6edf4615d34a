/*
 * Measures device-wide network traffic through TrafficStats byte counters during windows that open
 * while snoozed, and reports the total. startMonitor registers an inner receiver for location-fix
 * and snooze local broadcasts, and refreshPreferencesValues loads minSpeed and mode. A snooze, or
 * a fast enough fix while snoozed in mode 2, opens a window by saving counter baselines. A slow
 * fix or the end of the snooze timer closes the window, adds the sent and received deltas to a
 * running total, and broadcasts the total in KB when it is above 5. The outer fields are shared
 * state between the receiver's callbacks.
 */
package com.zendanex.core.antidistraction.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.TrafficStats;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.zendanex.core.antidistraction.util.AntiDistractionEventsRadioStation;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;
import com.zendanex.core.antidistraction.util.CoreUtil;

public class InternetUsagehandler {
    /**
     * Set to snoozed by a snooze broadcast and back to normal by the delayed runnable; location
     * fixes are measured only while snoozed.
     */
    protected InterruptionsHandler.SnoozedMode snoozedMode = InterruptionsHandler.SnoozedMode.normal;
    /**
     * Stays 1 until refreshPreferencesValues reads the service mode; fixes open or close windows
     * only when it is 2.
     */
    protected int mode = 1;

    /**
     * The two last* fields hold counter baselines while a window is open and are overwritten with
     * that window's deltas when it closes. totalBytesConsume sums deltas across windows until a
     * report resets it to 0.
     */
    protected long lastTotalBytesSend, lastTotalBytesReceived, totalBytesConsume;
    protected int minSpeed;
    protected Location latestKnownLocation;
    Context context;
    boolean alreadyReported;
    private RecievedInternetBroadcastReceiver receivedInternetBroadCastReceived;
    /**
     * True between notifyStartBandwidthUsage and notifyEndBandwidthUsage; it stops baselines from
     * being retaken and a window from being closed twice.
     */
    private boolean alreadyInProgress;


    public InternetUsagehandler(Context c) {
        this.context = c;
        alreadyInProgress = false;
    }

    /**
     * Registers at most one receiver, so a second call while registered does nothing. The
     * receiver's Handler is created here, so this must be called on a thread with a Looper.
     */
    public void startMonitor() {
        if (receivedInternetBroadCastReceived == null) {
            receivedInternetBroadCastReceived = new RecievedInternetBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.newGpsFixAvailable");
            intentFilter.addAction("com.zendanex.antidistraction.snooze");
            LocalBroadcastManager.getInstance(context).registerReceiver(receivedInternetBroadCastReceived, intentFilter);

        }
    }

    /**
     * Clearing the field lets startMonitor register again. An exception from unregisterReceiver is
     * swallowed and leaves the field set.
     */
    public void stopMonitor() {
        if (receivedInternetBroadCastReceived != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receivedInternetBroadCastReceived);
                receivedInternetBroadCastReceived = null;
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Call before monitoring; until then minSpeed is 0 and mode is 1, so location fixes never open
     * a window.
     */
    public void refreshPreferencesValues() {

        minSpeed = CoreAntiDistractionPreferences.getMinimumSpeed(this.context);
        mode = CoreAntiDistractionPreferences.getServiceMode(context);


    }

    /**
     * Broadcast receiver for location fixes and snooze requests, used for measuring internet usage while snoozed.
     */
    public class RecievedInternetBroadcastReceiver extends BroadcastReceiver {
        private Context context;
        private int currentSpeed = 0;
        private final Handler snoozeHandler = new Handler();

        @Override
        public void onReceive(Context c, Intent intent) {
            // Keeps the latest Context for broadCastInternetUsage, which takes no context
            // parameter.
            context = c;
            if (intent.getAction().equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.newGpsFixAvailable")) {
                Location loc = intent.getParcelableExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.location");
                // Copies the fix so that the stored Location is separate from the broadcast's
                // object; a missing extra clears the stored location.
                latestKnownLocation = loc != null ? new Location(loc) : null;
                if (latestKnownLocation != null && snoozedMode == InterruptionsHandler.SnoozedMode.snoozed && mode == 2) {
                    // A speed at or above minSpeed (km/h) opens a window or keeps it open; a lower
                    // speed closes and reports it.
                    if (CoreUtil.getSpeedKiloPerHour(latestKnownLocation.getSpeed()) >= minSpeed)
                        notifyStartBandwidthUsage(context);
                    else {
                        broadCastInternetUsage();


                    }
                }


            } else if (intent.getAction().equals("com.zendanex.antidistraction.snooze")) {
                // A missing extra yields -1, so a snooze broadcast without snoozeTime is ignored.
                final int snoozeTime = intent.getIntExtra("com.zendanex.antidistraction.snoozeTime", -1);
                if (snoozeTime != -1) {
                    snoozedMode = InterruptionsHandler.SnoozedMode.snoozed;
                    notifyStartBandwidthUsage(context);
                    // The Handler uses the looper of the thread that started monitoring. After
                    // snoozeTime ms (60000 is one minute), snooze ends and any open window is
                    // reported. A second snooze cancels the first timer.
                    snoozeHandler.removeCallbacksAndMessages(null);
                    snoozeHandler.postDelayed(new Runnable() {
                        public void run() {
                            snoozedMode = InterruptionsHandler.SnoozedMode.normal;

                            broadCastInternetUsage();
                        }

                    }, snoozeTime);


                }
            }

        }


        /**
         * Closes an open window and reports. With no window open it does nothing, and the running
         * total is kept.
         */
        private void broadCastInternetUsage() {
            if (alreadyInProgress) {
                notifyEndBandwidthUsage(context);
                // Integer division truncates: 8000 bytes gives 7 KB and is broadcast, while 6143
                // bytes gives 5 KB, which is not above 5, so nothing is sent. Either way the total
                // then resets to 0.
                long totalKbConsume = totalBytesConsume / 1024;
                if (totalKbConsume > 5)
                    AntiDistractionEventsRadioStation.broadcastInternetUsage(context, totalKbConsume);
                totalBytesConsume = 0;
            }
        }

        /**
         * Takes device-wide rx/tx baselines. A call while a window is already open keeps the
         * earlier baselines, so the window keeps its start point.
         */
        private void notifyStartBandwidthUsage(Context context) {
            if (!alreadyInProgress) {

                lastTotalBytesReceived = TrafficStats.getTotalRxBytes();
                lastTotalBytesSend = TrafficStats.getTotalTxBytes();
                alreadyInProgress = true;
            }


        }

        private void notifyEndBandwidthUsage(Context context) {
            if (alreadyInProgress) {
                // Turns the baselines into deltas in place; for example, tx 1000000 at the start
                // and 1012288 now gives 12288 bytes sent.
                lastTotalBytesSend = TrafficStats.getTotalTxBytes() - lastTotalBytesSend;
                lastTotalBytesReceived = TrafficStats.getTotalRxBytes() - lastTotalBytesReceived;
                // A delta equal to UNSUPPORTED is not added, but the window still closes.
                if (lastTotalBytesSend != TrafficStats.UNSUPPORTED && lastTotalBytesReceived != TrafficStats.UNSUPPORTED) {
                    totalBytesConsume += lastTotalBytesReceived;
                    totalBytesConsume += lastTotalBytesSend;
                }
                alreadyInProgress = false;


            }
        }
    }
}
