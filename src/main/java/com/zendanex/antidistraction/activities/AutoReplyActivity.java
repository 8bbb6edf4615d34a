package com.zendanex.antidistraction.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseFragmentActivity;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.UIUtil;
import com.zendanex.core.antidistraction.Constants;

/** An activity for allowing the user to setup auto reply message and enable the feature  */
public class AutoReplyActivity extends BaseFragmentActivity implements View.OnClickListener {

	/** Max number of lines allowed in the auto reply message */
	private static final int AUTO_MSG_LINES = 6;

	/** The enable / disable auto reply check box */
	private CheckBox enableAuto;
	/** The edit auto reply message button */
	private Button edit;
	/** Dialog for editing the auto reply message */
	Dialog currentDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_reply);
		// INITIALIZE ALL UI COMPONENTS

		// Custom Auto Message PROMBT
		this.edit = (Button) findViewById(R.id.editAuto);
		// This activity is the click listener for the edit button, the check box and the prompt
		// dialog, so every click arrives in onClick.
		this.edit.setOnClickListener(this);
		// Load current auto reply message
		TextView autoText = (TextView) findViewById(R.id.autoText);
		autoText.setText(resolveAutoreplyText());

		// The enable / disable check box
		this.enableAuto = (CheckBox) findViewById(R.id.enableAuto);
		this.enableAuto.setOnClickListener(this);

		// Determine if auto reply is enabled
		boolean isAutoRespEnabled = AntiDistractionPreferences.getAutoMessageResponseEnabled(this);
		// Sets the edit area's visibility from the stored flag. Enabling it also reloads the text
		// and the check box from preferences.
		showHideEditAutoreplyFunctionality(isAutoRespEnabled);
	}

	/** Returns the stored  auto reply message 
	 * @return */
	private String resolveAutoreplyText() {
		return AntiDistractionPreferences.getAutoMessageResponse(this);
	}

	/**
	 * Listen for button clicks
	 * 
	 * @param view
	 *            View that was clicked
	 */
	@Override
	public void onClick(View view) {
		// Ids are compared in order: edit button, check box, then the dialog buttons below.
		if (view.getId() == this.edit.getId()) {
			// Launch auto reply message dialog
			currentDialog = UIUtil.creatPromptDialog(this, getString(R.string.pref_rep_message_txt_title), "", false, this, this,
					EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE, AUTO_MSG_LINES);
			// The edit box starts with the stored message, so the user edits it rather than
			// retyping it.
			EditText edit = (EditText) currentDialog.findViewById(R.id.dlgText);
			// Set current auto message response
			String autoReplyMessage = AntiDistractionPreferences.getAutoMessageResponse(this);
			edit.setText(autoReplyMessage);
			currentDialog.show();
		} else if (view.getId() == this.enableAuto.getId()) {
			boolean isAutoEnabled = this.enableAuto.isChecked();
			AntiDistractionPreferences.setAutoMessageResponseEnabled(isAutoEnabled, this);
			// The check box state is saved as soon as it is clicked, before the layout changes.
			showHideEditAutoreplyFunctionality(isAutoEnabled);
		}

		// Once a dialog has been created, every click is also compared with its accept and cancel
		// ids.
		if (currentDialog != null) {
			if (view.getId() == currentDialog.findViewById(R.id.dlgAccept).getId()) {
				EditText prombtDlgText = (EditText) currentDialog.findViewById(R.id.dlgText);
				String currentAutoRepMessage = prombtDlgText.getText().toString();
				// Empty text is not saved. The error appears inside the dialog, which stays open.
				if (UIUtil.hasValue(currentAutoRepMessage)) {
					// The limit is 250 characters. Longer text is not saved and the dialog stays
					// open, with a toast naming the limit.
					if (currentAutoRepMessage.length() <= Constants.AUTO_REPLY_MESSAGE_MAX_CHARACTERS) {
						AntiDistractionPreferences.setAutoMessageResponse(currentAutoRepMessage, this);
						TextView tv = (TextView) findViewById(R.id.autoText);
						tv.setText(currentAutoRepMessage);
						currentDialog.dismiss();
					} else {
						Toast.makeText(this,getResources().getString(R.string.auto_reply_too_long) +" "+Constants.AUTO_REPLY_MESSAGE_MAX_CHARACTERS,Toast.LENGTH_SHORT).show();
					}
					
				} else {
					// Show error message in prombt
					TextView error = (TextView) currentDialog.findViewById(R.id.dlgError);
					error.setText(getString(R.string.empty_auto_reply_error));
				}
			} else if (view.getId() == currentDialog.findViewById(R.id.dlgCancel).getId()) {
				currentDialog.dismiss();
			}
		}

	}

	/** Makes the auto reply message edit box visible or hidden
	 * @param newState true if the message needs to be visible, false if hidden */
	private void showHideEditAutoreplyFunctionality(boolean newState) {
		if (newState) {
			TextView tv = (TextView) findViewById(R.id.autoText);
			tv.setText(AntiDistractionPreferences.getAutoMessageResponse(this));
			enableAuto.setChecked(AntiDistractionPreferences.getAutoMessageResponseEnabled(this));
			RelativeLayout autoLLayout = (RelativeLayout) findViewById(R.id.autoLLayout);
			autoLLayout.setVisibility(View.VISIBLE);
		} else {
			RelativeLayout autoLLayout = (RelativeLayout) findViewById(R.id.autoLLayout);
			autoLLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * On pause show a toast that the auto response message was stored. 
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// This toast shows on every pause, whether or not the message changed.
		UIUtil.showShortTimeToast(this, getString(R.string.auto_reply_message_saved));
	}

}
