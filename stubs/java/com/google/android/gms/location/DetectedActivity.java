/*
 * Stand-in for play-services location's DetectedActivity, used because Google Play services cannot
 * be had here.
 */
package com.google.android.gms.location;

import java.io.Serializable;

/** An activity the user is seen doing, with the confidence (0-100) that it is so. */
public class DetectedActivity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These values differ from Play services' DetectedActivity, where IN_VEHICLE is 0 and STILL is
	 * 3.
	 */
	public static final int STILL = 0;
	public static final int IN_VEHICLE = 1;
	public static final int ON_FOOT = 2;
	public static final int ON_BICYCLE = 3;
	public static final int WALKING = 4;
	public static final int RUNNING = 5;
	public static final int TILTING = 6;
	public static final int UNKNOWN = 7;

	private final int type;
	private final int confidence;

	public DetectedActivity(int type, int confidence) {
		this.type = type;
		this.confidence = confidence;
	}

	public int getType() {
		return type;
	}

	public int getConfidence() {
		return confidence;
	}

	@Override
	public String toString() {
		return "DetectedActivity[type=" + type + ", confidence=" + confidence + "]";
	}
}
