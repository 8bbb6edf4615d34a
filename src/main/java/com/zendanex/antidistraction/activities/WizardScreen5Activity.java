/*
 * Shows the last wizard layout and routes both of its buttons through one click handler that
 * compares view ids; the navigation itself comes from finish and the inherited skipWizard.
 */
package com.zendanex.antidistraction.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendanex.antidistraction.R;

/**
 * Last wizard screen. Previous closes it and returns to screen 4, which stays below it. Next ends
 * the wizard at the landing screen, as Skip does on the other screens.
 */
public class WizardScreen5Activity extends WizardMainActivity implements
		View.OnClickListener {

	Button nextButton;
	Button previousButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_5);
		// Views are looked up only after setContentView, because before it findViewById finds
		// nothing.
		initializeViews();
	}

	private void initializeViews() {
		// initialize the previous button.
		previousButton = (Button) findViewById(R.id.prevButton);
		previousButton.setOnClickListener(this);

		// initialize the next button.
		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares ids, not references; both buttons must already be set, which initializeViews in
		// onCreate ensures before any click.
		if (v.getId() == previousButton.getId()) {
			// To the previous wizard screen
			finish();
		} else if (v.getId() == nextButton.getId()) {
			// The wizard screens still open finish on their next resume or stop.
			skipWizard();
		}
	}

}
