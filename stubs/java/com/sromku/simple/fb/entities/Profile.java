/*
 * Stand-in for the simple-fb wrapper's Profile, used because the wrapper (and the Facebook SDK
 * under it) cannot be had here.
 */
package com.sromku.simple.fb.entities;

import com.facebook.model.GraphObject;

/** The signed-in user's profile, read from its Graph object. */
public class Profile {
	private final GraphObject graphObject;

	public Profile(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public String getId() {
		return graphObject.getInnerJSONObject().optString("id", null);
	}

	public String getName() {
		return graphObject.getInnerJSONObject().optString("name", null);
	}

	/** Null unless the user has an e-mail address and granted the email permission. */
	public String getEmail() {
		return graphObject.getInnerJSONObject().optString("email", null);
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
