/*
 * Stand-in for the push service client's PushManager, used because the push service and its client
 * library cannot be had here. Registration and tags are answered in process; the messages a run or
 * test sends with sendMessage are delivered as the broadcast the real client sends.
 */
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Registers the device for push messages and stores its tags. */
public class PushManager {
	private static PushManager instance;
	private static volatile String pushToken;
	private static final Map<String, String> tags = new HashMap<String, String>();

	private final Context context;

	private PushManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushManager(context);
		}
		return instance;
	}

	/** Counts an app open with the service's statistics, which are not kept here. */
	public void onStartup(Context context) {
	}

	/** Registers the device and broadcasts the token as REGISTER_EVENT on ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION". */
	public void registerForPushNotifications() {
		if (pushToken == null) {
			// The token is a random UUID made in process, where the real client gets it from the
			// push service.
			pushToken = UUID.randomUUID().toString();
		}
		Intent intent = new Intent(context.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
		intent.putExtra("REGISTER_EVENT", pushToken);
		context.sendBroadcast(intent);
	}

	/** Stores the tags of a registered device and tells the callback the stored values; fails if not registered. */
	public static void sendTags(Context context, Map<String, Object> tags, SendPushTagsCallBack callBack) {
		// The callback runs on the caller's thread before this returns; the real client sends the
		// tags to the server first.
		callBack.taskStarted();
		if (pushToken == null) {
			callBack.onSentTagsError(new IllegalStateException("Device is not registered for push"));
			return;
		}
		Map<String, String> sent = new HashMap<String, String>();
		for (Map.Entry<String, Object> tag : tags.entrySet()) {
			sent.put(tag.getKey(), String.valueOf(tag.getValue()));
		}
		synchronized (PushManager.tags) {
			PushManager.tags.putAll(sent);
		}
		callBack.onSentTagsSuccess(sent);
	}

	/** Run/test hook: delivers a push message (its JSON) as the ".action.PUSH_MESSAGE_RECEIVE" broadcast. */
	public static void sendMessage(Context context, String json) {
		Intent intent = new Intent(context.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		intent.putExtra("pw_data_json_string", json);
		context.sendBroadcast(intent);
	}

	/** Run/test hook: the tags stored so far. */
	public static Map<String, String> getTags() {
		synchronized (tags) {
			return new HashMap<String, String>(tags);
		}
	}

	/** Run/test hook: forgets the registration and the tags. */
	public static void reset() {
		pushToken = null;
		synchronized (tags) {
			tags.clear();
		}
	}
}
