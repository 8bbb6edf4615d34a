/*
 * Listens for anti-distraction events and turns device locks, calls, snoozes and location fixes
 * into database records. One shared instance keeps the state linking separate callbacks: the last
 * known location, loaded from preferences on first need and updated on each fix; the call in
 * progress between callStarted and callFinished; and a lock flag that decides whether fixes add to
 * the locked-distance session. Fixes also drive top-speed tracking and an over-speed check.
 */
package com.zendanex.antidistraction.util;

import android.content.Context;
import android.location.Location;

import com.zendanex.core.antidistraction.Events.BaseEvent;
import com.zendanex.core.antidistraction.databse.DataBaseEventManager;
import com.zendanex.core.antidistraction.entities.Call;
import com.zendanex.core.antidistraction.entities.Interruption;
import com.zendanex.core.antidistraction.entities.Message;
import com.zendanex.core.antidistraction.util.AntiDistractionEventsRadioStation;
import com.zendanex.core.antidistraction.util.CoreUtil;
import com.zendanex.core.common.qlogger.Log;

public class EventManager extends AntiDistractionEventsRadioStation.Listener {

	/**
	 * Created on the first request and then reused; it keeps the context passed at that first
	 * call.
	 */
	private static EventManager eventManager;
	String TAG = "EventManager";
	DataBaseEventManager dbEventManager;
	Context context;
	private boolean isDeviceLocked;
	private Call lastCall;
	private long lastCallStartDuration;
	private long lastLockTime;
	private Location lastKnowLocation;
	Location topSpeedLocation;
	double totalDistanceInMeters;
	// contains information about the current session of top speed
	BaseEvent topSpeedEvent;
	BaseEvent totalDistanceEvent;

	private EventManager(Context context) {
		super();
		this.dbEventManager = DataBaseEventManager.getDataBaseAdapterInstance(context);
		this.context = context;
		isDeviceLocked = false;
		topSpeedEvent = new BaseEvent();
		totalDistanceEvent = new BaseEvent();

	}

	public static synchronized EventManager getEventManagerSharedInstance(Context context) {
		if (eventManager == null) {
			eventManager = new EventManager(context);

		}
		return eventManager;
	}

	public void resetAllStatistics() {

		getLastKnownLocation();
		// Restarts top-speed tracking from the last known location and clears the distance used by
		// the over-speed check; the locked-distance session is untouched.
		topSpeedEvent.resetStaticstics(lastKnowLocation);
		totalDistanceInMeters = 0;

	}

	@Override
	public void deviceLocked() {

		isDeviceLocked = true;
		lastLockTime = CoreUtil.getCurrentTimeStampInSeconds();
		// Starts a new locked-distance session at the last known location; deviceUnLocked later
		// writes that session to the database.
		totalDistanceEvent.resetStaticstics(lastKnowLocation);
		Log.i(TAG, " Device locked ");
	}

	@Override
	public void deviceUnLocked() {
		long currentTimeStamp = CoreUtil.getCurrentTimeStampInSeconds();
		isDeviceLocked = false;
		recordTotalDistance();

		Log.i(TAG, " device unlocked at =" + currentTimeStamp);

	}

	public void recordTotalDistance() {
		long eventEndtimeStamp = CoreUtil.getCurrentTimeStampInSeconds();

		// Stores the session's accumulated value with start and end times in seconds and its start
		// and end locations.
		dbEventManager.recordTotalDistance(totalDistanceEvent.getValue(),
				totalDistanceEvent.getStartTimeStamp(), eventEndtimeStamp,
				totalDistanceEvent.getStartLocation(), totalDistanceEvent.getEndLocation());

		Log.i(TAG, " total distance  =" + totalDistanceEvent.getValue() + totalDistanceEvent.getStartTimeStamp() + eventEndtimeStamp + totalDistanceEvent.getStartLocation() + totalDistanceEvent.getEndLocation());

	}

	public void recordTopSpeed() {

	}

	@Override
	public void autoReplySent(Location location, String number) {

	}

	@Override
	public void userSnoozedTheApplication(long numberOfMillis) {
		long currentTimeStamp = CoreUtil.getCurrentTimeStampInSeconds();
		dbEventManager.recordSnooze(0L, currentTimeStamp, getLastKnownLocation());
		Log.i(TAG, " user snooz=0" + currentTimeStamp + getLastKnownLocation());

	}

	@Override
	public void callStarted(Call call) {

		lastCall = new Call(call.getNumber(), call.isSuperNumber(), call.isSnoozed(), call.getDirection(), call.getLocation());
		lastCallStartDuration = CoreUtil.getCurrentTimeStampInSeconds();

		Log.i(TAG, " call strated=" + call.getNumber() + call.isSuperNumber() + call.isSnoozed() + call.getDirection() + call.getLocation() + lastCallStartDuration);

	}
	
