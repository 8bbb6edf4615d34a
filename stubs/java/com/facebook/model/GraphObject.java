/*
 * Stand-in for the Facebook SDK's GraphObject, used because the Facebook SDK cannot be had here.
 */
package com.facebook.model;

import org.json.JSONObject;

/** A Graph API object, held as its JSON. */
public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
