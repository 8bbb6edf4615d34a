/*
 * Shows nine saved usage statistics from AntiDistractionPreferences as text and lets the user zero
 * them or email them. onCreate wires both buttons to onClick and calls loadUI. Each load method
 * reads one value, formats it, sets its TextView and keeps the text in a field. doSendEmail builds
 * its body from those fields, so it always matches the last load. Reset writes zeros through the
 * preferences and then loads again, so the screen and the fields agree.
 */
package com.zendanex.antidistraction.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseFragmentActivity;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.UIUtil;

public class StatisticsActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * These fields hold the last formatted text of each statistic. Each is written by its load
	 * method and read by doSendEmail, and is null until loadUI has run.
	 */
	String timeSpentWhileLockedStr;
	String distanceDoneStr;

	String numberOfExitsStr;
	String topSpeedStr;

	String messagesBlockedStr;
	String callsBlockedStr;
	String timeSpentTalkingToSuper;

	String numberOfSuperCallsStr;
	String numberOfAutoRepliesStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_statistics_new);
		Button resetBtn = (Button)findViewById(R.id.reset);
		resetBtn.setOnClickListener(this);

		Button sendEmailBtn = (Button)findViewById(R.id.sendEmail);
		sendEmailBtn.setOnClickListener(this);

		loadUI();
	}

	/**
	 * Each loader finds its own view and value, so this order sets only the order of work; no
	 * loader depends on another.
	 */
	private void loadUI() {
		loadTimeElapsedWhileLocked();
		loadDistanceDoneWhileLocked();
		loadNumberOfExits();
		loadTopSpeed();
		loadMessagesBlocked();
		loadCallsBlocked();
		loadTimeSpentTalkingToSupers();
		loadNumberOfSuperCalls();
		loadNumberOfAutoReplies();
	}

	// Reset all statistics
	private void doReset() {
		// Every value shown by loadUI is set back to zero here, one setter each. A new statistic
		// therefore needs both a load method and a line here.
		AntiDistractionPreferences.setNumberOfAutoReplies(0, this);
		AntiDistractionPreferences.setNumberOfBlockedCalls(0, this);
		AntiDistractionPreferences.setNumberOfBlockedMessages(0, this);
		AntiDistractionPreferences.setNumberOfForceExits(0, this);
		AntiDistractionPreferences.setNumberOfSuperCalls(0, this);
		AntiDistractionPreferences.setTimeSpentInTalkingToSuperInMillis(0L, this);
		AntiDistractionPreferences.setDistanceInMetersWhileLocked(0L, this);
		AntiDistractionPreferences.setTopSpeedInMeterPerSecond(0, this);
		AntiDistractionPreferences.setTotalTimeInMillisWhileLocked(0L, this);

		Toast.makeText(this,
				getResources().getString(R.string.data_reset_successfully),
				Toast.LENGTH_SHORT).show();
	}

	private void loadNumberOfAutoReplies() {
		TextView numberOfAutoReplies = (TextView) findViewById(R.id.autoRepliesTxt);
		int autoReplies = AntiDistractionPreferences
				.getNumberOfAutoReplies(this);
		numberOfAutoRepliesStr = String.valueOf(autoReplies);
		numberOfAutoReplies.setText(numberOfAutoRepliesStr);
	}

	private void loadNumberOfSuperCalls() {
		TextView totalSuperCalls = (TextView) findViewById(R.id.totalSuperCallsTxt);
		int totalSupercalls = AntiDistractionPreferences
				.getNumberOfSuperCalls(this);
		numberOfSuperCallsStr = String.valueOf(totalSupercalls);
		totalSuperCalls.setText(numberOfSuperCallsStr);
	}

	private void loadTimeSpentTalkingToSupers() {
		TextView timeSpentOnPhoneCalls = (TextView) findViewById(R.id.timeSpentTalkingToSupers);
		long timespentTalkingToSuperMillis = AntiDistractionPreferences
				.getTimeSpentInTalkingToSuperInMillis(this);
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		// A value of zero or less shows 0 for each part. For example, 3,725,000 ms gives 3725 s,
		// so hours 1, remainder 125, minutes 2 and seconds 5.
		if (timespentTalkingToSuperMillis > 0) {
			long totalSeconds = timespentTalkingToSuperMillis / 1000;
			// The cast applies to totalSeconds before the division, so a value beyond the int
			// range is cut down to an int first.
			hours = (int) totalSeconds / 3600;
			int remainder = (int) (totalSeconds % 3600);
			minutes = remainder / 60;
			remainder = remainder - minutes * 60;
			seconds = remainder;
		}

		// The result is hours, the h label, a colon, minutes, the m label, a colon, seconds and
		// the s label, for example 1, 2 and 5 between the localized labels.
		String hourString = getString(R.string.h) + " : ";
		String minString = getString(R.string.m) + " : ";
		timeSpentTalkingToSuper = hours + hourString + minutes + minString
				+ seconds + getString(R.string.s);
		timeSpentOnPhoneCalls.setText(timeSpentTalkingToSuper);
	}

	private void loadCallsBlocked() {
		TextView callsBlocked = (TextView) findViewById(R.id.phoneCallsBlockedTxt);
		int nbOfCallsBlocked = AntiDistractionPreferences
				.getNumberOfBlockedCalls(this);
		callsBlockedStr = String.valueOf(nbOfCallsBlocked);
		callsBlocked.setText(callsBlockedStr);
	}

	private void loadMessagesBlocked() {
		TextView messageBlocked = (TextView) findViewById(R.id.totalMessagesBlocked);
		int nbOfMessageBlocked = AntiDistractionPreferences
				.getNumberOfBlockedMessages(this);
		messagesBlockedStr = String.valueOf(nbOfMessageBlocked);
		messageBlocked.setText(messagesBlockedStr);
	}

	private void loadTopSpeed() {
		TextView topSpeed = (TextView) findViewById(R.id.topSpeedTxt);
		// The converted speed is cast to int, which drops the fraction (37.9 becomes 37) before
		// the unit text is added.
		topSpeedStr = (int) UIUtil.getSpeedKiloPerHour(AntiDistractionPreferences
				.getTopSpeedInMeterPerSecond(this))
				+ getString(R.string.km_over_h);
		topSpeed.setText(topSpeedStr);
	}

	private void loadNumberOfExits() {
		TextView nbOfAntiDistractionExits = (TextView) findViewById(R.id.numberOfExitsTxt);
		// The count is joined to the localized times label with no space between them.
		numberOfExitsStr = AntiDistractionPreferences
				.getNumberOfForceExits(this) + getString(R.string.times);
		nbOfAntiDistractionExits.setText(numberOfExitsStr);
	}

	private void loadDistanceDoneWhileLocked() {
		TextView distanceDoneWhileLocked = (TextView) findViewById(R.id.distanceDoneWhileLockedTxt);
		long distanceDoneWhileLockedInMeters = AntiDistractionPreferences
				.getDistanceInMetersWhileLocked(this);
		// Dividing as a double makes 1500 m show as 1.5. String.valueOf prints 0 m as 0.0 and
		// whole kilometres with a trailing .0.
		double meterToKM = (double) distanceDoneWhileLockedInMeters / 1000;
		distanceDoneStr = String.valueOf(meterToKM) + " " + getString(R.string.km);
		distanceDoneWhileLocked.setText(distanceDoneStr);
	}

	private void loadTimeElapsedWhileLocked() {
		TextView timeElapsedWhileLocked = (TextView) findViewById(R.id.timeElapsedWhileLockedTxt);
		long timeElapsedWhileLockedInMillis = AntiDistractionPreferences
				.getTotalTimeInMillisWhileLocked(this);
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		// Uses the same split as loadTimeSpentTalkingToSupers; for example, 7,200,000 ms shows 2,
		// 0 and 0.
		if (timeElapsedWhileLockedInMillis > 0) {
			long totalSeconds = timeElapsedWhileLockedInMillis / 1000;
			hours = (int) totalSeconds / 3600;
			int remainder = (int) (totalSeconds % 3600);
			minutes = remainder / 60;
			remainder = remainder - minutes * 60;
			seconds = remainder;
		}
		String hourString = getString(R.string.h)+ " : ";
		String minString = getString(R.string.m)+ " : ";
		timeSpentWhileLockedStr = hours + hourString + minutes + minString
				+ seconds + getString(R.string.s);
		timeElapsedWhileLocked.setText(timeSpentWhileLockedStr);
	}

	@Override
	public void onClick(View v) {
		// Reset writes zeros first and then reloads, so the fields the email uses hold the zeroed
		// text.
		if (v.getId() == R.id.reset) {
			doReset();
			loadUI();
			UIUtil.showShortTimeToast(this,
					getString(R.string.data_reset_successfully));
		} else if (v.getId() == R.id.sendEmail) {
			doSendEmail();
		}

	}

	private void doSendEmail() {
		
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			//Set subject
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.statistics_email_title));
			// The nine values fill the placeholders of statistics_email_body in this order, so the
			// resource's placeholders must follow the same order.
			String emailText = String.format(getString(R.string.statistics_email_body), 
					timeSpentWhileLockedStr, 
					distanceDoneStr, 
					numberOfExitsStr, 
					topSpeedStr, 
					messagesBlockedStr, 
					callsBlockedStr, 
					timeSpentTalkingToSuper, 
					numberOfSuperCallsStr, 
					numberOfAutoRepliesStr);
			//set email text
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
			// The message/rfc822 type narrows the chooser to apps that handle email messages.
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
			
		} catch (Exception e) {
			// Any exception while building or starting the chooser is only logged, and the screen
			// stays as it is.
			Log.e("Statistics","Unable to sent email "+e);
		}
		
	}

}