	@Override
	public void callBlocked(Call call) {
		// to record the blocked call event


Log.e("call blocked ", ""+call);
dbEventManager.recordBlockedCall("",CoreUtil.getCurrentTimeStampInSeconds(),call.getLocation(),call.isSuperNumber(),call.isSnoozed());
	}

	@Override
	public void callFinished() {
		if (lastCall != null) {
			long currentTimeStamp = CoreUtil.getCurrentTimeStampInSeconds();
			// Duration is whole seconds between start and now; a start at 1000 and an end at 1065
			// give 65.
			int callDuration = (int) (currentTimeStamp - lastCallStartDuration);

			getLastKnownLocation();

			// Only calls to or from super numbers are recorded; the direction selects a dialed or
			// received record, and any other direction records nothing.
			if (lastCall.isSuperNumber()) {

				if (lastCall.getDirection() == Interruption.Direction.outgoing) {
					dbEventManager.recordDialedCall("", callDuration, lastCallStartDuration, currentTimeStamp,
							lastCall.getLocation(), lastCall.isSuperNumber(), lastCall.isSnoozed(), lastKnowLocation);
				} else if (lastCall.getDirection() == Interruption.Direction.incomming) {
					dbEventManager.recordReceivedCall("", callDuration, lastCallStartDuration, currentTimeStamp,
							lastCall.getLocation(), lastCall.isSuperNumber(), lastCall.isSnoozed(), lastKnowLocation);
				}

			}

			Log.i(TAG, "call finished=" + callDuration + lastCallStartDuration + currentTimeStamp + lastCall.getLocation() + lastCall.isSuperNumber() + lastCall.isSnoozed() + lastKnowLocation);

			// Clearing the call makes a repeated callFinished without a new callStarted do
			// nothing.
			lastCall = null;
		}
	}

	@Override
	public void messageAllowed(Message msg) {

	}

	@Override
	public void messageBlocked(Message msg) {

	}

	@Override
	public void newLocationFixAvailable(Location location) {
		getLastKnownLocation();
		
		// Fixes with a latitude or longitude of exactly zero are dropped before any tracking state
		// changes.
		if (location.getLatitude() == 0 || location.getLongitude() == 0) return;
		
		
		long currentTimeStamp = CoreUtil.getCurrentTimeStampInSeconds();

		// The first usable fix starts the top-speed session when it has no start location yet.
		if(topSpeedEvent.getStartLocation() == null){
			topSpeedEvent.resetStaticstics(location);
		}
		
		topSpeedEvent.calculateTopSpeedValue(location);
		
		if (isDeviceLocked) {
			if(totalDistanceEvent.getStartLocation() == null){
				totalDistanceEvent.resetStaticstics(location);
			}
			
			totalDistanceEvent.calculateTotalDistancValue(location);
		}



		// Adds the straight-line distance from the previous fix, or from the stored location on
		// this instance's first fix, before the previous location is replaced.
		totalDistanceInMeters = totalDistanceInMeters + location.distanceTo(lastKnowLocation);
		lastKnowLocation = new Location(location);
		
		AntiDistractionPreferences.setLastKnownTimeStamp(currentTimeStamp, context);
		AntiDistractionPreferences.setLastKnownLocation(location, context);

		// Keeps the fastest fix seen since the last over-speed record.
		if(topSpeedLocation == null ||  (topSpeedLocation.getSpeed() < lastKnowLocation.getSpeed())){
			topSpeedLocation =  new  Location(lastKnowLocation);	
		}
		
		// record over-speeding when the top speed exceeds 50 km/h after more than 200 m
		if ((topSpeedLocation != null) &&
				(topSpeedLocation.getSpeed()*3.6) > 50.0 &&
				totalDistanceInMeters > 200){
			// For example a top speed of 15 m/s is 54 km/h; once more than 200 m are covered, one
			// record is written and both the distance and the top-speed fix start over.
			totalDistanceInMeters = 0;
		dbEventManager.recordOverSpeeding(currentTimeStamp, topSpeedLocation);
		 topSpeedLocation = null;
		}

	}

	private Location getLastKnownLocation() {

		if (lastKnowLocation == null) {
			// Copies the location stored in preferences, so distance is measured from the last
			// saved fix.
			Location loc = new Location(AntiDistractionPreferences.getLastKnownLocation(context));
			lastKnowLocation = new  Location(loc);			

		}		
		return lastKnowLocation;
	}

	@Override
	public void gpsStatusEnabled() {}

	@Override
	public void gpsStatusDisabled() {}

	@Override
	public void userUsedInternet(long download, long upload) {}
}
