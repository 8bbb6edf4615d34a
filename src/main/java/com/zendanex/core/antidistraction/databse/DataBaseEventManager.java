/*
 * Records driving and phone events as rows in the Incidents table and hands pending rows back for
 * sending. Each record method builds the shared columns through
 * IncidentsDatabaseHelper.getContentValues, tagged with a two-letter type code such as "OS" or
 * "BC". It then makes one typed record call, which adds the value column and inserts the row. The
 * read and clean-up methods wrap the helper's queries over the sendInProgress flag: getAllEvents
 * returns unsent rows, removeEventsWithList marks them sent, and removeAllEvents or
 * deleteAllEvents delete rows. Every Location argument must be non-null, since its coordinates are
 * read directly.
 */
package com.zendanex.core.antidistraction.databse;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;

import com.zendanex.core.antidistraction.entities.Incidents;
import com.zendanex.core.common.qlogger.Log;

import java.sql.Timestamp;
import java.util.ArrayList;

public class DataBaseEventManager{
	/**
	 * Single shared instance, created on the first getDataBaseAdapterInstance call.
	 */
	private static DataBaseEventManager dataBaseEventManager;
	private IncidentsDatabaseHelper incidentDBHandler;
	Context context;

	
	/**
	 * Private so instances only come from getDataBaseAdapterInstance; the helper built here is
	 * kept for the manager's lifetime.
	 */
	private DataBaseEventManager(Context context){		
		this.context=context;
		incidentDBHandler=new IncidentsDatabaseHelper(context);

	}

	/**
	 * Synchronized so concurrent first calls build only one instance; the context passed on the
	 * first call is kept and later contexts are ignored.
	 */
	public synchronized static DataBaseEventManager getDataBaseAdapterInstance(Context context){
		if(dataBaseEventManager== null){
			dataBaseEventManager= new DataBaseEventManager(context);
		}
		return dataBaseEventManager;
	}
	
	/**
	 * Stores the top speed as an integer "TS" row spanning start to end time; only the start point
	 * is known here, so the end coordinates are 0.0.
	 */
	public void recordTopSpeed(int topSpeed, long startTimeStamp, long endTimeStamp, Location startLocation){
		ContentValues cv = incidentDBHandler.getContentValues(startTimeStamp, endTimeStamp, startLocation.getLatitude(), startLocation.getLongitude(),0.0,0.0, "TS", false, false);
		incidentDBHandler.recordIntegerValue(topSpeed, 0, cv);
	}

	public void recordOverSpeeding(long startTimeStamp,Location startLocation) {
		Log.e("event", "recordOverSpeeding");
		// Example: a speed of 25 m/s is stored as 90.0; the end timestamp is 0 because
		// over-speeding is recorded as a single point in time.
		ContentValues cv = incidentDBHandler.getContentValues(startTimeStamp, 0, startLocation.getLatitude(), startLocation.getLongitude(),0.0,0.0, "OS", false, false);
		// m/s to km/h
		incidentDBHandler.recordDoubleValue(startLocation.getSpeed()*3.6, 0, cv);		
	}

	public void recordTotalTime(Timestamp timeStamp) {

	}

	public void recordOverSpeed(long overSpeed) {


	}

	/**
	 * A new install is stored as an "IN" row whose boolean value is true.
	 */
	public void recordNewInstall(long currentTimeStamp, Location startLocation) {

		ContentValues cv = incidentDBHandler.getContentValues(currentTimeStamp, 0, startLocation.getLatitude(), startLocation.getLongitude(),0.0,0.0, "IN", false, false);
		incidentDBHandler.recordBooleanValue(true, 0, cv);
	}

	/**
	 * Distance goes in the double column under "TD", with both start and end coordinates taken
	 * from the two locations.
	 */
	public void recordTotalDistance(double distance, long startTimeStamp, long endTimeStamp,Location startLocation, Location endLocation) {
		Log.e("event", "recordTotalDistance");
		ContentValues cv = incidentDBHandler.getContentValues(startTimeStamp, endTimeStamp, startLocation.getLatitude(), startLocation.getLongitude(),endLocation.getLatitude(),endLocation.getLongitude(), "TD", false, false);
		incidentDBHandler.recordDoubleValue(distance, 0, cv);
	}

	/**
	 * A force stop is stored as an "FS" row with boolean true at the given location.
	 */
	public void recordForceStop(long currentTimeStamp, long endTimeStamp,Location loc) {
		ContentValues cv = incidentDBHandler.getContentValues(currentTimeStamp, endTimeStamp, loc.getLatitude(), loc.getLongitude(),0.0,0.0, "FS", false, false);
		incidentDBHandler.recordBooleanValue(true, 0, cv);
	} 

