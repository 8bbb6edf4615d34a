/*
 * Third wizard step, reached from the second, with four actions handled by one click listener.
 * Previous finishes this activity so the screen beneath it shows again. Next starts
 * WizardScreen4Activity, Skip uses the inherited skipWizard, and Choose opens
 * SuperApplicationSelectorActivity.
 */
package com.zendanex.antidistraction.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendanex.antidistraction.R;

public class WizardScreen3Activity extends WizardMainActivity implements
		View.OnClickListener {

	Button nextButton;
	Button previousButton;
	Button chooseButton;
	Button skipWizardButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_3);
		initializeViews();
	}

	private void initializeViews() {
		// initialize the previous button.
		previousButton = (Button) findViewById(R.id.prevButton);
		previousButton.setOnClickListener(this);

		// initialize the next button.
		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);

		skipWizardButton = (Button) findViewById(R.id.skipWizardBtn);
		skipWizardButton.setOnClickListener(this);
		

		chooseButton = (Button) findViewById(R.id.chooseButton);
		chooseButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == previousButton.getId()) {
			// To the previous wizard screen
			finish();
		} else if (v.getId() == nextButton.getId()) {
			// Moving to another wizard screen
			Intent startIntent = new Intent(WizardScreen3Activity.this,
					WizardScreen4Activity.class);
			startActivity(startIntent);
		} else if (v.getId() == skipWizardButton.getId()) {
			// skipWizard sets the static isSkiped flag, so the other wizard activities built on
			// WizardMainActivity finish at their next onResume or onStop.
			skipWizard();
		}
		else if (v.getId() == chooseButton.getId()) {
			// Moving to another wizard screen
			Intent startIntent = new Intent(WizardScreen3Activity.this,
					SuperApplicationSelectorActivity.class);
			// This step is not finished here, so leaving the selector returns to it.
			startActivity(startIntent);
		}

	}

}
