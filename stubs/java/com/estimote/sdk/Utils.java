/*
 * Stand-in for the beacon SDK's Utils, used because the beacon SDK cannot be had here.
 */
package com.estimote.sdk;

/** Beacon helpers. */
public class Utils {
	/** Path-loss exponent of the log-distance model; 2 is free space. */
	private static final double PATH_LOSS_EXPONENT = 2.0;

	/**
	 * Distance in metres estimated from the beacon's RSSI and its measured power at 1 m, by the
	 * log-distance path-loss model: d = 10 ^ ((measuredPower - rssi) / (10 * n)).
	 */
	public static double computeAccuracy(Beacon beacon) {
		return Math.pow(10.0, (beacon.getMeasuredPower() - beacon.getRssi()) / (10.0 * PATH_LOSS_EXPONENT));
	}
}
