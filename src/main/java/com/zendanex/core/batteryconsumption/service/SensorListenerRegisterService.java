/*
 * Toggles activity-recognition updates in a short-lived service: each command builds the same
 * PendingIntent, requests or removes updates with it, then stops itself.
 */
package com.zendanex.core.batteryconsumption.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.location.ActivityRecognition;

import java.util.concurrent.TimeUnit;

/**
 * Started by ServiceUtil.registerSensorService. ACTION_UNREGISTER removes the activity-recognition
 * updates, any other action requests them; the results are delivered to
 * SensorListenerIntentService.
 */
public class SensorListenerRegisterService extends Service {
    public static final String ACTION_REGISTER = "com.zendanex.core.batteryconsumption.action.REGISTER";
    public static final String ACTION_UNREGISTER = "com.zendanex.core.batteryconsumption.action.UNREGISTER";
    /**
     * 30 seconds, 30000 ms between detections.
     */
    private static final long DETECTION_INTERVAL = TimeUnit.SECONDS.toMillis(30);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Request code 0 and the same target intent give the same PendingIntent on every call,
        // which lets a removal match the earlier request.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, SensorListenerIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        if (ACTION_UNREGISTER.equals(intent.getAction())) {
            ActivityRecognition.removeActivityUpdates(pendingIntent);
        } else {
            ActivityRecognition.requestActivityUpdates(this, DETECTION_INTERVAL, pendingIntent);
        }
        // Stopping by startId ends the service only after its latest command, and START_NOT_STICKY
        // keeps the system from restarting it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