	/**
	 * An auto reply is stored as an "AS" row with the number in the string column.
	 */
	public void recordTotalAutoReply(String number,long currentTimeStamp, Location lastKnownLocation) {
		ContentValues cv = incidentDBHandler.getContentValues(currentTimeStamp, 0, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),0.0,0.0, "AS", false, false);
		incidentDBHandler.recordStringValue(number, 0, cv);
	}

	/**
	 * Blocked calls ("BC") and, below, blocked messages ("BM") store the number as a string and
	 * pass the super and snooze flags through to their columns.
	 */
	public void recordBlockedCall(String number, long currentTimeStamp,Location lastKnownLocation, boolean isSuper, boolean isSnooze) {

		ContentValues cv = incidentDBHandler.getContentValues(currentTimeStamp, 0, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),0.0,0.0, "BC", isSuper, isSnooze);
		incidentDBHandler.recordStringValue(number, 0, cv);
	}

	public void recordBlockedMessage(String number, long currentTimeStamp,Location lastKnownLocation, boolean isSuper, boolean isSnooze) {

		ContentValues cv = incidentDBHandler.getContentValues(currentTimeStamp, 0, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),0.0,0.0, "BM", isSuper, isSnooze);
		incidentDBHandler.recordStringValue(number, 0, cv);
	}

	/**
	 * Enabled and disabled states are both stored as "GD" rows with the flag in the boolean
	 * column; the count read first when enabling does not change what is written.
	 */
	public void recordGpsStatus(boolean enable, long currentTimeStamp, Location lastKnownLocation) {
		if(enable){
			int count = incidentDBHandler.getGpsEnabledCount();
			if(count >1){
			}
		}
		ContentValues cv = incidentDBHandler.getContentValues(currentTimeStamp, 0, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),0.0,0.0, "GD", false, false);
		incidentDBHandler.recordBooleanValue(enable, 0, cv);
	}

	/**
	 * The usage is narrowed to int for the integer column, which keeps only its low 32 bits.
	 */
	public void recordInternetUsageInKB(long usage, long currentTimeStamp, long endTimeStamp, Location lastKnownLocation) {
		ContentValues cv = incidentDBHandler.getContentValues(currentTimeStamp, endTimeStamp, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),0.0,0.0, "IU", false, false);
		incidentDBHandler.recordIntegerValue((int)usage, 0, cv);
	}

	/**
	 * Dialed ("DC") and, below, received ("RC") calls span start to current time, take start
	 * coordinates from lastKnownLocation and end coordinates from currentLocation, and keep the
	 * duration in the additional-value column.
	 */
	public void recordDialedCall(String number, int duration, long startTimeStamp, long currentTimeStamp,Location lastKnownLocation, boolean isSuper, boolean isSnooze, Location currentLocation) {
		Log.e("event", "recordDialdCall");
		ContentValues cv = incidentDBHandler.getContentValues(startTimeStamp, currentTimeStamp, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),currentLocation.getLatitude(), currentLocation.getLongitude(), "DC", isSuper, isSnooze);
		incidentDBHandler.recordStringValue(number, duration, cv);
	}

	public void recordReceivedCall(String number, int duration, long startTimeStamp, long currentTimeStamp,Location lastKnownLocation, boolean isSuper, boolean isSnooze, Location currentLocation) {
		Log.e("event", "recordReceivedCall");
		ContentValues cv = incidentDBHandler.getContentValues(startTimeStamp, currentTimeStamp, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),currentLocation.getLatitude(), currentLocation.getLongitude(), "RC", isSuper, isSnooze);
		incidentDBHandler.recordStringValue(number, duration, cv);
	}

	/**
	 * Sent ("SM") and, below, received ("RM") SMS rows store the number with end time 0 and no end
	 * point.
	 */
	public void recordSendSMS(String number, long currentTimeStamp,Location lastKnownLocation, boolean isSuper, boolean isSnooze) {
		ContentValues cv = incidentDBHandler.getContentValues(currentTimeStamp, 0, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),0.0,0.0, "SM", isSuper, isSnooze);
		incidentDBHandler.recordStringValue(number, 0, cv);
	}

	public void recordReceivedSMS(String number, long currentTimeStamp, Location lastKnownLocation, boolean isSuper, boolean isSnooze) {
		ContentValues cv = incidentDBHandler.getContentValues(currentTimeStamp, 0, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),0.0,0.0, "RM", isSuper, isSnooze);
		incidentDBHandler.recordStringValue(number, 0, cv);
	}

	/**
	 * The snooze end time is the start plus the length, e.g. 1,000,000 + 300,000 = 1,300,000; the
	 * snooze flag is forced true and the length is stored as an int.
	 */
	public void recordSnooze(long noOfMillis, long currentTimeStamp, Location lastKnownLocation) {
		Log.e("event", "recordSnooze");
		ContentValues cv = incidentDBHandler.getContentValues(currentTimeStamp, currentTimeStamp+noOfMillis, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),0.0,0.0, "SZ", false, true);
		incidentDBHandler.recordIntegerValue((int)noOfMillis, 0, cv);
	}

	/**
	 * Returns up to limit rows whose sendInProgress is '0', newest IncidentID first.
	 */
	public ArrayList<Incidents> getAllEvents(int limit) {
		return incidentDBHandler.getAllRecords(limit);
	}

	/**
	 * Deletes the limit rows with the lowest IncidentIDs, whatever their send state, and returns
	 * the deleted count; a limit of zero or less deletes nothing and returns 0.
	 */
	public long removeAllEvents(int limit) {
		return incidentDBHandler.removeTopEventsWithLimit(limit);
	}
	
	/**
	 * Sets sendInProgress to 1 for each listed incident's ID; the rows stay in the table, and an
	 * empty list makes no database call.
	 */
	public void removeEventsWithList(ArrayList<Incidents> lastIncidentsList) {
		
		for(Incidents inc: lastIncidentsList){
			incidentDBHandler.updateBasedOnID(inc.getIncidentID());
		}
	}

	/**
	 * Counts rows whose sendInProgress is '0'.
	 */
	public int eventsCount() {
		return incidentDBHandler.geteRemainingEventsCount();
	}

	/**
	 * Deletes every row of the Incidents table and returns how many were removed.
	 */
	public long deleteAllEvents() {
		return incidentDBHandler.removeAllEvents();
	}

}
