/*
 * Stand-in for the Facebook SDK's Session, used because the Facebook SDK cannot be had here. Only
 * the members the app and the other stand-ins call.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's token and granted permissions; closed while nobody is signed in. */
public class Session {
	private String accessToken;
	String userId;
	final List<String> permissions = new ArrayList<String>();

	/** Opens the session for a user who signed in and granted the given permissions. */
	public void open(String userId, String accessToken, List<String> permissions) {
		closeAndClearTokenInformation();
		this.userId = userId;
		this.accessToken = accessToken;
		this.permissions.addAll(permissions);
	}

	public boolean isOpened() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		userId = null;
		permissions.clear();
	}
}
