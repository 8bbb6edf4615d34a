/*
 * Carries anti-distraction events between parts of the app through LocalBroadcastManager, so the
 * intents stay inside the process. Senders call one of the static broadcast methods, which build
 * an intent with a fixed action string and put any payload under a fixed extra key. Receivers
 * subclass Listener, register it with listen, and get one abstract callback per action from
 * onReceive. The action and extra strings in the senders, in listen's filter and in onReceive must
 * match exactly, or an event is dropped without any error. unListen must be given the same
 * Listener object to stop delivery.
 */
package com.zendanex.core.antidistraction.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.zendanex.core.antidistraction.entities.Call;
import com.zendanex.core.antidistraction.entities.Message;
import com.zendanex.core.common.qlogger.Log;

import java.util.ArrayList;

public abstract class AntiDistractionEventsRadioStation {

	private static final String TAG = "AntiDistractionEventsRadioStation";
	/**
	 * Last snooze length sent through broadcastDriverSnoozedService; it starts at 0, keeps its
	 * last value and is handed to every internet-usage callback.
	 */
	private static long snoozeTime = 0;
	/**
	 * Listeners added by listen; unListen removes the first equal entry again.
	 */
	private static ArrayList<Listener> listenerrs = new ArrayList<Listener>();
	/**
	 * Registers the listener for the same thirteen actions that onReceive handles, so a new action
	 * needs an entry both here and there.
	 */
	public static void listen(Listener listener,Context context){
	
		IntentFilter intentFilter =new IntentFilter();
		intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallFinished");
		intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallBlocked");
		intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallStarted");
		intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.messageAllowed");
		intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.messageBlocked");
		intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.newGpsFixAvailable");
		intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusEnabled");
		intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusDisabled");
		intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.autoReplyMessageSent");
		intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.deviceLocked");
		intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.devcieUnlocked");
		intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.snooze");
		intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.internetUsage");
		// The receiver is local to this process, so intents sent with Context.sendBroadcast
		// instead of LocalBroadcastManager do not reach it.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				listener, intentFilter);
		listenerrs.add(listener);
		
	}
	
	public static void unListen(Listener listener,Context context){
		LocalBroadcastManager.getInstance(context).unregisterReceiver(listener);
		listenerrs.remove(listener);
	}
	
	/**
	 * Base receiver that turns action strings into typed callbacks. Each instance keeps its own
	 * last action and time, so duplicate filtering is per listener. LocalBroadcastManager delivers
	 * asynchronously on the main thread, so callbacks run there.
	 */
	public abstract static class Listener  extends BroadcastReceiver{
	
		/**
		 * Starts empty, so the first event a listener gets is never treated as a duplicate.
		 */
		private String lastGotEvent=  "";
		private long lastGotEventTimeStamp;

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Got Event = " + intent.getAction());
			// the same action arriving again within a second is treated as a duplicate and ignored
			if (!CoreUtil.isEmpty(lastGotEvent) && lastGotEvent
					.equalsIgnoreCase(intent.getAction()) && CoreUtil.getCurrentTimeStampInMillis()-lastGotEventTimeStamp<=1000) {
				// The timestamp is refreshed even when a duplicate is dropped, so the same action
				// every 800 ms is delivered once and then dropped: delivered at 0 ms, dropped at
				// 800 ms with the window moved to 800, dropped again at 1600 ms.
				lastGotEvent = intent.getAction();
				lastGotEventTimeStamp = CoreUtil
						.getCurrentTimeStampInMillis();
				Log.i(TAG, "Duplicate event happened = lastGotEvent");
			} else {
				lastGotEvent = intent.getAction();
				lastGotEventTimeStamp = CoreUtil
						.getCurrentTimeStampInMillis();
				// Actions are compared case-sensitively here, although the duplicate check above
				// ignores case.
				if (intent.getAction().equals(
						"com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallFinished")) {
					callFinished();
				} else if (intent.getAction().equals(
						"com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallStarted")) {
					// The Call is read under the same key that broadcastCallStarted and
					// broadcastCallBlocked use; if the intent lacks it, getParcelableExtra returns
					// null and the callback gets null.
					Call call = intent.getParcelableExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phoneCall");
					callStarted(call);
				} else if (intent.getAction()
						.equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallBlocked")) {
					Call call = intent.getParcelableExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phoneCall");
					callBlocked(call);
				} else if (intent.getAction().equals(
						"com.zendanex.antidistraction.AntiDistractionEventsRadioStation.messageAllowed")) {
					Message msg = intent.getParcelableExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.message");
					messageAllowed(msg);
				} else if (intent
						.getAction()
						.equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.messageBlocked")) {
					Message msg = intent
							.getParcelableExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.message");
					messageBlocked(msg);
				}else if (intent
						.getAction()
						.equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.autoReplyMessageSent")) {
					// This key must stay character-for-character equal to the number key in
					// broadcastAutoReplyMessageSent; a missing number or location reaches
					// autoReplySent as null.
					String number = intent.getStringExtra("com.zendanex.antidistraction.snoozeTime.AntiDistractionEventsRadioStation.number");
					Location location = intent
							.getParcelableExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.location");
					autoReplySent(location, number);
				}else if (intent
						.getAction()
						.equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.newGpsFixAvailable")) {
					Location location = intent
							.getParcelableExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.location");
					newLocationFixAvailable(location);
				}else if (intent
						.getAction()
						.equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusDisabled")) {
					gpsStatusDisabled();
				}else if (intent
						.getAction()
						.equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusEnabled")) {
					gpsStatusEnabled();
				}else if (intent
						.getAction()
						.equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.deviceLocked")) {
					deviceLocked();
				}else if (intent
						.getAction()
						.equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.devcieUnlocked")) {
					deviceUnLocked();
				}else if (intent
						.getAction()
						.equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.snooze")) {
					// A missing snoozeTime extra gives 0 milliseconds.
					long numberOfMillis = intent.getLongExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.snoozeTime", 0);
					userSnoozedTheApplication(numberOfMillis);
				}else if (intent
						.getAction()
						.equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.internetUsage")) {
					long usage = intent.getLongExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.internetUsageKB", 0);
					// Passes the static snoozeTime, not a value from the intent, so listeners see
					// the last length this process sent through broadcastDriverSnoozedService, or
					// 0 if none has been sent.
					userUsedInternet(usage,snoozeTime);
				}
				
			}
		}

