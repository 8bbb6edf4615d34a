/*
 * Declares the speed source contract: a start and stop pair around the fixes, a speed in meters
 * per second with its km/h conversion, a GPS check and a preference reload.
 */
package com.zendanex.core.antidistraction.gps;

/**
 * The speed source MainService drives: start and stop the fixes, which are broadcast through
 * AntiDistractionEventsRadioStation, and read the latest speed and the GPS state.
 */
public interface AntiDistractionGpsHandler {

	public void start();

	public void stop();

	/**
	 * In meters per second.
	 */
	public float getLatestKnownSpeed();

	public boolean isGPSEnabled();

	public float getSpeedKiloPerHour(float speedInMeterPerSeconds);

	/**
	 * Reads the lock speed and the working time settings again.
	 */
	public void refreshPreferencesValues();
}
