/*
 * Per-instance driving statistics that learn of events through AntiDistractionEventsRadioStation
 * instead of direct static calls. startMonitor registers the inner EventsCollector and stopMonitor
 * removes that same object, so events count only between the two calls. The collector's callbacks
 * share the outer instance's session fields: a device-locked event resets them, location fixes
 * grow distance and top speed, and a device-unlocked event adds them to the totals in
 * CoreAntiDistractionPreferences. Counter events such as blocked calls, blocked messages,
 * auto-replies and snoozes update stored counts at once, and call start and finish add talk time.
 */
package com.zendanex.core.antidistraction.util;

import android.content.Context;
import android.location.Location;

import com.zendanex.core.antidistraction.entities.Call;
import com.zendanex.core.antidistraction.entities.Message;
import com.zendanex.core.common.qlogger.Log;

/**
 * This utility class takes care of the calculation logic for the statistics. It works by
 * listening on the {@link AntiDistractionEventsRadioStation} and keeping track of the incoming events.
 * Whenever the device gets unlocked, the statistics collected while locked are added to
 * the stored ones in {@link CoreAntiDistractionPreferences}.
 *
 */
public class StatisticsEngine2 {
	public static final String TAG = "StatisticsEngine2";

	/**
	 * Metres accumulated from fix to fix since the last device-locked event.
	 */
	private float distanceDoneWhileLocked;
	/**
	 * Previous accepted fix; null after a lock, so the first fix afterwards only seeds distance
	 * tracking.
	 */
	private Location lastKnownLocation;
	private float topSpeed;
	private long lockedTimeSignature;
	
	private boolean callStarted;
	private long callStartTimeSignature;
	/**
	 * Used for every preferences read and write and for registering the listener.
	 */
	private Context context;
	/**
	 * Created once per engine so stopMonitor passes the very object that startMonitor registered.
	 */
	private AntiDistractionEventsRadioStation.Listener eventsCollector = new EventsCollector();
	
	public StatisticsEngine2(Context context) {
		this.context = context;
	}
	
	public void startMonitor() {
		AntiDistractionEventsRadioStation.listen(eventsCollector, context);
	}
	
	/**
	 * Must be called on the same engine that called startMonitor, since another engine's collector
	 * is a different object.
	 */
	public void stopMonitor() {
		AntiDistractionEventsRadioStation.unListen(eventsCollector, context);
	}
	
	class EventsCollector extends AntiDistractionEventsRadioStation.Listener {
		/**
		 * Starts a session: clears distance, previous fix and top speed and stamps the start with
		 * CoreUtil's clock.
		 */
		@Override
		public void deviceLocked() {
			Log.i(TAG, "deviceLocked");
			//Reset our statistics
			distanceDoneWhileLocked=0f;
			lastKnownLocation=null;
			lockedTimeSignature = CoreUtil.getCurrentTimeStampInMillis();
			topSpeed = 0;
		}

