/*
 * Handles activity recognition results and decides whether to post a LocationUpdateSwitchEvent on
 * AppBus. If the current Wi-Fi is approved, it posts off without looking at the activity.
 * Otherwise a confident reading moves the still counter: a count at or above the threshold posts
 * off, and a count below it posts on. An event goes out only when the location request count is
 * above zero and the new state differs from the stored last state, which is then saved so repeats
 * are suppressed.
 */
package com.zendanex.core.batteryconsumption.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.zendanex.core.batteryconsumption.bus.AppBus;
import com.zendanex.core.batteryconsumption.event.LocationUpdateSwitchEvent;
import com.zendanex.core.batteryconsumption.preference.Constants;
import com.zendanex.core.batteryconsumption.preference.PrefUtil;
import com.zendanex.core.batteryconsumption.util.WifiUtil;

public class SensorListenerIntentService extends IntentService {
    private static final String TAG = SensorListenerIntentService.class.getSimpleName();

    public SensorListenerIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both flags are read before the still count changes, so one pass works from the state as
        // it was on entry.
        boolean locationManagerGotRequests = PrefUtil.getLocationManagerRequestCount(getApplicationContext()) > 0;
        boolean lastFiredEventWasSwitchOn = PrefUtil.isLastFiredEventWasSwitchOn(getApplicationContext());
        if (WifiUtil.isCurrentlyConnectedWifiApproved(getApplicationContext())){
            if (lastFiredEventWasSwitchOn && locationManagerGotRequests) {
                AppBus.getInstance().post(new LocationUpdateSwitchEvent(false));
                PrefUtil.setLastFiredEvent(getApplicationContext(), false);
                Log.w(TAG, "turned off");
            }
        } else if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            DetectedActivity detectedActivity = result.getMostProbableActivity();
            int confidence = detectedActivity.getConfidence();
            int type = detectedActivity.getType();
            Log.w(TAG, "type: " + type + " confidence: " + confidence);
            // Readings below 50 leave the count and the switch state as they are.
            if (confidence >= Constants.MINIMUM_SWITCH_OFF_CONFIDENCE) {
                try {
                    PrefUtil.modifyStillCount(getApplicationContext(), isMoving(type));
                    // For example, a count of 1 plus a still reading gives 2, which reaches the
                    // threshold; a later moving reading drops it to 1 and posts on.
                    boolean shouldTurnOffLocationUpdates = PrefUtil.isStillCountReached(getApplicationContext());
                    if (shouldTurnOffLocationUpdates) {
                        if (lastFiredEventWasSwitchOn && locationManagerGotRequests) {
                            AppBus.getInstance().post(new LocationUpdateSwitchEvent(false));
                            PrefUtil.setLastFiredEvent(getApplicationContext(), false);
                            Log.w(TAG, "turned off");
                        }
                    } else {
                        if (!lastFiredEventWasSwitchOn && locationManagerGotRequests) {
                            AppBus.getInstance().post(new LocationUpdateSwitchEvent(true));
                            PrefUtil.setLastFiredEvent(getApplicationContext(), true);
                            Log.w(TAG, "turned on");
                        }

                    }
                } catch (Exception ex) {
                    // Exceptions from the preference steps or the bus post are printed and end
                    // this pass.
                    ex.printStackTrace();
                }

            }
        }

    }

    // Every activity except still and unknown counts as moving
    private boolean isMoving(int type) {
        if (type == DetectedActivity.STILL
                || type == DetectedActivity.UNKNOWN) {
            return false;
        } else {
            return true;
        }
    }


}
