/*
 * Stand-in for the Facebook SDK's Request, used because the Facebook SDK (and its Graph API
 * server) cannot be had here. It answers the one Graph call the app makes: DELETE
 * /{user-id}/permissions, which revokes every permission the signed-in user granted.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

import java.util.Collections;

/** A Graph API request made with the session's token. */
public class Request {

	/** Told the response of a request. */
	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final HttpMethod method;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.method = method;
		this.callback = callback;
	}

	/** Answers the request, then tells the callback on the main thread (posted, as the real call returns first). */
	public void executeAsync() {
		final Response response = execute();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError(190, "No open session"));
		}
		if (method == HttpMethod.DELETE && ("/" + session.userId + "/permissions").equals(graphPath)) {
			session.permissions.clear();
			return new Response(new GraphObject(new JSONObject(Collections.singletonMap("success", true))), null);
		}
		// Any other request fails here with code 100, where the real SDK would send it to the
		// Graph API.
		return new Response(null, new FacebookRequestError(100, "Unsupported request " + method + " " + graphPath));
	}
}
