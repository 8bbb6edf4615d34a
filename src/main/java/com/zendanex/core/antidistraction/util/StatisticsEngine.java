/*
 * Keeps driving statistics in static fields and folds them into the values stored in
 * CoreAntiDistractionPreferences. Lock changes bound a session: a switch to locked clears the
 * session distance, top speed and previous fix and records a start time, and the switch back adds
 * the session totals to the stored ones. Location fixes feed the session distance and top speed in
 * between. The call and message methods read, update and write stored counters at once. Every
 * method is static and synchronized on the class, so the shared fields change one call at a time.
 */
package com.zendanex.core.antidistraction.util;

import android.content.Context;
import android.location.Location;

import com.zendanex.core.common.qlogger.Log;

/**
 * This utility class receives events from different classes and takes care of the
 * calculation logic for the statistics. Whenever the device gets unlocked,
 * the statistics collected while locked are added to the stored ones in
 * {@link CoreAntiDistractionPreferences}.
 *
 */
@Deprecated
public class StatisticsEngine {

	private static final String TAG = "StatisticsEngine";
	
	/**
	 * Last lock state seen; it starts false, so an unlock reported before any lock takes the
	 * no-change branch and adds nothing.
	 */
	private static boolean currentLockCondition;
	/**
	 * Metres summed from fix-to-fix distances since the last switch to locked.
	 */
	private static float distanceDoneWhileLocked;
	/**
	 * Previous accepted fix; null means the next fix only sets it and adds no distance.
	 */
	private static Location lastKnownLocation;
	/**
	 * Highest fix speed in metres per second since the last switch to locked.
	 */
	private static float topSpeed;
	/**
	 * Wall-clock time of the switch to locked; the unlock branch subtracts it from the current
	 * time.
	 */
	private static long lockedTimeSignature;
	
	/**
	 * True between a counted super call start and its end; it stops double counting and ignores
	 * unmatched ends.
	 */
	private static boolean callStarted;
	private static long callStartTimeSignature;
	
	
	/**
	 * Reads the stored blocked-call count, adds one and writes it back; the class lock orders this
	 * only against other calls into this class.
	 */
	public synchronized static void notifyBlockedCall(Context context){
		
		int numberOfBlockedCalls = CoreAntiDistractionPreferences.getNumberOfBlockedCalls(context);
		numberOfBlockedCalls++;
		CoreAntiDistractionPreferences.setNumberOfBlockedCalls(numberOfBlockedCalls, context);
		Log.i(TAG, "Statistics:Recieved new Blocked Call Event"+" - current number of blocked calls is "+ numberOfBlockedCalls );
	}
	
	public synchronized static void notifyBlockedMessage(Context context,String to, String message){
		
		int numberOfBlockedMessages = CoreAntiDistractionPreferences.getNumberOfBlockedMessages(context);
		numberOfBlockedMessages++;
		CoreAntiDistractionPreferences.setNumberOfBlockedMessages(numberOfBlockedMessages, context);
		Log.i(TAG, "Statistics:Recieved new Blocked Message  Event"+"- current number of blocked Messages is "+ numberOfBlockedMessages );
	}
	
	public synchronized static void notifyLockConditionChanged(boolean newLockCondition,Context context){
		
		Log.i(TAG, "Statistics:Recieved Lock Condiction updated Event"+"- current lock condition is:"+StatisticsEngine.currentLockCondition+"And the new lock Condition is : "+newLockCondition);
		
		if(currentLockCondition==newLockCondition){
			//do nothing
		}else{
			if(newLockCondition){//we have a lock condition
				
				//Reset our statistics
				distanceDoneWhileLocked=0f;
				lastKnownLocation=null;
				lockedTimeSignature = System.currentTimeMillis();
				topSpeed =0;
				
			}else{//we have not a lock condition and we should add our collected statistics to the stored ones
				
				long originalDistanceDone = CoreAntiDistractionPreferences.getDistanceInMetersWhileLocked(context);
				// The cast drops the fraction on each session, so 1234.9 m adds 1234 to the stored
				// metres.
				long newDistanceDone = (long)distanceDoneWhileLocked;
				long totalCumulativeDistance = newDistanceDone+originalDistanceDone;
				
				Log.i(TAG, "Statistics:Original Distance is:"+originalDistanceDone+" new Distance to be added is:"+newDistanceDone+"("+(originalDistanceDone+distanceDoneWhileLocked)+")"); 
				CoreAntiDistractionPreferences.setDistanceInMetersWhileLocked(totalCumulativeDistance, context);
				
				// get the original time spent and calculate new time spent
				long originalTimeInMillis = CoreAntiDistractionPreferences.getTotalTimeInMillisWhileLocked(context);
				// Elapsed locked time; locked at 1,000,000 ms and unlocked at 1,600,000 ms adds
				// 600,000 ms.
				long newTimeInMillis =System.currentTimeMillis()-lockedTimeSignature;
				Log.i(TAG, "Statistics:Original Time Locked is:"+originalTimeInMillis+"new Time to be added is:"+newTimeInMillis+"("+(originalTimeInMillis+newTimeInMillis)+")");
				long totalTImeInMillis = originalTimeInMillis+newTimeInMillis;
				CoreAntiDistractionPreferences.setTotalTimeInMillisWhileLocked(totalTImeInMillis, context);
				
				// update Top speed if needed
				    int oldTopSpeedInMetersPerSecond= CoreAntiDistractionPreferences.getTopSpeedInMeterPerSecond(context);
				    // Truncates the session peak, so 27.8 m/s becomes 27 and replaces a stored 25
				    // but not a stored 27.
				    int newSessionTopSpeedInMetersPerSecond = (int) topSpeed;
				    Log.i(TAG, "Statistics:Stored Top Speed is: "+oldTopSpeedInMetersPerSecond+" New Top Speed is:"+newSessionTopSpeedInMetersPerSecond);
				    Log.i(TAG, "Statistics:"+((newSessionTopSpeedInMetersPerSecond > oldTopSpeedInMetersPerSecond)?"new Top Speed will replace the Stored one!":"Top speed is low and will be ignored !"));
				    if(newSessionTopSpeedInMetersPerSecond > oldTopSpeedInMetersPerSecond){
				    	CoreAntiDistractionPreferences.setTopSpeedInMeterPerSecond(newSessionTopSpeedInMetersPerSecond , context);
				    }
				
				
			}
		}
		
		currentLockCondition = newLockCondition;
		
	}
	
