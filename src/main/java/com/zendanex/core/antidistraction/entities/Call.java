/*
 * Adds no state to Interruption. CREATOR rebuilds a Call by passing the parcel to Interruption's
 * parcel constructor, so the received object keeps its Call type.
 */
package com.zendanex.core.antidistraction.entities;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/** A phone call, sent between the handlers and the listeners inside broadcasts */
public class Call extends Interruption {

	/**
	 * Parcelable requires a public static field named CREATOR; newArray returns a typed array of
	 * the given size with null entries.
	 */
	public static final Parcelable.Creator<Call> CREATOR = new Parcelable.Creator<Call>() {

		@Override
		public Call createFromParcel(Parcel source) {
			return new Call(source);
		}

		@Override
		public Call[] newArray(int size) {
			return new Call[size];
		}
	};

	public Call(Parcel source) {
		super(source);
	}

	public Call(String phoneNumber, boolean superNumber, boolean snoozed, Direction direction, Location location) {
		super(phoneNumber, superNumber, snoozed, direction, location);
	}
}
