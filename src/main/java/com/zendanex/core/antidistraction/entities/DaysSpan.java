/*
 * Holds one int day value for blocking, which can be read and replaced through its getter and
 * setter.
 */
package com.zendanex.core.antidistraction.entities;

public class DaysSpan {

	// fields
	int blockingDay;

	// constructors
	public DaysSpan(int day) {
		this.blockingDay = day;
	}

	// public properies
	public int getBlockingDay() {
		return blockingDay;
	}

	public void setBlockingDay(int blockingDay) {
		this.blockingDay = blockingDay;
	}

}
