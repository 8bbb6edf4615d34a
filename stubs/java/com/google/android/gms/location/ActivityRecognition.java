/*
 * Stand-in for play-services location's activity recognition client, used because Google Play
 * services cannot be had here. The app requests updates for a PendingIntent; the activity a run or
 * test reports with reportActivity is delivered to every requested PendingIntent as an intent
 * carrying the ActivityRecognitionResult, the way the real service sends it.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Requests and removes activity-recognition updates. */
public class ActivityRecognition {
	/** The requested PendingIntents, each with the context it is sent from. */
	private static final Map<PendingIntent, Context> requests = new LinkedHashMap<PendingIntent, Context>();

	/**
	 * Asks for activity updates sent to callbackIntent. The interval is how often the app wants
	 * them; here an update is sent whenever a run reports an activity.
	 */
	public static synchronized void requestActivityUpdates(Context context, long detectionIntervalMillis, PendingIntent callbackIntent) {
		requests.put(callbackIntent, context.getApplicationContext());
	}

	public static synchronized void removeActivityUpdates(PendingIntent callbackIntent) {
		requests.remove(callbackIntent);
	}

	/**
	 * Run/test hook: the user is seen doing the given DetectedActivity type with the given
	 * confidence. Sends the result to every requested PendingIntent (a cancelled one is dropped) and
	 * returns how many were sent.
	 */
	public static synchronized int reportActivity(int type, int confidence) {
		ActivityRecognitionResult result = new ActivityRecognitionResult(new DetectedActivity(type, confidence), System.currentTimeMillis());
		int sent = 0;
		for (Map.Entry<PendingIntent, Context> request : new ArrayList<Map.Entry<PendingIntent, Context>>(requests.entrySet())) {
			try {
				request.getKey().send(request.getValue(), 0, new Intent().putExtra(ActivityRecognitionResult.EXTRA_RESULT, result));
				sent++;
			} catch (PendingIntent.CanceledException e) {
				requests.remove(request.getKey());
			}
		}
		return sent;
	}

	/** Run/test hook: removes every request. */
	public static synchronized void reset() {
		requests.clear();
	}
}
