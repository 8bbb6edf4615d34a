/*
 * Stand-in for play-services location's ActivityRecognitionResult, used because Google Play
 * services cannot be had here. It rides as a Serializable extra in the intent ActivityRecognition
 * delivers.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

/** What activity recognition saw at one moment. */
public class ActivityRecognitionResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The intent extra that carries the result. */
	public static final String EXTRA_RESULT = "com.google.android.gms.location.EXTRA_ACTIVITY_RECOGNITION_RESULT";

	private final DetectedActivity mostProbableActivity;
	private final long time;

	public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time) {
		this.mostProbableActivity = mostProbableActivity;
		this.time = time;
	}

	public static boolean hasResult(Intent intent) {
		return intent != null && intent.getSerializableExtra(EXTRA_RESULT) instanceof ActivityRecognitionResult;
	}

	/** The result the intent carries, or null. */
	public static ActivityRecognitionResult extractResult(Intent intent) {
		return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_RESULT) : null;
	}

	public DetectedActivity getMostProbableActivity() {
		return mostProbableActivity;
	}

	/** When the activity was seen (System.currentTimeMillis()). */
	public long getTime() {
		return time;
	}
}
