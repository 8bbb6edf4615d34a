/*
 * Stand-in for the push service client's BasePushMessageReceiver, used because the push service and
 * its client library cannot be had here.
 */
package com.arellomobile.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the broadcast of a push message; the message's JSON is the extra "pw_data_json_string". */
public abstract class BasePushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		onMessageReceive(intent);
	}

	protected abstract void onMessageReceive(Intent intent);
}