	/**
	 * Does not check the lock state: fixes arriving while unlocked still add to the session, and
	 * the next switch to locked clears them.
	 */
	public synchronized static void notifyNewLocationFixRecieved(Location location,Context context){
		
		Log.i(TAG, "Statistics:Recieved a new fix Event"+" Speed="+location.getSpeed()+" Lat="+location.getLatitude()+" Long="+location.getLongitude());
		
		//filter our bad fixes
		if(location.getLatitude()==0 || location.getLongitude() ==0 ){
			// A fix with latitude or longitude exactly zero is dropped here, leaving distance, top
			// speed and the previous fix untouched.
			return;
		}

		if(lastKnownLocation!=null){
			// Distance in metres from the previous fix, as the Android Location API reports it.
			float newDistance = location.distanceTo(lastKnownLocation);
			
			Log.i(TAG, "Statistics:Calculating Distance "+",new Recorded distance="+newDistance+" ,Distance Done till now="+StatisticsEngine.distanceDoneWhileLocked);
			distanceDoneWhileLocked=distanceDoneWhileLocked + newDistance ;
			Log.i(TAG, "Statistics:Total Distance is "+StatisticsEngine.distanceDoneWhileLocked);
			
		}
		
		Log.i(TAG, "Statistics:"+"current session Top Speed="+topSpeed );
		// Location speed is in metres per second; a fix without speed reports 0 and cannot raise
		// the peak.
		if(topSpeed < location.getSpeed()){
			Log.i(TAG, "Statistics:replacing session top speed by new speed ="+location.getSpeed());
			topSpeed = location.getSpeed();
		}
		
		lastKnownLocation = location;
	}
	
	public synchronized static void notifyStartSuperCall(Context context){
		//this should be a safe guard im not sure it is needed
		if(callStarted==false){
			// A second start before an end is ignored, so the timer keeps the first start and the
			// counter rises once per call.
			callStarted = true;
			callStartTimeSignature = System.currentTimeMillis();
			Log.i(TAG, "Statistics:Phone Calls Started Event"+" at "+callStartTimeSignature);
			int numberOfSuperCalls = CoreAntiDistractionPreferences.getNumberOfSuperCalls(context);
			numberOfSuperCalls++;
			Log.i(TAG, "Statistics:Increasing the number of super calls,current counter = "+numberOfSuperCalls );
			CoreAntiDistractionPreferences.setNumberOfSuperCalls(numberOfSuperCalls, context);
			
		}
		
	}
	
	public synchronized static void notifyEndSuperCall(Context context){
		Log.i(TAG, "Statistics:Phone Calls End Event"+" at "+callStartTimeSignature+(callStarted?"Starting calculations":"will be ignored because we dont have call started event"));
		//this should be a safe guard im not sure it is needed
		if(callStarted==true){
			// Cleared first so a repeated end adds nothing; a start at 10,000 ms and an end at
			// 70,000 ms adds 60,000 ms to the stored talk time.
			callStarted=false;
			long timeSpentOnCall =System.currentTimeMillis()-callStartTimeSignature;
			Log.i(TAG, "Statistics:timeSpentOnCall="+timeSpentOnCall);
			long existinTimeInMillis = CoreAntiDistractionPreferences.getTimeSpentInTalkingToSuperInMillis(context);
			long totalTimeSpent = existinTimeInMillis+timeSpentOnCall;
			Log.i(TAG, "Statistics:totalTimeSpent="+totalTimeSpent);
			CoreAntiDistractionPreferences.setTimeSpentInTalkingToSuperInMillis(totalTimeSpent, context);
			
		}
		 
	}
	
	
	/**
	 * This and the following snooze and message hooks only log; they change no fields or stored
	 * values.
	 */
	public synchronized static void notifySnoozeStart(Context context){
		Log.i(TAG, "notifySnoozeStart Called ");
		
	}
	
	
	public synchronized static void notifySnoozeEnd(Context context){
		Log.i(TAG, "notifySnoozeEnd Called ");
		
	}
	
	
	public synchronized static void notifyCallWhileSnoozeStart(Context context){
		Log.i(TAG, "notifyCallWhileSnoozeStart Called ");
		
	}
	
	
	public synchronized static void notifyCallWhileSnoozeEnd(Context context){
		Log.i(TAG, "notifyCallWhileSnoozeEnd Called ");
	}
	
	
	public synchronized static void notifyIncommingMessageWhileSnooze(Context context,String number,String message){
		Log.i(TAG, "notifyIncommingMessageWhileSnooze Called ");
		
	}
	
	
	public synchronized static void notifyOutGoingMessageWhileSnooze(Context context,String number,String message){
		Log.i(TAG, "notifyOutGoingMessageWhileSnooze Called ");
	}
	
}
