package com.zendanex.core.antidistraction.Events;

import android.location.Location;

import com.zendanex.core.antidistraction.util.CoreUtil;

/**
 * BaseEvent hold the local data of an event. Part of the structure of an "Event" class.
 */

public class BaseEvent {

    /**
     * Top speed and distance both write value, so one instance should track only one of them at a
     * time.
     */
    private long startTimeStamp;
    private long endTimeStamp;
    private double value;
    private Location startLocation;
    private Location endLocation;

    /**
     * Starts a new window at the current time in seconds, with both ends on the same timestamp and
     * value back at zero. Must run before calculateTotalDistancValue, which measures from
     * endLocation.
     */
    public void resetStaticstics(Location startLoc){
        long timeStamp = CoreUtil.getCurrentTimeStampInSeconds();
        startTimeStamp = timeStamp;
        endTimeStamp= timeStamp;
        // Copies are kept so later changes to the caller's Location do not move these points.
        startLocation = new Location(startLoc);
        endLocation = new Location(startLoc);
        value = 0.0;
    }


    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public double getValue() {
        return value;
    }

    /**
     * Retrieve the location where this event started (optional, can be null)
     */
    public Location getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(Location loc){
        startLocation = loc;
    }

    /**
     * Retrieve the location where this event ended (otpional, can be null)
     */
    public Location getEndLocation() {
        return endLocation;
    }

    /**
     * Calculate top speed in km/h
     */
    public void calculateTopSpeedValue(Location loc){

        // getSpeed() is in metres per second; times 3.6 gives km/h, e.g. 10 m/s becomes 36 km/h.
        if(value < loc.getSpeed() * 3.6) {
            value = loc.getSpeed();
            value = value * 3.6;
            // startLocation is reused here to hold the point where the new top speed was seen.
            startLocation = new Location(loc);
        }
    }

    /**
     * Calculate total distance travelled
     */
    public void calculateTotalDistancValue(Location loc){

        // Metres from the last stored point, so each fix adds only the leg since the previous one.
        double distance = (double) loc.distanceTo(endLocation);
        value += distance;
        endLocation = new Location(loc);

    }

}
