package com.zendanex.core.antidistraction.entities;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**Defines a Clock time in time span.<br/> A Clock time in timespan is a fraction of the entire clock representation.<br/>For instance 12:15:00 is a timeframe<br/> In this class we use a 24 based instead of a 12 basedclock (no AM/PM) 
 * @see {@link TimeSpan}*/
public class TimeFrag implements Comparable<TimeFrag> {

	private int hour;
	private int minute;
	private int second;

	/**
	 * Every field stays within 0-23 or 0-59, because the constructor and setters all reject
	 * out-of-range values.
	 */
	public TimeFrag(int hour, int minute, int second) {
		if (minute < 0 || minute > 59) {
			throw new IllegalArgumentException("Illegal  Allowed minutes are 0-59");
		}
		if (hour < 0 || hour > 23) {
			throw new IllegalArgumentException("Illegal Allowed hours are 0-23");
		}

		if (second < 0 || second > 59) {
			throw new IllegalArgumentException("Illegal Allowed seconds are 0-59");
		}

		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		if (hour < 0 || hour > 23) {
			throw new IllegalArgumentException("Illegal startup time Allowed hours are 0-23");
		}
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	/** Set the minute part of time frame.
	 * @param minute
	 */
	public void setMinute(int minute) {
		if (minute < 0 || minute > 59) {
			throw new IllegalArgumentException("Illegal startup time Allowed minutes are 0-59");
		}
		this.minute = minute;
	}

	/**
	 * Expects "H:m:s". A non-numeric or missing part raises NumberFormatException or
	 * StringIndexOutOfBoundsException, which is rethrown as IllegalArgumentException. Range errors
	 * leave as IllegalArgumentException directly.
	 */
	public static TimeFrag parse(String timeFragmentStr) {
		int min;
		int hrs;

		int sec;
		try {
			min = TimeFrag.getMinutesInTime(timeFragmentStr);
			hrs = TimeFrag.getHoursInTime(timeFragmentStr);
			sec = TimeFrag.getSecondsInTime(timeFragmentStr);

			if (min < 0 || min > 59) {
				throw new IllegalArgumentException("Illegal startup time Allowed minutes are 0-59");
			}

			if (hrs < 0 || hrs > 23) {
				throw new IllegalArgumentException("Illegal startup time Allowed hours are 0-23");
			}

			if (sec < 0 || sec > 59) {
				throw new IllegalArgumentException("Illegal Allowed seconds are 0-59");
			}

		} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
			throw new IllegalArgumentException("Illegal startup time it must be nn:nn");
		}

		return new TimeFrag(hrs, min, sec);
	}

	public static TimeFrag parse(Date date) {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(date);

		// HOUR_OF_DAY is 0-23 in the calendar's default time zone, so the result is a local clock
		// time.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);

		return new TimeFrag(hour, minute, seconds);
	}

	@Override
	public String toString() {
		// Each part is zero-padded, e.g. 9:5:0 gives "09:05:00". TimeSpan relies on this fixed
		// width when it strips the colons.
		return String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":"
				+ String.format("%02d", second);
	}

	/** Gets time and extracts the minute part
	 * @param time Time (HH:mm:ss)
	 * @return Minute part of the time (for instance for 10:15:00 it returns 15)
	 */
	public static int getMinutesInTime(String time) {
		// The minute is the text between the first and last colon, e.g. "10:15:00" gives 15.
		return Integer.parseInt(time.substring(time.indexOf(":") + 1, time.lastIndexOf(":")));
	}

	/** Gets time and extracts the hour part
	 * @param time Time (HH:mm:ss)
	 * @return Hour part of the time (for instance for 10:15:00 it returns 10)
	 */
	public static int getHoursInTime(String time) {

		return Integer.parseInt(time.substring(0, time.indexOf(":")));
	}

	public static int getSecondsInTime(String time) {
		// The seconds are everything after the last colon.
		return Integer.parseInt(time.substring(time.lastIndexOf(":") + 1, time.length()));
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		if (second < 0 || second > 59) {
			throw new IllegalArgumentException("Illegal Allowed hours are 0-59");
		}
		this.second = second;
	}

	@Override
	public int compareTo(TimeFrag another) {
		// Each time becomes the integer HHmmss, e.g. 10:15:00 gives 101500 and 09:59:59 gives
		// 95959. The maximum is 235959, so the subtraction cannot overflow. The result is a
		// difference, not just -1, 0 or 1.
		StringBuilder instanceBuilder = new StringBuilder();
		StringBuilder anotherBuilder = new StringBuilder();

		instanceBuilder.append(String.format("%02d", this.hour))
				.append(String.format("%02d", this.minute))
				.append(String.format("%02d", this.second));

		anotherBuilder.append(String.format("%02d", another.getHour()))
				.append(String.format("%02d", another.getMinute()))
				.append(String.format("%02d", another.getSecond()));

		return Integer.parseInt(instanceBuilder.toString())
				- Integer.parseInt(anotherBuilder.toString());
	}

	/**
	 * Parts are not zero-padded and hours do not wrap at 24, e.g. 3725000 ms gives "1:2:5".
	 */
	public static String formatMilliToHMS(long milli) {
		long seconds = milli / 1000;
		long hours = seconds / (3600);
		long minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		String timeString = hours + ":" + minutes + ":" + seconds;
		return timeString;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TimeFrag)) {
			return false;
		}
		TimeFrag other = (TimeFrag) obj;
		// Equal only when hour, minute and second all match.
		if (this.hour != other.hour) {
			return false;
		}
		if (this.minute != other.minute) {
			return false;
		}
		if (this.second != other.second) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Equal times give the same seconds of the day.
		return (hour * 60 + minute) * 60 + second;
	}

}