		public abstract void callFinished();
		/**
		 * snoozeTimeInMillis comes from the shared static field and is the same for every
		 * listener.
		 */
		public abstract void userUsedInternet(long internetUsageInKB, long snoozeTimeInMillis);
		public abstract void userSnoozedTheApplication(long numberOfMillis);
		public abstract void deviceLocked();
		public abstract void deviceUnLocked();
		public abstract void autoReplySent(Location location, String number);
		public abstract void gpsStatusEnabled();
		public abstract void gpsStatusDisabled();
		public abstract void newLocationFixAvailable(Location location);
		public abstract void callStarted(Call call);
		public abstract void callBlocked(Call call);
		public abstract void messageAllowed(Message msg);
		public abstract void messageBlocked(Message msg);
	}

	/**
	 * Each sender logs, builds an intent with its action and any payload, and sends it;
	 * sendBroadcast returns at once and listeners run later on the main thread, so a caller cannot
	 * rely on the callback having run on return.
	 */
	public static void broadcastCallStarted(Context context,
			Call call) {
		Log.i(TAG,
				"Sending Broadcast Key=com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallStarted");
		Intent intent =new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallStarted");
		intent.putExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phoneCall", call);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void broadcastCallFinished(Context context) {
		Log.i(TAG,
				"Sending Broadcast Key=com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallFinished");
		Intent intent =new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallFinished");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void broadcastCallBlocked(Context context,
			Call call) {
		Log.i(TAG,
				"Sending Broadcast Key=com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallBlocked");
		Intent intent =new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallBlocked");
		intent.putExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phoneCall", call);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void broadcastMessageBlocked(Context context,
			Message message) {
		Log.i(TAG,
				"Sending Broadcast Key=com.zendanex.antidistraction.AntiDistractionEventsRadioStation.messageBlocked");
		Intent intent =new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.messageBlocked");
		intent.putExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.message", message);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void broadcastMessageAllowed(Context context,
			Message message) {
		Log.i(TAG,
				"Sending Broadcast Key=com.zendanex.antidistraction.AntiDistractionEventsRadioStation.messageAllowed");
		Intent intent =new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.messageAllowed");
		intent.putExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.message", message);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void broadcastNewLocationFixAvailable(Context context,Location location) {
		Log.i(TAG,
				"Sending Broadcast Key=com.zendanex.antidistraction.AntiDistractionEventsRadioStation.newGpsFixAvailable");
		Intent intent =new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.newGpsFixAvailable");
		intent.putExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.location", location);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void broadcastGPSStatusEnabled(Context context) {
		Log.i(TAG,
				"Sending Broadcast Key=com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusEnabled");
		Intent intent =new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusEnabled");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	public static void broadcastGPSStatusDisabled(Context context) {
		Log.i(TAG,
				"Sending Broadcast Key=com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusDisabled");
		Intent intent =new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusDisabled");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	public static void broadcastDriverSnoozedService(Context context, long snoozeTimeInMillis) {
		Log.i(TAG,
				"Sending Broadcast Key=com.zendanex.antidistraction.AntiDistractionEventsRadioStation.snooze");
		Intent intent =new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.snooze");
		intent.putExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.snoozeTime", snoozeTimeInMillis);
		// Stored before sending, so any internet-usage event delivered afterwards reports this
		// length, whether or not a listener handled the snooze itself.
		snoozeTime = snoozeTimeInMillis;
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	public static void broadcastDeviceLocked(Context context) {
		Log.i(TAG,
				"Sending Broadcast Key=com.zendanex.antidistraction.AntiDistractionEventsRadioStation.deviceLocked");
		Intent intent =new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.deviceLocked");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	/**
	 * This action string must match the one in listen's filter and in onReceive character for
	 * character.
	 */
	public static void broadcastDeviceUnLocked(Context context) {
		Log.i(TAG,
				"Sending Broadcast Key=com.zendanex.antidistraction.AntiDistractionEventsRadioStation.devcieUnlocked");
		Intent intent =new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.devcieUnlocked");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	/**
	 * amount travels as a long under the internetUsageKB extra, and onReceive reads it with a
	 * default of 0.
	 */
	public static void broadcastInternetUsage(Context context, long amount) {
		Log.i(TAG,
				"Sending Broadcast Key=com.zendanex.antidistraction.AntiDistractionEventsRadioStation.internetUsage");
		Intent intent =new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.internetUsage");
		intent.putExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.internetUsageKB", amount);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	/**
	 * Puts the location and the number under the keys onReceive reads for autoReplySent; unlike
	 * the other senders it writes no log line.
	 */
	public static void broadcastAutoReplyMessageSent(Context context,
			Location location, String number) {
		Intent intent =new Intent("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.autoReplyMessageSent");
		intent.putExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.location", location);
		intent.putExtra("com.zendanex.antidistraction.snoozeTime.AntiDistractionEventsRadioStation.number", number);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
