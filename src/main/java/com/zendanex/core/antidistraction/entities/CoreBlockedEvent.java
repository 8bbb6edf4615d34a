/*
 * Plain holder of one blocked event, built with a context and then filled through setters. Until
 * they are set, id and milliSeconds stay 0, the flags stay false, and the strings and type stay
 * null.
 */
package com.zendanex.core.antidistraction.entities;

import android.content.Context;

/**
 * A call or message blocked while driving, as stored by CoreBlockedEventsDAO.
 */
public class CoreBlockedEvent {

	public static enum BlockedEventType {
		CALL, MESSAGE
	}

	/**
	 * Only stored and returned; no method here uses it.
	 */
	private Context context;
	private long id;
	private String name;
	private String phoneNumber;
	private long milliSeconds;
	private boolean seen;
	/**
	 * Separate from seen; setting one never changes the other.
	 */
	private boolean detailsSeen;
	private String extraInfo;
	private BlockedEventType type;

	public CoreBlockedEvent(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public long getMilliSeconds() {
		return milliSeconds;
	}

	public void setMilliSeconds(long milliSeconds) {
		this.milliSeconds = milliSeconds;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public boolean isDetailsSeen() {
		return detailsSeen;
	}

	public void setDetailsSeen(boolean detailsSeen) {
		this.detailsSeen = detailsSeen;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public BlockedEventType getType() {
		return type;
	}

	public void setType(BlockedEventType type) {
		this.type = type;
	}
}
