/*
 * A wizard step that shows the saved auto-reply message and lets the user turn it on and edit it.
 * The activity is the click listener for its own buttons, for the checkbox and for the edit
 * dialog's buttons, so onClick tells them apart by view id. The dialog it creates is kept in
 * currentDialog so that later clicks can be matched against that dialog's accept and cancel
 * buttons. Accepted text is written to preferences and copied into the autoText view. Ticking the
 * checkbox saves the enabled flag and shows or hides the auto-reply layout.
 */
package com.zendanex.antidistraction.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.UIUtil;

@SuppressLint("CutPasteId")
public class WizardScreen4Activity extends WizardMainActivity implements View.OnClickListener {

	/**
	 * Line count passed to the edit prompt dialog together with the multi-line input flag.
	 */
	private static final int AUTO_MSG_LINES = 7;

	Button previousButton;
	Button nextButton;
	Button skipWizardButton;
	private Button edit;
	private CheckBox enableAuto;
	/**
	 * Holds the most recently created edit dialog; it stays null until the edit button is first
	 * pressed, and from then on every click is also checked against its buttons.
	 */
	Dialog currentDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_4);
		initializeViews();
	}

	private void initializeViews() {
		previousButton = (Button) findViewById(R.id.prevButton);
		previousButton.setOnClickListener(this);

		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);

		skipWizardButton = (Button) findViewById(R.id.skipWizardBtn);
		skipWizardButton.setOnClickListener(this);

		edit = (Button) findViewById(R.id.editAuto);
		edit.setOnClickListener(this);

		TextView autoText = (TextView) findViewById(R.id.autoText);
		autoText.setText(resolveAutoreplyText());
		// Lets a message longer than the view's height be scrolled inside it.
		autoText.setMovementMethod(new ScrollingMovementMethod());
		
		enableAuto = (CheckBox) findViewById(R.id.enableAuto);
		enableAuto.setOnClickListener(this);
		
		// Sets the starting visibility from the saved enabled flag.
		showHideEditAutoreplyFunctionality(AntiDistractionPreferences
				.getAutoMessageResponseEnabled(this));
	}

	
	private String resolveAutoreplyText() {
		return AntiDistractionPreferences
				.getAutoMessageResponse(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == previousButton.getId()) {
			finish();
		} else if (v.getId() == nextButton.getId()) {
			Intent intent = new Intent(this, WizardScreen5Activity.class);
			startActivity(intent);
		} else if (v.getId() == skipWizardButton.getId()) {
			skipWizard();
		} else if (v.getId() == edit.getId()) {
			// This activity is passed twice as a listener, so clicks on the dialog's buttons come
			// back into this same onClick.
			currentDialog = UIUtil.creatPromptDialog(
					this,
					getString(R.string.pref_rep_message_txt_title),
					"",
					false,
					this,
					this,
					android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE,
					AUTO_MSG_LINES);
			
			// Show old text
			EditText edit = (EditText) currentDialog.findViewById(R.id.dlgText);
			// Pre-fills the dialog with the stored message, not with the text currently shown on
			// screen.
			edit.setText(AntiDistractionPreferences.getAutoMessageResponse(this));
			currentDialog.show();

		} else if (v.getId() == enableAuto.getId()){
			
			 boolean isAutoEnabled = enableAuto.isChecked();
			 AntiDistractionPreferences.setAutoMessageResponseEnabled(isAutoEnabled, this);
			 showHideEditAutoreplyFunctionality(isAutoEnabled);
		}

		// This is not part of the else-if chain above, so it runs for every click once a dialog
		// exists, including clicks already handled there.
		if (currentDialog != null) {
			if (v.getId() == currentDialog.findViewById(R.id.dlgAccept).getId()) {
				EditText prombtDlgText = (EditText) currentDialog .findViewById(R.id.dlgText);
				String currentAutoRepMessage = prombtDlgText.getText().toString();

				// On empty input the dialog stays open with an error message and nothing is saved.
				if (UIUtil.hasValue(currentAutoRepMessage)) {
					AntiDistractionPreferences.setAutoMessageResponse(currentAutoRepMessage, this);
					TextView tv = (TextView) findViewById(R.id.autoText);
					tv.setText(currentAutoRepMessage);
					currentDialog.dismiss();
				} else {
					TextView error = (TextView) currentDialog .findViewById(R.id.dlgError);
					error.setText(getString(R.string.empty_auto_reply_error));
				}
			} else if (v.getId() == currentDialog.findViewById(R.id.dlgCancel).getId()) {
				currentDialog.dismiss();
			}
		}
	}

	/**
	 * When true, this reloads the text and the checkbox state from preferences and then shows the
	 * layout; when false, it only hides the layout and leaves the text and checkbox as they are.
	 */
	private void showHideEditAutoreplyFunctionality(boolean newState) {
		if (newState) {
			TextView tv = (TextView) findViewById(R.id.autoText);
			tv.setText(AntiDistractionPreferences.getAutoMessageResponse(this));
			enableAuto.setChecked(AntiDistractionPreferences.getAutoMessageResponseEnabled(this));
			 ((RelativeLayout) findViewById(R.id.autoLLayout)) .setVisibility(View.VISIBLE);
		} else {
			 ((RelativeLayout) findViewById(R.id.autoLLayout)) .setVisibility(View.GONE);
		}
	}

}
