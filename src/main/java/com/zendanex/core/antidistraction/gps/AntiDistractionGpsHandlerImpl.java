/*
 * Turns raw GPS fixes into filtered speed events. start registers one listener with the
 * battery-aware manager on the main looper, and each fix then goes through onLocationChanged.
 * There the satellite count is read, the fix is screened by age, accuracy and satellites, its
 * speed is stored, it is zeroed outside the working time and then broadcast. The lock speed, mode
 * and scheduling flag stay cached from the last refreshPreferencesValues, which the constructor
 * calls and callers repeat after a preference change; only the time span is read again on every
 * fix.
 */
package com.zendanex.core.antidistraction.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;

import com.zendanex.core.antidistraction.Constants;
import com.zendanex.core.antidistraction.entities.DaysSpan;
import com.zendanex.core.antidistraction.entities.TimeFrag;
import com.zendanex.core.antidistraction.entities.TimeSpan;
import com.zendanex.core.antidistraction.util.AntiDistractionEventsRadioStation;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;
import com.zendanex.core.antidistraction.util.CoreUtil;
import com.zendanex.core.batteryconsumption.LocationManagerOptimizedForBattery;
import com.zendanex.core.common.qlogger.Log;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The GPS handler: requests fixes through LocationManagerOptimizedForBattery (so the battery
 * switch events can detach and replay them), keeps the accurate ones and broadcasts them as new
 * fixes, with the speed zeroed outside the working time in mode 2. GPS on and off are broadcast
 * too.
 */
public class AntiDistractionGpsHandlerImpl implements AntiDistractionGpsHandler {

	protected static final String TAG = "SpeedHandler";

	private Context context;
	private LocationManager locationManager;
	private LocationManagerOptimizedForBattery optimizedLocationManager;
	private LocationListenerImpl locationListener;
	private Criteria crateria;
	/**
	 * The last fix that passed the filter; the three-second spacing is measured from it, and it
	 * starts null so the first fix skips that check.
	 */
	private Location latestAcurateLocationFix;
	/**
	 * Raw speed of the last accepted fix in meters per second, stored before any zeroing, so it
	 * keeps the true value outside the working time.
	 */
	private float latestKnownSpeed;
	private float minLockSpeed;
	private int mode;
	private TimeSpan enabledTimeSpan;
	private boolean schedualingTimeSpanEnabled;
	/**
	 * Makes repeated start or stop calls do nothing; it is read and written only inside the
	 * synchronized methods.
	 */
	private boolean started;
	/**
	 * Read from the "satellites" extra the GPS provider puts on each fix.
	 */
	private int numOfSatsUsedInLastestFix;

	public AntiDistractionGpsHandlerImpl(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.optimizedLocationManager = new LocationManagerOptimizedForBattery(context, locationManager);
		this.crateria = prepairCrateria();
		refreshPreferencesValues();
	}

