package com.zendanex.antidistraction.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.UIUtil;
import com.zendanex.core.util.SHA1Util;

/**
 * WizardScreen1Aactivity class shows the speed view at the first wizard screen
 * and allows the user to set his speed gauge.
 * 
 * 
 */
public class WizardScreen1Activity extends WizardMainActivity implements
		View.OnTouchListener, View.OnClickListener {

	ImageView speedNeedle;

	Button previousButton;
	Button nextButton;
	Button skipWizardButton;

	Dialog passowordDialoge;
	Dialog disclaimerDialoge;

	// dialog to show notification for first time use.
	Dialog singleTimeNotificationDialog;

	Dialog qatarOnlyDialoge;

	/**
	 * newAngle keeps the needle's last rotation between taps and becomes currentAngle, the start
	 * of the next animation.
	 */
	double newAngle, currentAngle = 0.0, theta;

	int centerX, centerY;

	RelativeLayout speedValues;

	// Stores the values of the gauge needle on the speed dial
	String[] speedsValues;

	/**
	 * This is a screen position, so it is read again in onPostCreate, onPostResume and on gaining
	 * focus, once layout has placed the needle.
	 */
	int[] originalNeedleCoord = new int[2];
	int[] newCoordinates;

	// Points to the index of the the selected speed
	int selectedSpeedIndex = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wizard_1);
		initializeViews();

		// If user first use then check if user accept the terms
		if (AntiDistractionPreferences.isUserAcceptedTerms(this)) {
			showPasswordDialogeIfNeeded();
		} else {
			showTermsAndConditionsDialog();
		}

	}

	private void initializeViews() {
		// initialize the string array containing the speed values
		speedsValues = getResources().getStringArray(R.array.speedValues);

		// initialize the speedNeedle imageView which represents the speed gauge
		// image.
		speedNeedle = (ImageView) findViewById(R.id.speedNeedle);

		// initialize the speedValue RelativeLayout which represents the gauge
		// values.
		speedValues = (RelativeLayout) findViewById(R.id.speedValues);
		speedValues.setOnTouchListener(this);

		// sets the default speed value
		AntiDistractionPreferences.setMinimumSpeed(Integer
				.parseInt(speedsValues[selectedSpeedIndex]), this);

		// initialize the previous button.
		previousButton = (Button) findViewById(R.id.prevButton);
		previousButton.setOnClickListener(this);

		// initialize the next button.
		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);

		skipWizardButton = (Button) findViewById(R.id.skipWizardBtn);
		skipWizardButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == previousButton.getId()) {
			// empty because no previous screen for this screen
		} else if (v.getId() == nextButton.getId()) {
			// Moving to another wizard screen
			Intent startIntent = new Intent(WizardScreen1Activity.this,
					WizardCharacterSelectionActivity.class);
			// Always false here because this screen starts the first-run wizard, not the settings
			// flow.
			startIntent.putExtra("settingRegistration", false);
			startActivity(startIntent);
		} else if (v.getId() == skipWizardButton.getId()) {
			skipWizard();
		}

		// handles the different type of dialog (prompt, question , error) that
		// might be inflated.

		if (passowordDialoge != null && passowordDialoge.isShowing()) {
			if (v.getId() == passowordDialoge.findViewById(R.id.dlgAccept)
					.getId()) {
				EditText prombtDlgText = (EditText) passowordDialoge
						.findViewById(R.id.dlgText);
				String enterdPassword = prombtDlgText.getText().toString()
						.trim();
				String storedPassord = AntiDistractionPreferences
						.getPassword(this);
				// The trimmed input must match the stored password exactly. A mismatch keeps the
				// dialog open with an error, and Cancel closes the screen.
				if (storedPassord.equals(SHA1Util.stringToSHA1(enterdPassword))) {
					passowordDialoge.dismiss();

				} else {
					TextView error = (TextView) passowordDialoge
							.findViewById(R.id.dlgError);
					error.setText(getString(R.string.wrong_password_error_msg));
				}
			} else if (v.getId() == passowordDialoge.findViewById(R.id.dlgCancel)
					.getId()) {
				finish();
			}
		} else if (disclaimerDialoge != null && disclaimerDialoge.isShowing()) {

			if (v.getId() == disclaimerDialoge.findViewById(R.id.dlgAccept)
					.getId()) {
				disclaimerDialoge.dismiss();
				// set value to preferences that the user approved the
				// disclaimer
				AntiDistractionPreferences.setUserAcceptedTerms(true, this);
				
				singleTimeNotificationDialog = UIUtil.creatAlertDialog(this,
						getString(R.string.single_time_notification_title),
						getString(R.string.single_time_notification_body),
						false, this, null);
				singleTimeNotificationDialog.show();

				// Enable service automatically
				AntiDistractionPreferences.setEnabledService(true, this);

			} else if (v.getId() == disclaimerDialoge.findViewById(
					R.id.dlgCancel).getId()) {
				finish();
			}
		} else if (qatarOnlyDialoge != null && qatarOnlyDialoge.isShowing()) {
			if (v.getId() == qatarOnlyDialoge.findViewById(R.id.dlgAccept)
					.getId()) {
				qatarOnlyDialoge.dismiss();
			} else {
				if (v.getId() == disclaimerDialoge.findViewById(R.id.dlgCancel)
						.getId()) {
					finish();
				}
			}
		} else if (singleTimeNotificationDialog != null
				&& singleTimeNotificationDialog.isShowing()) {
			singleTimeNotificationDialog.dismiss();

			showQatarOnlyDialog();

		}

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_DOWN is handled, so the needle jumps to a tapped position instead of
		// following a drag.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// getting the coordinates of the not moving center of the dial
			int[] centerCoordinates = new int[2];
			speedValues.getLocationOnScreen(centerCoordinates);

			newCoordinates = new int[2];

			// Calculating the angle to rotate speed gauge.
			theta = getAngleBetweenVectors(originalNeedleCoord,
					originalNeedleCoord);
			currentAngle = newAngle;
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			newCoordinates = new int[] { x, y };

			// The result is 0 to 90 degrees from the vertical, because both offsets are absolute.
			// For example, dx=50 and dy=50 gives 45.
			newAngle = getAngleBetweenVectors(newCoordinates,
					originalNeedleCoord);

			System.out.println("Original Coordinates : "
					+ originalNeedleCoord[0] + " - "
					+ originalNeedleCoord[1]);
			System.out.println("Center Coordinates : " + centerCoordinates[0]
					+ " - " + centerCoordinates[1]);
			System.out.println("New Coordinates : " + newCoordinates[0] + " - "
					+ newCoordinates[1]);
			System.out.println("From Angle : " + currentAngle + "To Angle : "
					+ newAngle + " Where theta = " + theta);

			// calculating the rotation angle if the user
			// 1. decreasing/increasing values
			// 2. touching outside the max or min accepted rotation angle
			// 3. touching exactly the max or min accepted rotation angle.
			if (Math.abs(newAngle) <= Math.abs(theta)
					|| newCoordinates[0] < originalNeedleCoord[0]) {
				// Touches left of the needle are mirrored to a negative angle and shifted by -55,
				// so 45 becomes -100. On the right, 45 becomes 15 and 10 becomes -30.
				newAngle = -1.0 * newAngle - 55;
			} else if (newCoordinates[0] >= originalNeedleCoord[0]
					&& newAngle > 14) {
				newAngle = newAngle - 30;
			} else if (newCoordinates[0] >= originalNeedleCoord[0]
					&& newAngle <= 14) {
				newAngle = newAngle - 40;
			}

			System.out.println("From Angle : " + currentAngle + "To Angle : "
					+ newAngle);

			// calculating the selected speed used from speed view
			if (newAngle > 35) {
				selectedSpeedIndex = 4;
				newAngle = 49.3;
			} else if (newAngle >= 0 && newAngle <= 35) {
				newAngle = 7.9;
				selectedSpeedIndex = 3;
			}

			else if (newAngle >= -50 && newAngle < 0) {
				newAngle = -36.5;
				selectedSpeedIndex = 2;
			}

			else if (newAngle >= -100 && newAngle < -50) {
				newAngle = -80.7;

				selectedSpeedIndex = 1;
			} else if (newAngle < -100) {
				newAngle = -121.5;
				selectedSpeedIndex = 0;
			}

			// The pivot is at 50% of the needle's width and 80% of its height.
			RotateAnimation rotateAnimation = new RotateAnimation(
					(float) currentAngle, (float) newAngle,
					Animation.RELATIVE_TO_SELF, (float) 0.5,
					Animation.RELATIVE_TO_SELF, 0.8f);
			// fillAfter keeps the needle at the final angle after the animation ends, and the next
			// animation starts from currentAngle.
			rotateAnimation.setFillAfter(true);
			// Swings larger than 90 degrees get 1300 ms instead of 1000 ms.
			if (Math.abs(newAngle - currentAngle) > 90) {
				rotateAnimation.setDuration(1300);

			} else {
				rotateAnimation.setDuration(1000);
			}
			rotateAnimation.setFillBefore(true);
			speedNeedle.startAnimation(rotateAnimation);

			AntiDistractionPreferences.setMinimumSpeed(Integer
					.parseInt(speedsValues[selectedSpeedIndex]), this);
			

			break;
		}

		// Returning false on ACTION_DOWN stops the rest of the gesture from reaching this
		// listener, so each tap is one selection.
		return false;
	}

	private double getAngleBetweenVectors(int[] v1, int[] v2) {

		return Math.toDegrees(Math.atan2(Math.abs(v1[0] - v2[0]),
				Math.abs(v1[1] - v2[1])));

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		speedNeedle.getLocationOnScreen(originalNeedleCoord);

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		speedNeedle.getLocationOnScreen(originalNeedleCoord);

	}

	private void showPasswordDialogeIfNeeded() {
		// Ask for the password before entering if exist
		String currentPassword = AntiDistractionPreferences
				.getPassword(WizardScreen1Activity.this);
		// The prompt is shown only when a password has been stored.
		if (UIUtil.hasValue(currentPassword)) {
			passowordDialoge = UIUtil.creatPromptDialog(WizardScreen1Activity.this,
					getString(R.string.enter_password_title), "", false,
					WizardScreen1Activity.this,
					WizardScreen1Activity.this,
					InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
			passowordDialoge.show();
		}
	}

	private void showTermsAndConditionsDialog() {
		// Cancel and dismiss any previous dialog before creating a new one, so only one terms
		// dialog is showing.
		if (disclaimerDialoge != null) {
			disclaimerDialoge.cancel();
			disclaimerDialoge.dismiss();
			disclaimerDialoge = null;
		}
		disclaimerDialoge = UIUtil.creatAlertDialog(this,
				getString(R.string.terms_title), getString(R.string.terms),
				false, WizardScreen1Activity.this,
				WizardScreen1Activity.this,
				getString(R.string.accept_conditions),
				getString(R.string.reject_conditions), true);
		disclaimerDialoge.show();
	}

	private void showQatarOnlyDialog() {
		if (qatarOnlyDialoge != null) {
			qatarOnlyDialoge.cancel();
			qatarOnlyDialoge.dismiss();
			qatarOnlyDialoge = null;
		}
		qatarOnlyDialoge = UIUtil
				.creatAlertDialog(this, getString(R.string.terms_title),
						getString(R.string.qatar_only), false,
						WizardScreen1Activity.this, null,
						getString(R.string.accept_conditions), null, false);
		qatarOnlyDialoge.show();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// The position is re-read on gaining focus, because it can change after resume.
			speedNeedle.getLocationOnScreen(originalNeedleCoord);
		}
	}

}
