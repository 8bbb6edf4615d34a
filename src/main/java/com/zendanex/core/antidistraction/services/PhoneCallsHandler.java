/*
 * Turns call-state changes into lock decisions through a small state machine driven by the
 * telephony callback. Each change first checks whether the service runs above the lock speed.
 * RINGING and OFFHOOK may start a tracked call, and IDLE ends it and clears both flags. The two
 * flags carry state between callbacks, so an answered incoming call is not taken for an outgoing
 * one.
 */
package com.zendanex.core.antidistraction.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zendanex.core.antidistraction.entities.Call;
import com.zendanex.core.antidistraction.entities.CoreBlockedEvent;
import com.zendanex.core.antidistraction.entities.Interruption;
import com.zendanex.core.antidistraction.util.AntiDistractionEventsRadioStation;

/**
 * Watches the call state while MainService runs. While driving and not snoozed, a caller that is
 * neither a super nor the emergency number is blocked: the call stays silenced, is stored as a
 * missed call, answered by the auto-reply SMS when enabled and announced. A super caller, or a
 * call placed while driving, sends callInProgress so MainService lifts the lock, and callFinished
 * once the phone is idle again.
 */
public class PhoneCallsHandler extends InterruptionsHandler {

	private PhoneStateListener phoneStateListener;
	/**
	 * Set by RINGING and cleared only by IDLE; an OFFHOOK seen while it is set is an answered
	 * incoming call, not an outgoing one.
	 */
	private boolean ringing;
	/**
	 * True from callStarted to the next IDLE; it keeps a second OFFHOOK from starting the call
	 * twice and decides whether callFinished is sent.
	 */
	private boolean callInProgress;

	public PhoneCallsHandler(Context context) {
		super(context);
	}

	@Override
	protected void startMonitor() {
		super.startMonitor();
		// The null check keeps a second start from registering a second listener.
		if (phoneStateListener == null) {
			phoneStateListener = new CallStateListener();
			getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	@Override
	protected void stopMonitor() {
		super.stopMonitor();
		if (phoneStateListener != null) {
			// LISTEN_NONE unregisters the listener; clearing the field lets a later start register
			// again.
			getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}
	}

	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private void callStarted(String number, Interruption.Direction direction) {
		callInProgress = true;
		// The local broadcast goes out before the event broadcast, and the call records whether it
		// came while snoozed.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.zendanex.antidistraction.callInProgress"));
		AntiDistractionEventsRadioStation.broadcastCallStarted(context, new Call(number, isSuperNumber(number),
				snoozedMode == SnoozedMode.snoozed, direction, latestKnownLocation));
	}

	/**
	 * The state is read when a call comes, so these hooks have nothing to do.
	 */
	@Override
	protected void notifyLatestKnownLocationChanged() {
	}

	@Override
	protected void notifySnoozeModeCanged() {
	}

	class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Evaluated once per state change, so a speed change during a call matters only at the
			// next transition.
			boolean driving = isServiceRunningAndSpeedAboveMinimumLockingLimit();
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				ringing = true;
				// A caller that is not super while snoozed, or any caller when not driving, falls
				// through both branches and rings as usual.
				if (driving && isSuperNumber(incomingNumber)) {
					callStarted(incomingNumber, Interruption.Direction.incomming);
				} else if (driving && snoozedMode == SnoozedMode.normal) {
					addNewBlockedEvent(incomingNumber, "__miss_call__", CoreBlockedEvent.BlockedEventType.CALL);
					SMSHandler.sendAutoReply(context, incomingNumber, latestKnownLocation);
					AntiDistractionEventsRadioStation.broadcastCallBlocked(context, new Call(incomingNumber, false, false,
							Interruption.Direction.incomming, latestKnownLocation));
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				// off hook without ringing first: a call placed while driving (the lock screen's)
				if (driving && !ringing && !callInProgress) {
					callStarted(incomingNumber, Interruption.Direction.outgoing);
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (callInProgress) {
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.zendanex.antidistraction.callFinished"));
					AntiDistractionEventsRadioStation.broadcastCallFinished(context);
				}
				ringing = callInProgress = false;
			}
		}
	}
}
