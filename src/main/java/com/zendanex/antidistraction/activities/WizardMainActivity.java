package com.zendanex.antidistraction.activities;

import android.content.Intent;

import com.zendanex.antidistraction.activities.base.BaseFragmentActivity;

/**
 * The main Activity of wizard, this activity is basic to other wizard
 * activities because it controls the Skip button on wizard activities.
 * 
 * 
 */
public class WizardMainActivity extends BaseFragmentActivity {
	/**
	 * Static, so one flag covers every wizard screen. Once it is set, each screen finishes on its
	 * next onResume or onStop until setSkipFalse clears it.
	 */
	public static boolean isSkiped = false;

	@Override
	protected void onStop() {
		super.onStop();
		// finish the wizard activities if the user skips the wizard
		if (isSkiped) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// finish the wizard activities if the user skips the wizard
		if (isSkiped) {
			finish();
		}

	}

	/**
	 * Finish the current wizard activity and starts the landing activity.
	 */
	public void skipWizard() {
		// The flag is set before the landing screen starts, so wizard screens still in the back
		// stack close as they stop or resume.
		isSkiped = true;
		Intent callingIntent = new Intent(this, LandingActivity.class);
		startActivity(callingIntent);
		finish();
	}

	/**
	 * To set the boolean value of the skip button to be false.
	 */
	public void setSkipFalse() {
		isSkiped = false;
	}

}