		/**
		 * Folds the session collected since the latest deviceLocked into the stored distance, time
		 * and top speed.
		 */
		@Override
		public void deviceUnLocked() {
			Log.i(TAG, "deviceUnLocked");
			long originalDistanceDone = CoreAntiDistractionPreferences.getDistanceInMetersWhileLocked(context);
			// Truncated to whole metres, so 850.6 m of session distance adds 850.
			long newDistanceDone = (long)distanceDoneWhileLocked;
			long totalCumulativeDistance = newDistanceDone+originalDistanceDone;
			
			Log.i(TAG, "Statistics:Original Distance is:"+originalDistanceDone+" new Distance to be added is:"+newDistanceDone+"("+(originalDistanceDone+distanceDoneWhileLocked)+")"); 
			CoreAntiDistractionPreferences.setDistanceInMetersWhileLocked(totalCumulativeDistance, context);
			
			// get the original time spent and calculate new time spent
			long originalTimeInMillis = CoreAntiDistractionPreferences.getTotalTimeInMillisWhileLocked(context);
			// Session length from the locked stamp; locked at 5,000 ms and unlocked at 905,000 ms
			// adds 900,000 ms.
			long newTimeInMillis = CoreUtil.getCurrentTimeStampInMillis()-lockedTimeSignature;
			Log.i(TAG, "Statistics:Original Time Locked is:"+originalTimeInMillis+"new Time to be added is:"+newTimeInMillis+"("+(originalTimeInMillis+newTimeInMillis)+")");
			long totalTImeInMillis = originalTimeInMillis+newTimeInMillis;
			CoreAntiDistractionPreferences.setTotalTimeInMillisWhileLocked(totalTImeInMillis, context);
			
			// update Top speed if needed
			    int oldTopSpeedInMetersPerSecond= CoreAntiDistractionPreferences.getTopSpeedInMeterPerSecond(context);
			    int newSessionTopSpeedInMetersPerSecond = (int) topSpeed;
			    Log.i(TAG, "Statistics:Stored Top Speed is: "+oldTopSpeedInMetersPerSecond+" New Top Speed is:"+newSessionTopSpeedInMetersPerSecond);
			    Log.i(TAG, "Statistics:"+((newSessionTopSpeedInMetersPerSecond > oldTopSpeedInMetersPerSecond)?"new Top Speed will replace the Stored one!":"Top speed is low and will be ignored !"));
			    // Only a strictly higher whole-number speed replaces the stored peak; a tie keeps
			    // it.
			    if(newSessionTopSpeedInMetersPerSecond > oldTopSpeedInMetersPerSecond){
			    	CoreAntiDistractionPreferences.setTopSpeedInMeterPerSecond(newSessionTopSpeedInMetersPerSecond , context);
			    }
		}

		@Override
		public void autoReplySent(Location checkedLocation, String recipientNumber) {
			Log.i(TAG, "autoReplySent() number=" + recipientNumber + ", location=" + CoreUtil.logLocation(checkedLocation));
			int numberOfAutoReplies = CoreAntiDistractionPreferences.getNumberOfAutoReplies(context);
			numberOfAutoReplies++;
			CoreAntiDistractionPreferences.setNumberOfAutoReplies(numberOfAutoReplies, context);
			Log.i(TAG, "Statistics:Recieved new Auto reply  Event"+"- current number of Auto replies is "+ numberOfAutoReplies );
		}

		/**
		 * Each snooze counts as one force exit; the snooze length is only logged.
		 */
		@Override
		public void userSnoozedTheApplication(long numberOfMillis) {
			Log.i(TAG, "userSnoozedTheApplication numberOfMillis = " + numberOfMillis );
			int numberOfForceExits = CoreAntiDistractionPreferences.getNumberOfForceExits(context);
			numberOfForceExits++;
			CoreAntiDistractionPreferences.setNumberOfForceExits(numberOfForceExits, context);
			Log.i(TAG, "Statistics:Recieved new Forced Exit  Event"+"- current number of force exits is "+ numberOfForceExits );
		}

		/**
		 * Counted only when no call is in progress, so overlapping starts add one call and keep
		 * the first start time.
		 */
		@Override
		public void callStarted(Call call) {
			Log.i(TAG, "callStarted call=" + call);
			//this should be a safe guard im not sure it is needed
			if(callStarted==false){
				callStarted = true;
				callStartTimeSignature = CoreUtil.getCurrentTimeStampInMillis();
				Log.i(TAG, "Statistics:Phone Calls Started Event"+" at "+callStartTimeSignature);
				int numberOfSuperCalls = CoreAntiDistractionPreferences.getNumberOfSuperCalls(context);
				numberOfSuperCalls++;
				Log.i(TAG, "Statistics:Increasing the number of super calls,current counter = "+numberOfSuperCalls );
				CoreAntiDistractionPreferences.setNumberOfSuperCalls(numberOfSuperCalls, context);
				
			}
		}

		@Override
		public void callBlocked(Call call) {
			Log.i(TAG, "callBlocked call=" + call);
			int numberOfBlockedCalls = CoreAntiDistractionPreferences.getNumberOfBlockedCalls(context);
			numberOfBlockedCalls++;
			CoreAntiDistractionPreferences.setNumberOfBlockedCalls(numberOfBlockedCalls, context);
			Log.i(TAG, "Statistics:Recieved new Blocked Call Event"+" - current number of blocked calls is "+ numberOfBlockedCalls );
		}

