package com.zendanex.antidistraction.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseFragmentActivity;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.UIUtil;
import com.zendanex.core.antidistraction.Constants;

/** An activity for allowing the user to edit the emergency number */
public class EmergencyActivity extends BaseFragmentActivity implements View.OnClickListener {

	/** Button which launches the emergency number edit dialog */
	private Button edit;

	/** The currently displayed dialog */
	Dialog currentDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency);
		// INITIALIZE ALL UI COMPONENTS

		// Emergency number PROMBT
		this.edit = (Button) findViewById(R.id.editEmergency);
		this.edit.setOnClickListener(this);

		// Show current emergency number
		TextView emergencyText = (TextView) findViewById(R.id.emergencyText);
        // Either the stored number or one derived and stored on first use.
        long emergencyNumber = resolveEmergencyNumber();
		emergencyText.setText(String.format(getString(R.string.pref_emergency_current), emergencyNumber));

	}

	/** Returns the stored emergency number. If none was set try and determine the emergency number based on the mobile country code.
	 * If back up fails set to Qatar's emergency number. 
	 * @return */
	private long resolveEmergencyNumber() {
		long emergencyNumber = AntiDistractionPreferences.getEmergencyNumber(this);
		// -1 means no number has been stored yet.
		if (emergencyNumber == Constants.PreferencesDefaults.DEFAULT_EMPTY_EMERGENCY_NUMBER) {
			// use network code to determine emergency number
			// use back up if no country code found 
			emergencyNumber = Constants.PreferencesDefaults.QATAR_EMERGENCY_NUMBER;
			try {
				TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// getNetworkOperator returns MCC followed by MNC; the first three digits are the
				// MCC, e.g. "12345" gives 123.
				String networkOperator = tel.getNetworkOperator();
				if (UIUtil.hasValue(networkOperator)) {
					int mcc = Integer.parseInt(networkOperator.substring(0, 3));
					Integer emergencyInt = Constants.COUNTRY_EMERGENCY_MAP.get((mcc));
					if (emergencyInt != null) {
						emergencyNumber = emergencyInt.intValue();
					}
				}
			} catch (Exception e) {
			}
			// The resolved value is stored, so later calls skip detection.
			AntiDistractionPreferences.setEmergencyNumber(emergencyNumber, this);
		}
		return emergencyNumber;
	}

	/**
	 * Listen for button clicks
	 * 
	 * @param v
	 *            View that was clicked
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == this.edit.getId()) {
			// Launch Emergency number dialog
			currentDialog = UIUtil.creatPromptDialog(this, getString(R.string.emergency_prombt_title), "", false, this, this,
					InputType.TYPE_CLASS_NUMBER, -1, Constants.DefaultValues.MAXIMUM_ALLOWED_EMERGENCY_CHARS, null, null, null);

			currentDialog.show();
		}
		
		if (v.getId() == currentDialog.findViewById(R.id.dlgAccept).getId()) {
			// Get dialog text
			EditText editText = (EditText) currentDialog.findViewById(R.id.dlgText);
			String input  = editText.getText().toString();
			// Only empty input is rejected; the error appears inside the open dialog.
			if (input .length() != 0) {
				long emergencyNumber = Long.parseLong(input);
				AntiDistractionPreferences.setEmergencyNumber(emergencyNumber, this);			
				TextView emergencyText = (TextView) findViewById(R.id.emergencyText);
				emergencyText.setText(String.format(getString(R.string.pref_emergency_current), emergencyNumber));
				currentDialog.dismiss();
			} else {
				// Show error message in prombt
				TextView textView = (TextView) currentDialog.findViewById(R.id.dlgError);
				textView.setText(getString(R.string.error_invalid_emergency_msg));
			}
		} else if (v.getId() == currentDialog.findViewById(R.id.dlgCancel).getId()) {
			// Dismiss prombt
			currentDialog.dismiss();
		}
	}
	
	/**
	 * On pause show a toast that the emergency number was stored 
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// This toast shows on every pause, whether or not the number changed.
		UIUtil.showShortTimeToast(this, getString(R.string.emergency_number_saved));
	}

}
