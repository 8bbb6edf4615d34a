/*
 * Accumulates one running figure for a trip. resetStaticstics seeds both timestamps and both
 * locations from one fix and zeroes the value. Each later fix then either raises the value to the
 * highest speed seen or adds its distance from the previous fix. Both methods write the same value
 * field, so a caller should use only one of them per reset.
 */
package com.zendanex.core.antidistraction.Events;

import android.location.Location;

import com.zendanex.core.antidistraction.util.CoreUtil;

public class EventsTotal {

    private long startTimeStamp;
    private long endTimeStamp;
    private double value;
    private Location startLocation;
    private Location endLocation;

    public void resetStaticstics(Location startLoc){
        long timeStamp = CoreUtil.getCurrentTimeStampInMillis();
        startTimeStamp = timeStamp;
        endTimeStamp= timeStamp;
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

    /**
     * Retrieve the location where this event ended (otpional, can be null)
     */
    public Location getEndLocation() {
        return endLocation;
    }

    /**
     * Calculate top speed
     */
    public void calculateTopSpeedValue(Location loc){

        // Speed is kept as Location reports it, in metres per second, with no unit conversion; a
        // fix of 12.5 replaces a stored 10.0.
        if(value < loc.getSpeed()) {
            value = loc.getSpeed();
        }
    }

    /**
     * Calculate total distance travelled
     */
    public void calculateTotalDistancValue(Location loc){

        // Needs resetStaticstics first, since endLocation is null until then; distanceTo gives
        // metres, so fixes 40 m and then 60 m apart add 100.
        double distance = (double) endLocation.distanceTo(loc);
        value += distance;
        endLocation = loc;

    }

}
