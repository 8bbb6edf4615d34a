package com.zendanex.core.antidistraction.entities;

import com.zendanex.core.antidistraction.util.CoreUtil;

/** Defines a daily time span between two clock times.*/
public class TimeSpan {
	private TimeFrag from;
	private TimeFrag to;

	public TimeFrag getFrom() {
		return from;
	}

	public void setFrom(int hrs, int min, int sec) {
		this.from = new TimeFrag(hrs, min, sec);

	}

	public void setTo(int hrs, int min, int sec) {
		this.to = new TimeFrag(hrs, min, sec);
	}

	public static TimeSpan parse(String timeSpanStr) {
        if (!CoreUtil.hasValue(timeSpanStr)) {
            throw new IllegalArgumentException("cant creat time span from empty or null String");
        }
        // Splitting on "-" must give exactly two times, e.g. "22:00:00-06:00:00".
        String[] array = timeSpanStr.split("-");

        if (array.length != 2) {
            throw new IllegalArgumentException("Malformed Timespan String");
        }

        return new TimeSpan(TimeFrag.parse(array[0]),TimeFrag.parse(array[1]));
	}

	public TimeFrag getTo() {
		return to;
	}

	/**
	 * Applies the same validation as parse(String).
	 */
	public TimeSpan(String span) {
        if (!CoreUtil.hasValue(span)) {
            throw new IllegalArgumentException("cant creat time span from empty or null String");
        }
        String[] array = span.split("-");

        if (array.length != 2) {
            throw new IllegalArgumentException("Malformed Timespan String");
        }

        this.from = TimeFrag.parse(array[0]);
        this.to = TimeFrag.parse(array[1]);

	}

    public TimeSpan(int fromHr, int fromMin, int fromSec, int toHr, int toMin, int toSec) {
		this.setFrom(fromHr, fromMin, fromSec);
		this.setTo(toHr, toMin, toSec);
	}

	/**Defines time span in which action should be executed
	 * @param from Initial time
	 * @param to - Final time*/
	public TimeSpan(TimeFrag from, TimeFrag to) {
		this.from = from;
		this.to = to;
	}

	/** Converts a time in format HH:mm:ss to the number HHmmss.<br/>
	 * For instance 12:30:00 will return 123000
	 * @param time Time string
	 * @return Time as number
	 */
	private int getTimeSpanAsNumber(String time) {
		// Because of the zero padding in TimeFrag.toString, the resulting numbers sort
		// chronologically.
		return Integer.parseInt(time.replaceAll(":", ""));
	}



	/**Whether the given time frag in or out of {@link TimeSpan}*/
	public boolean isWithinTimeSpan(TimeFrag tf) {
		boolean within = true;
		int timeInt = getTimeSpanAsNumber(tf.toString());

		int timeFrom = getTimeSpanAsNumber(from.toString());
		int timeTo = getTimeSpanAsNumber(to.toString());
		// Same-day span: the start is included and the end excluded. When from equals to, no time
		// is within.
		if (timeFrom <= timeTo) {
			if (timeInt >= timeFrom && timeInt < timeTo) {
				within = true;
			} else {
				within = false;
			}
		} else {
			// The span wraps past midnight. For 22:00:00-06:00:00, both 23:00:00 and 05:59:59 are
			// within, but 06:00:00 is not.
			if (timeInt >= timeFrom || timeInt < timeTo) {
				within = true;
			} else {
				within = false;
			}
		}
		return within;
	}

    public boolean isFullDay() {
        // Compared by text. Because the end is exclusive, 23:59:59 itself is outside even this
        // span.
        return "00:00:00-23:59:59".equals(this.toString());
    }

	/**String represebtattion 00:00:00-23:59:59*/
	@Override
	public String toString() {
		return from + "-" + to;
	}

	/** Returns the time in milliseconds from the given time-frag until the time span starts
	 * @param tf Current Time
	 * @return Elapses milliseconds
	 */
	public long getMilliSecondsToReachTimeSpan(TimeFrag tf) {
		long millis = 0;
		if (isWithinTimeSpan(tf)) // if within time span return immediately
			return 0;
		int deferantInSeconds;
		int totalSecondsInFrom = from.getHour() * 60 * 60 + from.getMinute() * 60 + from.getSecond(); // in seconds
		int totalSecondsInArg = tf.getHour() * 60 * 60 + tf.getMinute() * 60 + tf.getSecond(); // in seconds
		int secondsInDay = 24 * 60 * 60; // total seconds in day

		if (from.compareTo(tf) > 0) { // if start time is later than the given time
			deferantInSeconds = totalSecondsInFrom - totalSecondsInArg;
		} else {
			int deferantInSecondsStart = totalSecondsInFrom; // seconds from start of day to start time
			deferantInSeconds = secondsInDay - totalSecondsInArg; // given time left to end of day
			deferantInSeconds += deferantInSecondsStart;
		}

		millis = (long) deferantInSeconds * 1000;
		return millis;
	}

	/**
	 * Returns 0 outside the span. Otherwise it returns the time until the end. For span
	 * 22:55:10-04:00:10 at 23:10:59, that is (86400 - 83459) + 14410 = 17351 s.
	 */
	public long getMilliSecondsToExitTimeSpan(TimeFrag tf) {
		long millis = 0;
		if (!isWithinTimeSpan(tf)) // if not within time span return immediately
			return 0;
		int deferantInSeconds;
		int totalSecondsInTo = to.getHour() * 60 * 60 + to.getMinute() * 60 + to.getSecond(); // in seconds
		int totalSecondsInArg = tf.getHour() * 60 * 60 + tf.getMinute() * 60 + tf.getSecond(); // in seconds
		int secondsInDay = 24 * 60 * 60; // total seconds in day

		// If the end is not later today, it falls tomorrow, so the rest of today is added to the
		// end's offset.
		if (to.compareTo(tf) > 0) { // if end time is later than the given time
			deferantInSeconds = totalSecondsInTo - totalSecondsInArg;
		} else {
			int deferantInSecondsStart = totalSecondsInTo; // seconds from start of day to end time
			deferantInSeconds = secondsInDay - totalSecondsInArg; // given time left to end of day
			deferantInSeconds += deferantInSecondsStart;
		}

		millis = (long) deferantInSeconds * 1000;
		return millis;

	}

	/**
	 * Prints "4:49:11", which is 17351 s split into hours, minutes and seconds.
	 */
	public static void main(String[] args) {
		TimeSpan span = new TimeSpan("22:55:10-04:00:10");
		TimeFrag fragment = new TimeFrag(23, 10, 59);

		long l = span.getMilliSecondsToExitTimeSpan(fragment);
		int seconds = (int) l / 1000;
		int hours = seconds / (3600);
		int minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		String timeString = hours + ":" + minutes + ":" + seconds;
		System.out.print(timeString);

	}

}
