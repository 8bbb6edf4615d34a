package com.bribedor.qds.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QDSUtility {
    // Used to control the logging output
    public enum QDSLogPriority {
        LOW,
        MEDIUM,
        HIGH,
        CRITICAL
    }

    /**
     * Takes the given timestamp and calculate the time difference from 1970.
     * @param timestamp	The timestamp to convert, in which format <b>ddMMyy HHmmss</b>.
     * @return 			Number of milliseconds passed since January 1, 1970 00:00, also known as Unix Epoch.
     * @throws ParseException
     */
    public static long getTimeFromTimestamp(String timestamp) throws ParseException {

        // This pattern expects a space between date and time, unlike the one getTimestampFromTime
        // writes. A new formatter is made per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat timestampFormat = new SimpleDateFormat("ddMMyy HHmmss",
                Locale.ENGLISH);
        // The two-digit year is placed within 80 years before and 20 years after now, and the time
        // is read in the default time zone. This throws ParseException if the start of the text
        // doesn't match, and any text after a match is ignored.
        long result = timestampFormat.parse(timestamp).getTime();
		
		/* Logging */
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW,
                "QDSUtility.getTimeFromTimestamp called with result = " + result);
		
		/* return */
        return result;
    } // getTimeFromTimestamp

    /**
     * Utilizes the ddMMyyHHmmss format to produce the timestamp
     * of the given time.
     * @param time The 'long', time in milli seconds.
     * @return The timestamp in the format of ddMMyyHHmmss, where:
     * - dd	:	Day
     * - MM	:	Month
     * - yy	:	Year
     * - HH	:	Hour
     * - mm	:	Minute
     * - ss	:	Seconds
     */
    public static String getTimestampFromTime(long time) {
        // The fields are the same as in getTimeFromTimestamp but with no separator. Locale.ENGLISH
        // keeps the digits ASCII whatever the device locale, and the time is written in the
        // default time zone.
        SimpleDateFormat timestampFormat = new SimpleDateFormat(
                "ddMMyyHHmmss", Locale.ENGLISH);
        String result = timestampFormat.format(new Date(time));
		
		/* Logging */
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW,
                "QDSUtility.getTimestampFromTime called with result = "
                        + result);
		
		/* return */
        return result;
    } // getTimestampFromTime

    /**
     * Checks if the two passed timestamps belong to the same or to
     * different days
     * @param timestamp1	long in milliseconds representing the date
     * as returned by for example System.currentTimeMillis
     * @param timestamp2	long in milliseconds representing the date
     * as returned by for example System.currentTimeMillis
     * @return true, if the two timestamp's day are the same, otherwise
     * returns false.
     */
    public static boolean isTimestampsInTheSameDay(long timestamp1, long timestamp2) {
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW,
                "QDSUtility.isTimestampsInTheSameDay called with timestamp1 = "
                        + timestamp1
                        + ", timestamp2 = "
                        + timestamp2);

        // Both calendars use the default time zone, so "same day" means the same local calendar
        // day. Two instants ten minutes apart across local midnight give false.
        Calendar calTimestamp1 = Calendar.getInstance();
        Calendar calTimestamp2 = Calendar.getInstance();
        calTimestamp1.setTime(new Date(timestamp1));
        calTimestamp2.setTime(new Date(timestamp2));

        // The year is compared too because a day-of-year number repeats every year.
        boolean result = calTimestamp1.get(Calendar.YEAR) == calTimestamp2.get(Calendar.YEAR)
                && calTimestamp1.get(Calendar.DAY_OF_YEAR) == calTimestamp2.get(Calendar.DAY_OF_YEAR);

        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW,
                "QDSUtility.isTimestampsInTheSameDay result = "
                        + result);

        return result;

    } //isTimestampsInTheSameDay

    /**
     * Converts a speed in meters per second to Kilometers per Hour (KPH)
     */
    public static float getSpeedInKPH(float speedInMPS) {
        // 3.6 is 3600 seconds per hour divided by 1000 metres per kilometre, so 10 m/s gives 36
        // km/h.
        float result = (float) 3.6 * speedInMPS;

        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW,
                "QDSUtility.getSpeedInKPH called with result = " + result);

        return result;

    } // getSpeed

    public static void writeDebugLog(QDSLogPriority priority, String logMessage) {
        // Only CRITICAL messages are logged.
        if(priority == QDSLogPriority.CRITICAL) {
            Log.d("QDS-Debug-" + priority, logMessage);
        }
    }

    /**
     * converts a location object to be in human
     * readable form, mainly used here for logging,
     * however not much expected from the result except
     * perhaps some debugging.
     * @param loc the Location object to be converted.
     * @return human readable form of the given Location object.
     */
    public static String getLocationToString(Location loc) {
        // loc must not be null, or toString() throws.
        return loc.toString();
    } // getLocationToString

    /**
     * converts a location list to be in human
     * readable form, mainly used here for logging,
     * however not much expected from the result except
     * perhaps some debugging.
     * @param list the Location list to be converted.
     * @return human readable form of the given Location list.
     */
    public static String getLocationsToString(List<Location> list) {
        return list.toString();
    } // getLocationsToString

    /*******************************************************************************
     * sendUINotificationBroadcast()
     *
     * Sends a notification broadcast to the caller activity (if it registered).
     *
     * Parameters:
     * 	String Message:
     * 		The message to be sent in the notification broadcast.
     * 	Context Ctx:
     * 		The context used to send the broadcast.
     *******************************************************************************/

    public static void sendUINotificationBroadcast(String message, Context context) {
        // Receivers must register for this action and read the text from the "MSG" extra.
        Intent intent = new Intent("QDSServiceBR");
        intent.putExtra("MSG", message);

        context.sendBroadcast(intent);
    } // sendUINotificationBroadcast

}
