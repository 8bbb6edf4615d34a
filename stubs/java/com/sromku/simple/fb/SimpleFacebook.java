/*
 * Stand-in for the simple-fb wrapper's SimpleFacebook, used because the wrapper (and the Facebook
 * SDK under it) cannot be had here. Only the members the app calls.
 */
package com.sromku.simple.fb;

/** Entry point of the sign-in wrapper. */
public class SimpleFacebook {
	private static SimpleFacebookConfiguration configuration;

	/** Sets the app id and permissions every later login uses. */
	public static void setConfiguration(SimpleFacebookConfiguration configuration) {
		SimpleFacebook.configuration = configuration;
	}
}
