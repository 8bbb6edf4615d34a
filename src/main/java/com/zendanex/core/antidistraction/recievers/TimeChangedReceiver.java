/*
 * Broadcast receiver registered for time-change intents; its onReceive does nothing.
 */
package com.zendanex.core.antidistraction.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
