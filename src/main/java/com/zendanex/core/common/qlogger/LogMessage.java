/*
 * Holds one log entry: its creation time, tag, text and a place bit mask that the LogWriter reads
 * to route it. The time is fixed when the object is built, not when it is written, so queued
 * messages keep their original timestamp. toString formats that time, the tag and the text into
 * the line written to the log file.
 */
package com.zendanex.core.common.qlogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>This class captures an single log message, which includes the time,
 * tag, text and place.</p>
 * <p>To use the given {@link #place} value, combine the given constants
 * with a '|'. E.g. (PLACE_LOGCAT | PLACE_FILE)</p>
 * 
 */
public class LogMessage {

	/** Write the log message to the logcat. */
	public static final int PLACE_LOGCAT = 1;
	/** Write the log message to file. */
	public static final int PLACE_FILE = 2;
	/** The log message is not stored anywhere. */
	public static final int PLACE_NONE = 0;
	
	/** Time/Date of creation. Default: now */
	protected Date time;
	/** Tag for the log. Might be a class name, a filename. Whatever it is,
	 * it should be unique! */
	protected String tag;
	protected String text;
	
	/** See the constants of {@link LogMessage}. You can merge them using
	 * binary |. I.e. (PLACE_LOGCAT | PLACE_FILE) */
	protected int place;
	
	public LogMessage() {
		super();
		// Both constructors pass through here, so every message is stamped with its construction
		// time.
		time = new Date(System.currentTimeMillis());
	}
	
	public LogMessage(String tag, String text, int place) {
		this();
		this.tag = tag;
		this.text = text;
		this.place = place;
	}
	
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}
	
	/**
	 * Returns the current Date-String followed by " - time-in-millis: "
	 * and the current time in milliseconds.
	 * @return The current time-date-String.
	 */
	protected synchronized String getCurrentTime() {
		Date date = new Date();
		// Unlike toString, this reads the clock at call time instead of the stored creation time.
		return date.toString() + " - time-in-millis: " + date.getTime();
	}
	
	@Override
	public String toString() {
		// A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, unshared;
		// Locale.US keeps month abbreviations independent of the device language.
		SimpleDateFormat formatter =
			new SimpleDateFormat("dd.MMM.yy - H:mm:ss:SSS", Locale.US);
		// The fields are separated by five spaces, and a null tag or text prints as "null".
		return formatter.format(this.time) +
				"     " + this.tag +
				"     " + this.text;
	}
}