		/**
		 * An end with no counted start is ignored; otherwise the elapsed time, such as 120,000 ms
		 * for a two-minute call, is added to the stored talk time.
		 */
		@Override
		public void callFinished() {
			Log.i(TAG, "callFinished");
			Log.i(TAG, "Statistics:Phone Calls End Event"+" at "+callStartTimeSignature+(callStarted?"Starting calculations":"will be ignored because we dont have call started event"));
			//this should be a safe guard im not sure it is needed
			if(callStarted==true){
				callStarted=false;
				long timeSpentOnCall =CoreUtil.getCurrentTimeStampInMillis()-callStartTimeSignature;
				Log.i(TAG, "Statistics:timeSpentOnCall="+timeSpentOnCall);
				long existinTimeInMillis = CoreAntiDistractionPreferences.getTimeSpentInTalkingToSuperInMillis(context);
				long totalTimeSpent = existinTimeInMillis+timeSpentOnCall;
				Log.i(TAG, "Statistics:totalTimeSpent="+totalTimeSpent);
				CoreAntiDistractionPreferences.setTimeSpentInTalkingToSuperInMillis(totalTimeSpent, context);
			}
		}

		/**
		 * Fixes update the session whether or not the device is locked; the next deviceLocked
		 * discards what they gathered.
		 */
		@Override
		public void newLocationFixAvailable(Location checkedLocation) {
			Log.i(TAG, "newLocationFixAvailable location=" + CoreUtil.logLocation(checkedLocation));
			Log.i(TAG, "Statistics:Recieved a new fix Event"+" Speed="+checkedLocation.getSpeed()+" Lat="+checkedLocation.getLatitude()+" Long="+checkedLocation.getLongitude());
			
			//filter our bad fixes
			if(checkedLocation.getLatitude()==0 || checkedLocation.getLongitude()==0 ){
				// Fixes with a latitude or longitude of exactly zero are skipped, so they neither
				// add distance nor become the previous fix.
				return;
			}

			if(lastKnownLocation!=null){
				// distanceTo gives the metres between the two fixes, the same unit as the stored
				// distance.
				float newDistance = checkedLocation.distanceTo(lastKnownLocation);
				
				Log.i(TAG, "Statistics:Calculating Distance "+",new Recorded distance="+newDistance+" ,Distance Done till now="+distanceDoneWhileLocked);
				distanceDoneWhileLocked=distanceDoneWhileLocked + newDistance ;
				Log.i(TAG, "Statistics:Total Distance is "+distanceDoneWhileLocked);
				
			}
			
			Log.i(TAG, "Statistics:"+"current session Top Speed="+topSpeed );
			// Keeps the highest speed in metres per second; equal or lower speeds leave it
			// unchanged.
			if(topSpeed < checkedLocation.getSpeed()){
				Log.i(TAG, "Statistics:replacing session top speed by new speed ="+checkedLocation.getSpeed());
				topSpeed = checkedLocation.getSpeed();
			}
			
			// Saved last so the next fix measures its distance from this one.
			lastKnownLocation = checkedLocation;
		}

		/**
		 * GPS state changes, allowed messages and internet use are received but change no
		 * statistics.
		 */
		@Override
		public void gpsStatusEnabled() {
			Log.i(TAG, "gpsStatusEnabled");

		}

		@Override
		public void gpsStatusDisabled() {
			Log.i(TAG, "gpsStatusDisabled");

		}

		@Override
		public void messageAllowed(Message msg) {
			Log.i(TAG, "messageAllowed msg = " + msg);
		}

		@Override
		public void userUsedInternet(long usage, long noOfMillis) {}

		/**
		 * Reads, increments and writes back the stored blocked-message count.
		 */
		@Override
		public void messageBlocked(Message msg) {
			Log.i(TAG, "messageBlocked msg = " + msg);
			int numberOfBlockedMessages = CoreAntiDistractionPreferences.getNumberOfBlockedMessages(context);
			numberOfBlockedMessages++;
			CoreAntiDistractionPreferences.setNumberOfBlockedMessages(numberOfBlockedMessages, context);
			Log.i(TAG, "Statistics:Recieved new Blocked Message  Event"+"- current number of blocked Messages is "+ numberOfBlockedMessages );
		}
	}
}
