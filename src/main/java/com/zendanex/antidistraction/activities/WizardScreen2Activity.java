package com.zendanex.antidistraction.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zendanex.antidistraction.R;

/**
 * Activity for the second Wizard screen which allows the user to set his
 * hands-free numbers.
 * 
 */
public class WizardScreen2Activity extends WizardMainActivity implements
		View.OnClickListener {

	Button nextButton;
	Button previousButton;
	Button chooseButton;
	Button skipWizardButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_2);
		initializeViews();
	}

	private void initializeViews() {
		// initialize the previous button.
		previousButton = (Button) findViewById(R.id.prevButton);
		previousButton.setOnClickListener(this);
		// Hidden because there is no earlier screen, and its click branch below does nothing.
		previousButton.setVisibility(View.INVISIBLE);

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

		} else if (v.getId() == nextButton.getId()) {
			// Moving to another wizard screen
			Intent startIntent = new Intent(WizardScreen2Activity.this,
					WizardScreen3Activity.class);
			startActivity(startIntent);
		} else if (v.getId() == skipWizardButton.getId()) {
			skipWizard();
		}
		else if (v.getId() == chooseButton.getId()) {
			// Moving to another wizard screen
			Intent startIntent = new Intent(WizardScreen2Activity.this,
					SuperContactSelectorActivity.class);
			// The contact selector opens on top of this screen, which stays in the back stack and
			// shows again on return.
			startActivity(startIntent);
			}

	}

	/**
	 * Disable the back button from Screen 2 onwards so user can NOT go back
	 * from screen one when pressed this button
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Disable the back button from Screen 2 onwards so user can NOT go back
	 * from screen one when pressed this button
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here before onBackPressed would run. All other keys keep their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
