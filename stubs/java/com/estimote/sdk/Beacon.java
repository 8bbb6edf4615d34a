/*
 * Stand-in for the beacon SDK's Beacon, used because the beacon SDK and beacon hardware cannot be
 * had here. Runs and tests build the beacons they report to BeaconManager.reportBeacons.
 */
package com.estimote.sdk;

/** One beacon as seen in a scan: its identity, its calibrated power at 1 m and the signal received. */
public class Beacon {
	private final String proximityUUID;
	private final String macAddress;
	private final int major;
	private final int minor;
	private final int measuredPower;
	private final int rssi;

	public Beacon(String proximityUUID, String macAddress, int major, int minor, int measuredPower, int rssi) {
		this.proximityUUID = proximityUUID;
		this.macAddress = macAddress;
		this.major = major;
		this.minor = minor;
		this.measuredPower = measuredPower;
		this.rssi = rssi;
	}

	public String getProximityUUID() {
		return proximityUUID;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	/** Expected RSSI (dBm) at one metre. */
	public int getMeasuredPower() {
		return measuredPower;
	}

	/** Received signal strength (dBm). */
	public int getRssi() {
		return rssi;
	}
}
