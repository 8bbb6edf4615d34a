/*
 * Replays a recorded route from the "route10.gpx" asset as GPS fixes, in place of a live location
 * source. start reads every asset line, parses each inner line's first four numbers into a
 * Location (latitude, longitude, speed, bearing) and appends it to locs. It then schedules a timer
 * task that broadcasts one stored point at a time through LocalBroadcastManager and loops back to
 * the start of the route. The timer thread moves currentIndex and index, and getLatestKnownSpeed
 * reads the point at index. stop cancels the timer, so start must have run first. Minimum speed,
 * enabled time span, scheduling flag and service mode are read from preferences in the
 * constructor.
 */
package com.zendanex.core.antidistraction.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.zendanex.core.antidistraction.Constants;
import com.zendanex.core.antidistraction.entities.DaysSpan;
import com.zendanex.core.antidistraction.entities.TimeFrag;
import com.zendanex.core.antidistraction.entities.TimeSpan;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;
import com.zendanex.core.antidistraction.util.CoreUtil;
import com.zendanex.core.common.qlogger.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AntiDistractionGpsHandlerMock implements AntiDistractionGpsHandler {

	private AntiDistractionGpsHandlerImpl.LocationListenerImpl locationListener;
	private Location latestAcurateLocationFix;
	private LocationManager locationManager;
	private Criteria crateria;
	private float latestKnownSpeed;
	private float minLockSpeed;
	private boolean allowPublishResults=true;
	private int mode;
	private long giveupTime;
	private Context context;
	private TimeSpan enabledTimeSpan;
	private boolean schedualingTimeSpanEnabled;

	protected static final String TAG = "SpeedHandlerMock";

	private GpsStatus.Listener gpsStatusListener;


	private boolean started;

	private int numOfSatsUsedInLastestFix=4;

	Timer timer;
	TimerTask timerTask;

	List<Location> locs=new ArrayList<Location>();
	int currentIndex=0;

	int index=0;

	boolean stoped=false;

	public AntiDistractionGpsHandlerMock(Context context) {
		super();
		this.context = context;
		this.minLockSpeed = CoreAntiDistractionPreferences.getMinimumSpeed(context);
		this.giveupTime = 20 * DateUtils.SECOND_IN_MILLIS;
		this.crateria = prepairCrateria();
		this.enabledTimeSpan = CoreAntiDistractionPreferences.getEnabledTimeSpan(this.context);
		this.schedualingTimeSpanEnabled = CoreAntiDistractionPreferences.getTimeSchedulingEnabled(this.context);
		this.mode = CoreAntiDistractionPreferences.getServiceMode(context);
	}




	/**
	 * Asks for fine position accuracy, high speed accuracy, low power and speed data, with no
	 * altitude, bearing or cost.
	 */
	private Criteria prepairCrateria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setSpeedRequired(true);
		return criteria;
	}


	@Override
	public void start(){
		// Replays the route from the asset file, broadcasting the next point every 3 seconds
		timer = new Timer();
		// Each call appends the parsed route to locs, so calling start again adds a second copy of
		// the route.
		readGpxPointFromFile();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Log.i(TAG, "MockLocation TimerTask Run() is Running");
				// The cursor wraps back to 0 once it has passed the last entry, so the replay loops.
				// An empty list still throws on locs.get inside the timer thread.
				if (currentIndex >= locs.size()) {
					currentIndex = 0;
				}
				Location location = locs.get(currentIndex);
				isAcceptableLocationFix(location);
				location.setTime(CoreUtil.getCurrentTimeStampInMillis());
				// Both branches send the same action and extra key; outside working time the point
				// goes out with speed 0. Because the extra is the same stored object, the zero
				// stays on that point for later laps.
				if (!isWithInWorkingTime(location)) {
					location.setSpeed(0.0f);
					Intent intent = new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.newGpsFixAvailable");
					intent.putExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.location", locs.get(currentIndex));
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

				} else {
					Intent intent = new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.newGpsFixAvailable");
					intent.putExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.location", locs.get(currentIndex));
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
				// Records the point just broadcast so getLatestKnownSpeed reports its speed.
				index = currentIndex;
				currentIndex++;
			}
		};
		// The first run comes 5 seconds after start, then one run every 3 seconds. An exception
		// thrown inside run ends the Timer's thread, so replay stops for good.
		timer.scheduleAtFixedRate(timerTask, 5 * DateUtils.SECOND_IN_MILLIS, 3* DateUtils.SECOND_IN_MILLIS);
	}


	/**
	 * A fix arriving less than 3 seconds after latestAcurateLocationFix is rejected. At or above
	 * minLockSpeed (in km/h), it needs accuracy of at most 25 m with 3 or more satellites, or at
	 * most 32 m with 7 or more. Below that speed, at most 50 m with 3 or more satellites is
	 * enough. The satellite count is fixed at 4 here, so only the 25 m and 50 m tests can pass.
	 * Parsed points carry 5 m accuracy, so they pass whenever the timing check does.
	 */
	private boolean isAcceptableLocationFix(Location location) {
		Log.d(TAG, "isAcceptableLocationFix check start with location = " + CoreUtil.logLocation(location));

		float accuracy = location.getAccuracy(); // - distance to the true
													// location with the same
													// confidence
		float speedInKilo = getSpeedKiloPerHour(location.getSpeed());
		if (latestAcurateLocationFix != null &&
			((location.getTime() - latestAcurateLocationFix.getTime()) < 3* DateUtils.SECOND_IN_MILLIS)) {
			Log.d(TAG, "isAcceptableLocationFix REJECTED:Fix came too soon ");
			return false;
		}
		if (speedInKilo >=minLockSpeed) {
			/*
			 * we are accurate enough to consider this GPS fix
			 */
			if ((accuracy <=25.0f) && (numOfSatsUsedInLastestFix>=3)) {
				return true;
			}else if (accuracy <= 32.0f && numOfSatsUsedInLastestFix>=7) {
				/*
				 * we are accurate enough to consider this GPS fix
				 */
					return true;
			}

		} else {

			if ((accuracy <= 50.0f) && numOfSatsUsedInLastestFix >= 3) {
				/*
				 * we are accurate enough to consider this GPS fix
				 */
				return true;
			}
		}
		Log.d(TAG, "isAcceptableLocationFix REJECTED:accuracy not good enough");
		return false;
	}

	@Override
	public synchronized void stop() {
		stoped = true;
		// timer is only created in start, so stop before start throws NullPointerException.
		timer.cancel();
		timerTask.cancel();
	}


	/**
	 * The offset is added to the timestamp before it is read through a UTC calendar, so hour,
	 * minute, second and weekday come out in that fixed zone. Days and hours are only checked when
	 * mode is 2 and scheduling is enabled; every other case returns true.
	 */
	private boolean isWithInWorkingTime(Location location) {
		long timeStampMillis = location.getTime();

		// fixed offset of 3 hours applied to the UTC calendar
		long systemOffSet = Constants.DefaultValues.DOHA_TIME_ZONE * DateUtils.HOUR_IN_MILLIS;
		timeStampMillis = timeStampMillis + systemOffSet;

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(timeStampMillis);
		TimeFrag currentTime = new TimeFrag(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));
		if (2==mode && schedualingTimeSpanEnabled && !isBlockingDay(calendar)) {
			Log.d(TAG, "isAcceptableLocationFix REJECTED:Outside working days");
			return false;
		}
		// Re-read on every call, so changes to the time span take effect without
		// refreshPreferencesValues.
		enabledTimeSpan = CoreAntiDistractionPreferences.getEnabledTimeSpan(context);
		if (2==mode && schedualingTimeSpanEnabled && !enabledTimeSpan.isWithinTimeSpan(currentTime)) {
			Log.d(TAG, "isAcceptableLocationFix REJECTED:Outside working hours");
			return false;
		} else {
			return true;

		}
	}

	/**
	 * The day of week comes from the calendar passed in, the one the hour is read from. An empty
	 * list makes every day a blocking day.
	 */
	private boolean isBlockingDay(Calendar calendar) {
		int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
		List<DaysSpan> value = CoreAntiDistractionPreferences.getBlockingDays(context);
		if(value.size() < 1)
			return true;

		for (DaysSpan element : value){
			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so a stored day of 0 matches
			// Sunday.
			int day = element.getBlockingDay() + 1;
			if(day == currentDay){
				return true;
			}
		}
		return false;
	}


	/**
	 * Reads through index, which the replay sets to the point it last broadcast (0 before the
	 * first). Throws if locs is empty.
	 */
	@Override
	public float getLatestKnownSpeed() {
		if(index>=locs.size()){
			index = 0;
		}
	    // Returns the stored value in metres per second, not km/h.
	    return locs.get(index).getSpeed();
	}

	@Override
	public boolean isGPSEnabled() {
		return true;
	}



	@Override
	public float getSpeedKiloPerHour(float speedInMeterPerSeconds) {
		// 1 m/s is 3.6 km/h, so 10 m/s gives 36.
		return 3.6f * speedInMeterPerSeconds;
	}

	/**
	 * Does nothing, so values read in the constructor stay in force.
	 */
	@Override
	public void refreshPreferencesValues() {

	}



	/**
	 * Returns one entry per asset line. If anything throws, the lines read so far are returned,
	 * possibly none.
	 */
	private List<String> readListFromFile() {
		List<String> itms=new ArrayList<String>();
		try {
			Environment.getDataDirectory();
			InputStream fIn = context.getResources().getAssets().open("route10.gpx");

			BufferedReader br = new BufferedReader(new InputStreamReader(fIn));

			String strLine;

			while ((strLine = br.readLine()) != null)   {
				itms.add(strLine);
			}

			br.close();
			System.out.println(itms.size());

		} catch (Exception e) {
			System.out.println("Exception: "+e);
		}
		return itms;
	}

	private List<Location> readGpxPointFromFile(){
		String line = "";
		List<String> points = readListFromFile();
		try {
			int i = 1;

			// first and last lines are skipped
			for (i=1; i< points.size()-1; i++) {
				line = points.get(i);

				// The pattern matches unsigned decimals only, so a minus sign is dropped: "-73.5"
				// is read as 73.5.
				String regex = "\\d+\\.?\\d*";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(line);
				String lat = "";
				String lng = "";
				String sp = "";
				String cr = "";
				// A line with no number leaves lat empty, and parseDouble throws. A line with
				// fewer than four numbers makes group throw after a failed find. Either way the
				// outer catch ends the loop, and the points parsed so far stay in locs.
				if (m.find()) {
					lat = m.group(0);
					m.find();
					lng = m.group(0);
					m.find();
					sp = m.group(0);
					m.find();
					cr = m.group(0);
				}

				Location loc = new Location("gps");
				// A fixed 5 m accuracy, which meets every accuracy threshold in
				// isAcceptableLocationFix.
				loc.setAccuracy(5f);
				// Overwritten with the current time each time the point is broadcast.
				loc.setTime(CoreUtil.getCurrentTimeStampInMillis());
				loc.setLatitude(Double.parseDouble(lat));
				loc.setLongitude(Double.parseDouble(lng));
				// Speed in the file is in miles per hour: scaled by 1.60934 to km/h and divided by 3.6
				// to the m/s a Location holds, so 50 in the file becomes 22.35.
				float spd = (float) (Float.parseFloat(sp)*1.60934/3.6);
				loc.setSpeed(spd);
				loc.setBearing(Float.parseFloat(cr));
				locs.add(loc);

			}
		}catch (Exception e) {
			System.out.println("Exception: "+e);
		}


		// Returns the shared field. start ignores the return value and reads locs directly.
		return locs;

	}
}
