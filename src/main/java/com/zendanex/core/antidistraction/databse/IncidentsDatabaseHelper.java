/*
 * Builds, stores and reads Incidents rows through the shared DatabaseAdapter singleton. Callers
 * first get a ContentValues holding the timestamps, coordinates, type code and flags from
 * getContentValues. They then pass it to one record method, which adds a single value column plus
 * AdditionalValue and inserts the row. The sendInProgress column splits rows into unsent ('0') and
 * sent (1): reads select unsent rows, updateBasedOnID marks a row sent, and the remove methods
 * delete rows outright. Columns lists names by position, and getAllRecords reads the cursor by
 * those same positions.
 */
package com.zendanex.core.antidistraction.databse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendanex.core.antidistraction.entities.Incidents;

import java.util.ArrayList;

public class IncidentsDatabaseHelper{
	Context context;
	/**
	 * Index order matters: getAllRecords reads cursor columns 0 to 14 by number from "Select *",
	 * so this order must match the table's column order.
	 */
	private static final String[] Columns = {"IncidentID","StartTimeStamp","EndTimeStamp","StartLocationLatitude","StartLocationLongitude","IncidentTypeID","IntegerValue","StringValue","BooleanValue","doubleValue","AdditionalValue","IsSuper","IsSnooze","EndLocationLatitude","EndLocationLongitude", "sendInProgress"};

	public IncidentsDatabaseHelper(Context context){
		this.context=context;

	}

	/**
	 * IncidentType is stored as given in the IncidentTypeID column, so that column holds codes
	 * such as "GD", which getGpsEnabledCount filters on; sendInProgress and the value columns are
	 * not set here.
	 */
	public ContentValues getContentValues(long startTimeStamp, long endTimeStamp, double startLat, double startLng,double endLat, double endLng, String IncidentType, boolean isSuper, boolean isSnooze) {

		ContentValues cv = new ContentValues();

		cv.put(Columns[1], startTimeStamp);
		cv.put(Columns[2], endTimeStamp);
		cv.put(Columns[3], startLat);
		cv.put(Columns[4], startLng);

		cv.put(Columns[5], IncidentType);
		cv.put(Columns[11], isSuper);
		cv.put(Columns[12], isSnooze);
		cv.put(Columns[13], endLat);
		cv.put(Columns[14], endLng);
		return cv;
	}




	/**
	 * Inserts into Incidents inside a transaction and returns the new row id, which
	 * SQLiteDatabase.insert gives as -1 on failure.
	 */
	private long saveRecords(ContentValues cv) {

		DatabaseAdapter da = DatabaseAdapter.getDataBaseAdapterInstance(context);
		return da.insertRecordsInDB(DataBaseConstants.INCIDENT_TABLE, cv);
	}

	/**
	 * The four record methods differ only in the value column they fill: IntegerValue,
	 * StringValue, BooleanValue or doubleValue. Each also writes extraValue to AdditionalValue and
	 * changes the caller's cv before inserting it.
	 */
	public long recordIntegerValue(int value, int extraValue, ContentValues cv) {
		cv.put(Columns[6], value);
		cv.put(Columns[10], extraValue);
		return saveRecords(cv);
	}

	public long recordStringValue(String stringValue, int extraValue, ContentValues cv) {
		cv.put(Columns[7], stringValue);
		cv.put(Columns[10], extraValue);
		return saveRecords(cv);
	}

	public long recordBooleanValue(boolean value, int extraValue, ContentValues cv) {
		cv.put(Columns[8], value);
		cv.put(Columns[10], extraValue);
		return saveRecords(cv);
	}

	public long recordDoubleValue(double value, int extraValue, ContentValues cv) {
		cv.put(Columns[9], value);
		cv.put(Columns[10], extraValue);
		return saveRecords(cv);
	}
	
	/**
	 * The id is joined straight into the where clause; the return value is the number of rows
	 * deleted.
	 */
	public long removeEventWithId(int id) {
		DatabaseAdapter da = DatabaseAdapter.getDataBaseAdapterInstance(context);
		String whereClause = Columns[0] + "=" + id;
		return da.deleteRecordsInDB(DataBaseConstants.INCIDENT_TABLE,whereClause,null);
	}

	public long removeAllEvents() {
		DatabaseAdapter da = DatabaseAdapter.getDataBaseAdapterInstance(context);
		return da.deleteRecordsInDB(DataBaseConstants.INCIDENT_TABLE,null,null);
	}

