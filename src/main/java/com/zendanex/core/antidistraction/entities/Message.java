/*
 * Same shape as Call but a distinct type, so receivers can tell a message from a call after
 * unparcelling.
 */
package com.zendanex.core.antidistraction.entities;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/** A text message, sent between the handlers and the listeners inside broadcasts */
public class Message extends Interruption {

	/**
	 * Parcelable requires this static CREATOR; it builds a Message through the parcel constructor,
	 * and newArray returns a typed array with null entries.
	 */
	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {

		@Override
		public Message createFromParcel(Parcel source) {
			return new Message(source);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	public Message(Parcel source) {
		super(source);
	}

	public Message(String phoneNumber, boolean superNumber, boolean snoozed, Direction direction, Location location) {
		super(phoneNumber, superNumber, snoozed, direction, location);
	}
}
