/*
 * Stand-in for the Facebook SDK's Response, used because the Facebook SDK cannot be had here.
 */
package com.facebook;

import com.facebook.model.GraphObject;

/** Answer to a Graph request: a graph object on success, an error otherwise. */
public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