	private Criteria prepairCrateria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Constants.Speed.CRITERIA_ACCURACY);
		criteria.setSpeedAccuracy(Constants.Speed.CRITERIA_SPEED_ACCURACY);
		criteria.setPowerRequirement(Constants.Speed.CRITERIA_POWER);
		criteria.setAltitudeRequired(Constants.Speed.CRITERIA_IS_ALT_REQ);
		criteria.setBearingRequired(Constants.Speed.CRITERIA_IS_BEARING_REQ);
		criteria.setCostAllowed(Constants.Speed.CRITERIA_IS_COST_ALLOWED);
		criteria.setSpeedRequired(Constants.Speed.CRITERIA_IS_SPEED_REQ);
		return criteria;
	}

	@Override
	public synchronized void start() {
		if (!started) {
			started = true;
			// The manager is started before the request, and a new listener is made each time so
			// stop removes exactly the one registered here.
			optimizedLocationManager.onStartManager();
			locationListener = new LocationListenerImpl();
			optimizedLocationManager.requestLocationUpdates(Constants.Speed.MIN_TIME, Constants.Speed.MIN_DISTANCE,
					crateria, locationListener, Looper.getMainLooper());
		}
	}

	@Override
	public synchronized void stop() {
		if (started) {
			started = false;
			optimizedLocationManager.removeUpdates(locationListener);
			optimizedLocationManager.onStopManager();
		}
	}

	/**
	 * Same rules as the mock: a fix within 3 s of the last accepted one is rejected; at or above
	 * the lock speed it needs 25 m with 3+ satellites or 32 m with 7+, below it 50 m with 3+.
	 */
	private boolean isAcceptableLocationFix(Location location) {
		Log.d(TAG, "isAcceptableLocationFix check start with location = " + CoreUtil.logLocation(location));
		float accuracy = location.getAccuracy();
		// Spacing uses fix timestamps, not arrival time: with the last accepted fix at 1000 ms, a
		// fix at 3999 ms is dropped and one at 4000 ms passes; rejected fixes never move this
		// reference.
		if (latestAcurateLocationFix != null
				&& ((location.getTime() - latestAcurateLocationFix.getTime()) < 3 * DateUtils.SECOND_IN_MILLIS)) {
			return false;
		}
		// Example with a 20 km/h lock speed: 10 m/s is 36 km/h, so a fix with 30 m accuracy needs
		// 7 or more satellites and with 5 it is dropped, while at 5 m/s (18 km/h) the same fix
		// passes the looser 50 m rule.
		if (getSpeedKiloPerHour(location.getSpeed()) >= minLockSpeed) {
			return (accuracy <= 25.0f && numOfSatsUsedInLastestFix >= 3)
					|| (accuracy <= 32.0f && numOfSatsUsedInLastestFix >= 7);
		}
		return accuracy <= 50.0f && numOfSatsUsedInLastestFix >= 3;
	}

	/**
	 * As in the mock: the fix time at a fixed UTC+3, checked against the blocking days and the
	 * enabled time span only in mode 2 with scheduling on.
	 */
	private boolean isWithInWorkingTime(Location location) {
		if (2 != mode || !schedualingTimeSpanEnabled) {
			return true;
		}
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// A UTC calendar plus a fixed hour offset yields the wall-clock time of that offset
		// whatever the device time zone is.
		calendar.setTimeInMillis(location.getTime() + Constants.DefaultValues.DOHA_TIME_ZONE * DateUtils.HOUR_IN_MILLIS);
		TimeFrag currentTime = new TimeFrag(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));
		// Read fresh on every fix, overwriting the value cached by refreshPreferencesValues.
		enabledTimeSpan = CoreAntiDistractionPreferences.getEnabledTimeSpan(context);
		return isBlockingDay() && enabledTimeSpan.isWithinTimeSpan(currentTime);
	}

	/**
	 * Stored days count from 0 (Sunday); no stored day makes every day a blocking day.
	 */
	private boolean isBlockingDay() {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the +1 on each stored day: a stored 0
		// matches Sunday, a stored 6 matches Saturday.
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		List<DaysSpan> value = CoreAntiDistractionPreferences.getBlockingDays(context);
		if (value.size() < 1)
			return true;
		for (DaysSpan element : value) {
			if (element.getBlockingDay() + 1 == currentDay) {
				return true;
			}
		}
		return false;
	}

	@Override
	public float getLatestKnownSpeed() {
		return latestKnownSpeed;
	}

	@Override
	public boolean isGPSEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public float getSpeedKiloPerHour(float speedInMeterPerSeconds) {
		// Example: 10 m/s gives 36 km/h.
		return 3.6f * speedInMeterPerSeconds;
	}

	@Override
	public void refreshPreferencesValues() {
		minLockSpeed = CoreAntiDistractionPreferences.getMinimumSpeed(context);
		enabledTimeSpan = CoreAntiDistractionPreferences.getEnabledTimeSpan(context);
		schedualingTimeSpanEnabled = CoreAntiDistractionPreferences.getTimeSchedulingEnabled(context);
		mode = CoreAntiDistractionPreferences.getServiceMode(context);
	}

	/**
	 * Receives the fixes and the GPS provider state on the main looper.
	 */
	public class LocationListenerImpl extends LocationManagerOptimizedForBattery.LocationListenerOptimizedForBattery {

		@Override
		public void onLocationChanged(Location location) {
			// Read before the filter because isAcceptableLocationFix depends on it; a fix without
			// extras counts as zero satellites and so always fails.
			numOfSatsUsedInLastestFix = location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
			if (!isAcceptableLocationFix(location)) {
				return;
			}
			latestAcurateLocationFix = location;
			latestKnownSpeed = location.getSpeed();
			// outside the working time the fix goes out standing still, so nothing locks
			if (!isWithInWorkingTime(location)) {
				location.setSpeed(0.0f);
			}
			AntiDistractionEventsRadioStation.broadcastNewLocationFixAvailable(context, location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
			AntiDistractionEventsRadioStation.broadcastGPSStatusEnabled(context);
		}

		@Override
		public void onProviderDisabled(String provider) {
			AntiDistractionEventsRadioStation.broadcastGPSStatusDisabled(context);
		}
	}
}
