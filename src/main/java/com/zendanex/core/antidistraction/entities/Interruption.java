/*
 * Holds one interruption, made of a phone number, a direction, a location and two flags, and
 * writes it to an Android Parcel. Subclasses rebuild one from a Parcel through the Parcel
 * constructor. That constructor reads the fields in the same order writeToParcel writes them, so
 * the two must change together.
 */
package com.zendanex.core.antidistraction.entities;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class Interruption implements Parcelable {

	/**
	 * A Direction travels as its ordinal int, so reordering or inserting constants changes which
	 * value an already-written parcel decodes to.
	 */
	public static enum Direction implements Parcelable {
		incomming, outgoing;

		public static final Parcelable.Creator<Direction> CREATOR = new Parcelable.Creator<Direction>() {

			@Override
			public Direction createFromParcel(Parcel source) {
				// Any int outside 0 to values().length - 1 raises ArrayIndexOutOfBoundsException.
				return Direction.values()[source.readInt()];
			}

			@Override
			public Direction[] newArray(int size) {
				return new Direction[size];

			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(ordinal());
		}
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	private Direction direction;
	private String number;
	private Location location;
	private boolean superNumber;
	private boolean snoozed;

	protected Interruption() {
	}

	/**
	 * The read order is direction, number, superNumber byte, snoozed byte, then location; altering
	 * it without altering writeToParcel shifts every later read.
	 */
	public Interruption(Parcel source) {
		direction = source.readParcelable(Direction.class.getClassLoader());
		number = source.readString();
		// Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
		superNumber = source.readByte() == 0 ? false : true;
		snoozed = source.readByte() == 0 ? false : true;
		location = source.readParcelable(Location.class.getClassLoader());
	}

	public Interruption(String phoneNumber, boolean superNumber, boolean snoozed,
			Direction direction, Location location) {
		this.number = phoneNumber;
		this.direction = direction;
		this.superNumber = superNumber;
		this.snoozed = snoozed;
		this.location = location;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean isSuperNumber() {
		return superNumber;
	}

	public void setSuperNumber(boolean isSuperNumber) {
		this.superNumber = isSuperNumber;
	}

	public boolean isSnoozed() {
		return snoozed;
	}

	public void setSnoozed(boolean snoozed) {
		this.snoozed = snoozed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeParcelable(direction, flags);
		parcel.writeString(number);
		parcel.writeByte((byte) (superNumber ? 1 : 0));
		parcel.writeByte((byte) (snoozed ? 1 : 0));
		parcel.writeParcelable(location, flags);
	}

	@Override
	public String toString() {
		return "Interruption [direction=" + direction + ", number=" + number + ", location="
				+ location + ", superNumber=" + superNumber + ", snoozed=" + snoozed + "]";
	}

}
