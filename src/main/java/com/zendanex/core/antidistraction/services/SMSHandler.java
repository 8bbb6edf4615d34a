/*
 * Sorts each incoming SMS while the service runs above the lock speed and routes it to an allowed
 * or a blocked event. startMonitor registers the receiver once and stopMonitor unregisters it, so
 * the two calls come in pairs. The static sendAutoReply is shared with PhoneCallsHandler, which
 * answers blocked callers the same way.
 */
package com.zendanex.core.antidistraction.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.zendanex.core.antidistraction.entities.CoreBlockedEvent;
import com.zendanex.core.antidistraction.entities.Interruption;
import com.zendanex.core.antidistraction.entities.Message;
import com.zendanex.core.antidistraction.util.AntiDistractionEventsRadioStation;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;
import com.zendanex.core.antidistraction.util.CoreUtil;

/**
 * Watches incoming SMS while MainService runs (a receiver registered here, not in the manifest).
 * While driving, a message from a super number, or any while snoozed, is announced as allowed;
 * any other is stored with its body, answered by the auto-reply SMS when enabled and announced as
 * blocked.
 */
public class SMSHandler extends InterruptionsHandler {

	private BroadcastReceiver smsReceiver;

	public SMSHandler(Context context) {
		super(context);
	}

	@Override
	protected void startMonitor() {
		super.startMonitor();
		// The null check keeps a second start from registering a second receiver, which would
		// handle each SMS twice.
		if (smsReceiver == null) {
			smsReceiver = new SmsReceiver();
			context.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		}
	}

	@Override
	protected void stopMonitor() {
		super.stopMonitor();
		if (smsReceiver != null) {
			// Unregistering an unknown receiver throws, so only the one registered here is
			// removed, and the field is cleared for the next start.
			context.unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
	}

	/**
	 * Sends the stored auto-reply message to the number when auto-reply is enabled; a hidden
	 * number gets none.
	 */
	static void sendAutoReply(Context context, String number, Location location) {
		if (CoreAntiDistractionPreferences.getAutoMessageResponseEnabled(context) && CoreUtil.hasValue(number)) {
			String text = CoreAntiDistractionPreferences.getAutoMessageResponse(context);
			SmsManager smsManager = SmsManager.getDefault();
			// a reply longer than one SMS goes out in parts
			if (SmsMessage.calculateLength(text, false)[0] > 1) {
				// Index 0 of calculateLength is the number of SMS the text needs: a 160-character
				// plain GSM text fits in one, 161 needs two and is divided; no sent or delivery
				// intents are passed, so the outcome is never reported back.
				smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(text), null, null);
			} else {
				smsManager.sendTextMessage(number, null, text, null, null);
			}
			// Sent once the text is handed to SmsManager, not on a confirmed delivery.
			AntiDistractionEventsRadioStation.broadcastAutoReplyMessageSent(context, location, number);
		}
	}

	@Override
	protected void notifyLatestKnownLocationChanged() {
	}

	@Override
	protected void notifySnoozeModeCanged() {
	}

	class SmsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			// When the service is not driving, the handler returns early and does nothing with the
			// message.
			if (parts == null || parts.length == 0 || !isServiceRunningAndSpeedAboveMinimumLockingLimit()) {
				return;
			}
			// the parts of a long message arrive together
			String number = parts[0].getOriginatingAddress();
			StringBuilder body = new StringBuilder();
			// Parts are joined in order, so parts "Hel" and "lo" store the body "Hello"; the
			// sender comes from the first part only.
			for (SmsMessage part : parts) {
				body.append(part.getMessageBody());
			}
			boolean superNumber = isSuperNumber(number);
			Message message = new Message(number, superNumber, snoozedMode == SnoozedMode.snoozed,
					Interruption.Direction.incomming, latestKnownLocation);
			if (superNumber || message.isSnoozed()) {
				AntiDistractionEventsRadioStation.broadcastMessageAllowed(context, message);
			} else {
				addNewBlockedEvent(number, body.toString(), CoreBlockedEvent.BlockedEventType.MESSAGE);
				sendAutoReply(context, number, latestKnownLocation);
				AntiDistractionEventsRadioStation.broadcastMessageBlocked(context, message);
			}
		}
	}
}
