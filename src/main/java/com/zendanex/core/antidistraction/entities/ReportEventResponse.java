/*
 * A Serializable holder for the beacon id, beacon MAC and data source id reported for an event,
 * with an optional second beacon id and MAC that start as empty strings.
 */
package com.zendanex.core.antidistraction.entities;

import java.io.Serializable;

public class ReportEventResponse  implements Serializable {
	/**
	 * A fixed id keeps already-serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 203477130925821938L;
	String beaconID;
	String sourceOfDataID;
	String beaconMac;
	String beaconID2;
	String beaconMac2;
	
	public ReportEventResponse(String beaconID, String sourceOfDataID, String beaconMac){
		this.beaconID=beaconID;
		this.sourceOfDataID=sourceOfDataID;
		this.beaconMac=beaconMac;
		beaconID2="";
		beaconMac2="";
	}
	
	public String getBeaconID() {
		return beaconID;
	}
	public void setBeaconID(String beaconID) {
		this.beaconID = beaconID;
	}
	public String getBeaconMac() {
		return beaconMac;
	}
	public void setBeaconMac(String beaconMac) {
		this.beaconMac = beaconMac;
	}
	public String getBeaconID2() {
		return beaconID2;
	}
	public void setBeaconID2(String beaconID2) {
		// new String copies the argument, so a null beaconID2 throws NullPointerException here;
		// setBeaconMac2 behaves the same way.
		this.beaconID2 = new String(beaconID2);
	}
	public String getBeaconMac2() {
		return beaconMac2;
	}
	public void setBeaconMac2(String beaconMac2) {
		this.beaconMac2 = new String(beaconMac2);
	}
	public String getSourceOfDataID() {
		return sourceOfDataID;
	}
	public void setSourceOfDataID(String sourceOfDataID) {
		this.sourceOfDataID = sourceOfDataID;
	}
	
	

}
