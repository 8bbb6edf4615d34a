/*
 * Mutable row holder with no validation and no defaults beyond Java's zero, false and null. Typed
 * value slots for int, String, boolean and double sit side by side, and the flags isSuper and
 * isSnooze are held as ints.
 */
package com.zendanex.core.antidistraction.entities;

/**
 * One row of the Incidents table, in the column order IncidentsDatabaseHelper reads.
 */
public class Incidents {

	private int incidentID;
	/**
	 * Start and end times are separate longs; nothing checks that the end follows the start.
	 */
	private long startTimeStamp;
	private long endTimeStamp;
	/**
	 * Start coordinates; the end pair is held in endLocationLatitude and endLocationLongitude.
	 */
	private double locationLatitude;
	private double locationLongitude;
	/**
	 * Free text; any string, null included, is accepted.
	 */
	private String incidentType;
	/**
	 * One slot per value type; which slot an incident fills is up to the code that builds it.
	 */
	private int integerValue;
	private String stringValue;
	private boolean booleanValue;
	private double doubleValue;
	private int additionalValue;
	/**
	 * isSuper and isSnooze are ints, so nothing limits them to 0 and 1.
	 */
	private int isSuper;
	private int isSnooze;
	private double endLocationLatitude;
	private double endLocationLongitude;

	public int getIncidentID() {
		return incidentID;
	}

	public void setIncidentID(int incidentID) {
		this.incidentID = incidentID;
	}

	public long getStartTimeStamp() {
		return startTimeStamp;
	}

	public void setStartTimeStamp(long startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}

	public long getEndTimeStamp() {
		return endTimeStamp;
	}

	public void setEndTimeStamp(long endTimeStamp) {
		this.endTimeStamp = endTimeStamp;
	}

	public double getLocationLatitude() {
		return locationLatitude;
	}

	public void setLocationLatitude(double locationLatitude) {
		this.locationLatitude = locationLatitude;
	}

	public double getLocationLongitude() {
		return locationLongitude;
	}

	public void setLocationLongitude(double locationLongitude) {
		this.locationLongitude = locationLongitude;
	}

	public String getIncidentType() {
		return incidentType;
	}

	public void setIncidentType(String incidentType) {
		this.incidentType = incidentType;
	}

	public int getIntegerValue() {
		return integerValue;
	}

	public void setIntegerValue(int integerValue) {
		this.integerValue = integerValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public boolean isBooleanValue() {
		return booleanValue;
	}

	public void setBooleanValue(boolean booleanValue) {
		this.booleanValue = booleanValue;
	}

	public double getDoubleValue() {
		return doubleValue;
	}

	public void setDoubleValue(double doubleValue) {
		this.doubleValue = doubleValue;
	}

	public void setAdditionalValue(int additionalValue) {
		this.additionalValue = additionalValue;
	}

	public int getIsSuper() {
		return isSuper;
	}

	public void setIsSuper(int isSuper) {
		this.isSuper = isSuper;
	}

	public int getIsSnooze() {
		return isSnooze;
	}

	public void setIsSnooze(int isSnooze) {
		this.isSnooze = isSnooze;
	}

	public double getEndLocationLatitude() {
		return endLocationLatitude;
	}

	public void setEndLocationLatitude(double endLocationLatitude) {
		this.endLocationLatitude = endLocationLatitude;
	}

	public double getEndLocationLongitude() {
		return endLocationLongitude;
	}

	public void setEndLocationLongitude(double endLocationLongitude) {
		this.endLocationLongitude = endLocationLongitude;
	}
}
