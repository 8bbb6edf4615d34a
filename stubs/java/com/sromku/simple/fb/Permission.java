/*
 * Stand-in for the simple-fb wrapper's Permission, used because the wrapper (and the Facebook SDK
 * under it) cannot be had here. Only the members the app names.
 */
package com.sromku.simple.fb;

/** A permission the app asks for at login; its value is the name the Graph API gives it. */
public enum Permission {
	PUBLIC_PROFILE("public_profile"), EMAIL("email");

	/** Kind of permission the user declined at login. */
	public enum Type {
		READ, PUBLISH
	}

	private final String value;

	Permission(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