	/**
	 * Deletes the limit rows with the smallest IncidentIDs, e.g. with IDs 1 to 80 and limit 50,
	 * rows 1 to 50 go and 50 is returned; sent and unsent rows are treated alike.
	 */
	public long removeTopEventsWithLimit(int limit) {
		long count =0;
		if (limit > 0) {
			DatabaseAdapter da = DatabaseAdapter.getDataBaseAdapterInstance(context);
			String whereClause = Columns[0] + " IN " + "(SELECT " + Columns[0] + " FROM "+ DataBaseConstants.INCIDENT_TABLE +  " ORDER BY " + Columns[0] +  " LIMIT " + limit + ")";
			count = da.deleteRecordsInDB(DataBaseConstants.INCIDENT_TABLE,whereClause,null);
		}
		return count;
	}

	/**
	 * Counts every stored "GD" row, whether it records GPS being enabled or disabled.
	 */
	public int getGpsEnabledCount() {
		String query = "Select * from "+DataBaseConstants.INCIDENT_TABLE+" Where IncidentTypeID = 'GD'";

		DatabaseAdapter da = DatabaseAdapter.getDataBaseAdapterInstance(context);

		Cursor inputCursor = da.executeSqlWithArguments(query, null);
		int count = inputCursor.getCount();
		inputCursor.close();

		return count;
	}
	public ArrayList<Incidents> getAllRecords(int limit) {

		// Unsent rows, newest first; SQLite treats a negative LIMIT as no upper bound, so a limit
		// of -1 returns every unsent row.
		String query = "Select * from "+DataBaseConstants.INCIDENT_TABLE+" WHERE " + Columns[15] + " = '0' ORDER BY " + Columns[0] +" DESC LIMIT " + limit;

		DatabaseAdapter da = DatabaseAdapter.getDataBaseAdapterInstance(context);

		Cursor inputCursor = da.executeSqlWithArguments(query, null);
		int count = inputCursor.getCount();
		// A rawQuery cursor starts at position -1, before the first row, so this puts it on the
		// first row; with zero rows the loop never runs and an empty list is returned.
		if(inputCursor.getPosition() == -1)
			inputCursor.moveToNext();

		ArrayList<Incidents> allObjects = new ArrayList<Incidents>(count);
		for(int i=0; i<count; i++)
		{
			Incidents objectIncidents = new Incidents();
			objectIncidents.setIncidentID(inputCursor.getInt(0));
			objectIncidents.setStartTimeStamp(inputCursor.getLong(1));
			objectIncidents.setEndTimeStamp((inputCursor.getLong(2)));
			objectIncidents.setLocationLatitude(inputCursor.getDouble(3));
			objectIncidents.setLocationLongitude(inputCursor.getDouble(4));
			objectIncidents.setIncidentType(inputCursor.getString(5));
			
			objectIncidents.setIntegerValue(inputCursor.getInt(6));
			objectIncidents.setStringValue(inputCursor.getString(7));
			
			// Only a stored 1 counts as true; 0, or NULL read as 0, gives false.
			if(inputCursor.getInt(8) == 1){
				objectIncidents.setBooleanValue(true);
			}else{
				objectIncidents.setBooleanValue(false);
			}
			objectIncidents.setDoubleValue(inputCursor.getDouble(9));
			objectIncidents.setAdditionalValue(inputCursor.getInt(10));
			
			objectIncidents.setIsSuper(inputCursor.getInt(11));
			objectIncidents.setIsSnooze(inputCursor.getInt(12));
			objectIncidents.setEndLocationLatitude(inputCursor.getDouble(13));
			objectIncidents.setEndLocationLongitude(inputCursor.getDouble(14));
			allObjects.add(objectIncidents);
			inputCursor.moveToNext();
		}
		inputCursor.close();
		return allObjects;
	}

	/**
	 * Uses the same unsent filter as getAllRecords but with no limit, so it counts every row still
	 * waiting to be sent.
	 */
	public int geteRemainingEventsCount() {

		String query = "Select * from "+DataBaseConstants.INCIDENT_TABLE+" WHERE " + Columns[15] + " = '0' ORDER BY " + Columns[0]; // select based on one column(0 means not send)

		DatabaseAdapter da = DatabaseAdapter.getDataBaseAdapterInstance(context);

		Cursor inputCursor = da.executeSqlWithArguments(query, null);
		int count = inputCursor.getCount();
		inputCursor.close();
		return count;
	}
	
	/**
	 * Marks the row sent by setting sendInProgress to 1; an ID with no matching row updates
	 * nothing.
	 */
	public void updateBasedOnID(int id) {
		DatabaseAdapter da = DatabaseAdapter.getDataBaseAdapterInstance(context);
		
		ContentValues cv = new ContentValues();
		cv.put(Columns[15], 1); // 1 means sent 
	
		String whereClause = Columns[0]+ "=" + id; // update based on ID
		int count = da.updateRecordsInDB(DataBaseConstants.INCIDENT_TABLE, cv, whereClause,null); 
		
	}
}
