/*
 * Stand-in for the push service client's SendPushTagsCallBack, used because the push service and
 * its client library cannot be had here.
 */
package com.arellomobile.android.push;

import java.util.Map;

/** Told how sending tags went. */
public interface SendPushTagsCallBack {
	void taskStarted();

	void onSentTagsSuccess(Map<String, String> paramMap);

	void onSentTagsError(Exception paramException);
}
