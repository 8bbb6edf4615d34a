/*
 * Runs the screen where the user sets, changes or disables an app password kept in
 * AntiDistractionPreferences. onResume rebuilds the screen from the stored password and enable
 * flag, showing either the set wizard or the change wizard. A single onClick routes clicks from
 * the wizard buttons, the enable checkbox and the buttons of the old-password prompt dialog. Typed
 * passwords are checked by comparing the stored value with the SHA-1 string of the typed text, so
 * a match only succeeds when the stored value equals that hash.
 */
package com.zendanex.antidistraction.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseFragmentActivity;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.UIUtil;
import com.zendanex.core.util.SHA1Util;

/**
 * This class is used to Show and receive password from user.
 * 
 */
public class PasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

	Button set;
	Button change;
	CheckBox enablePasswordChk;
	/**
	 * Last old-password prompt; it stays referenced after dismiss, so onClick keeps comparing
	 * clicked IDs against its buttons.
	 */
	Dialog passowrdDialog;
	/**
	 * Kept as a field so the anonymous OK listeners can dismiss the dialog they belong to.
	 */
	Dialog currentDialog;
	
	DialogInterface.OnClickListener succesfulSetWizardAlertOkListener=new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			PasswordActivity.this.finish();
			
		}
	};
	


	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Only the layout is set here; listeners and visibility are applied in onResume, so they
		// are redone each time the activity returns to the foreground.
		setContentView(R.layout.activity_password);
	}

	/**
	 * Looks up and rewires the views on every call, then shows the set wizard when no password is
	 * stored and the change wizard otherwise. The whole password area is only visible when the
	 * stored enable flag is true.
	 */
	private void updatePasswordScreenUI() {
		set=(Button) findViewById(R.id.setWizardBtn);
		
		set.setOnClickListener(this);
		change=(Button) findViewById(R.id.changeWizardBtn);
		change.setOnClickListener(this);
		
		boolean passwordEnabled=AntiDistractionPreferences.getEnablePassword(this);
		String password=AntiDistractionPreferences.getPassword(this);
		
		enablePasswordChk=(CheckBox) findViewById(R.id.enablePassword);
		enablePasswordChk.setOnClickListener(this);
		LinearLayout ll= (LinearLayout)findViewById(R.id.mainLayout);
		
		LinearLayout setlayout= (LinearLayout)findViewById(R.id.setWizardLayout);
		LinearLayout changeLayout= (LinearLayout)findViewById(R.id.changeWizardLayout);
		if (UIUtil.hasValue(password))
		{
			setlayout.setVisibility(View.GONE);
			changeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			setlayout.setVisibility(View.VISIBLE);
			changeLayout.setVisibility(View.GONE);
		}

		if (passwordEnabled)
		{
			enablePasswordChk.setChecked(true);
			ll.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE, so the hidden area still keeps its space in the layout.
			ll.setVisibility(View.INVISIBLE);
			enablePasswordChk.setChecked(false);
		}
		
		// Moves focus to the container so no text field holds focus after a refresh.
		findViewById(R.id.mainLayout).requestFocus();

		
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		updatePasswordScreenUI();
	}
	
	
	@Override
	public void onClick(View view) {
		// Both the activity views and the prompt dialog's buttons report here, because this
		// activity is passed as the dialog's click listener.
		if (view.getId()==set.getId())
		{
			handleSetPassword();
		}
		else if (view.getId()==change.getId())
		{
			handleChangePassword();
		}
		else if (view.getId()==enablePasswordChk.getId())
		{
			boolean newState=enablePasswordChk.isChecked();
			// Checking the box only reveals the fields; nothing is stored until a password is set.
			if (newState)
			{
				LinearLayout ll= (LinearLayout)findViewById(R.id.mainLayout);
				ll.setVisibility(View.VISIBLE);
				findViewById(R.id.mainLayout).requestFocus();
			}
			else
			{
				// With a password stored, the box is forced back on and only turns off after the
				// old password is entered correctly in the prompt.
				if (UIUtil.hasValue(AntiDistractionPreferences.getPassword(this))) 
				{
					enablePasswordChk.setChecked(true);
					passowrdDialog  = UIUtil.creatPromptDialog(this,getString(R.string.enter_old_password_title), "", false, this, this,InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
					passowrdDialog.show();
				}
				else
				{
					// With no password stored, the screen is simply redrawn from the stored
					// preferences.
					updatePasswordScreenUI();
				}
			}
		}
		
		// Runs after the branches above for every click, so a view whose ID matches a dialog
		// button is handled here too.
		if (passowrdDialog!=null)
		{
			if (view.getId()==passowrdDialog.findViewById(R.id.dlgAccept).getId()) 
			{
				EditText prombtDlgText =(EditText)(passowrdDialog.findViewById(R.id.dlgText));
				// Correct entry clears the stored password and the enable flag, which switches the
				// screen back to the set wizard.
				if (AntiDistractionPreferences.getPassword(this).equals(SHA1Util.stringToSHA1(prombtDlgText.getText().toString())))
				{
					AntiDistractionPreferences.setPassword("", this);
					AntiDistractionPreferences.setEnablePassword(false, this);
					updatePasswordScreenUI();
					passowrdDialog.dismiss();
				}
				else
				{
					TextView error = (TextView)passowrdDialog.findViewById(R.id.dlgError);
					error.setText(getString(R.string.wrong_password_error_msg));
				}
			}
			else if(view.getId()==passowrdDialog.findViewById(R.id.dlgCancel).getId()) 
			{
				passowrdDialog.dismiss();
			}
		}
	}

	/**
	 * Checks run in a fixed order and only the first failing one is reported: empty old, empty
	 * new, empty confirm, wrong old, then mismatch. On success the enable flag is left unchanged
	 * and the activity stays open.
	 */
	private void handleChangePassword() 
	{
		TextView errorMsg=(TextView) findViewById(R.id.changeWizardErrorMsg);
		
		EditText passowrdEdit=(EditText) findViewById(R.id.changeWizardPassword);
		String password=passowrdEdit.getText().toString();
	
		EditText confirmEdit=(EditText) findViewById(R.id.changeWizardConfirmPassword);
		String confirm=confirmEdit.getText().toString();
		
		EditText oldPassowrdEdit=(EditText) findViewById(R.id.changeWizardOldPassword);
		String oldPassword=oldPassowrdEdit.getText().toString();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      INPUT_METHOD_SERVICE);
		// Uses the confirm field's window token, which hides the keyboard for the whole window
		// whichever field had it.
		imm.hideSoftInputFromWindow(confirmEdit.getWindowToken(), 0);

		if (UIUtil.isEmpty(oldPassword))
		{
			errorMsg.setText(getString(R.string.empty_old_password_error_msg));
			errorMsg.setVisibility(View.VISIBLE);
		}
		else if (UIUtil.isEmpty(password))
		{
			errorMsg.setText(getString(R.string.empty_password_error_msg));
			errorMsg.setVisibility(View.VISIBLE);
		}
		else if (UIUtil.isEmpty(confirm))
		{
			errorMsg.setText(getString(R.string.empty_confirm_password_error_msg));
			errorMsg.setVisibility(View.VISIBLE);
		}
		else if (!validateOldPawword(oldPassword))
		{
			errorMsg.setText(getString(R.string.wrong_old_password_error_msg));
			errorMsg.setVisibility(View.VISIBLE);
		}
		else if (!confirm.equals(password))
		{
			errorMsg.setText(getString(R.string.password_confirmation_error));
			errorMsg.setVisibility(View.VISIBLE);
		}
		else 
		{
			errorMsg.setVisibility(View.INVISIBLE);
			AntiDistractionPreferences.setPassword(password,this);
			oldPassowrdEdit.setText("");
			passowrdEdit.setText("");
			confirmEdit.setText("");
			updatePasswordScreenUI();
			currentDialog =UIUtil.creatAlertDialog(PasswordActivity.this, getString(R.string.password), getString(R.string.password_hanged),false, new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					currentDialog.dismiss();
				}
			}
			,null);
			currentDialog.show();
		}
	}

	
	/**
	 * True only when the stored value equals stringToSHA1 of the typed text.
	 */
	private boolean validateOldPawword(String oldPassword) {
		return AntiDistractionPreferences.getPassword(this).equals(SHA1Util.stringToSHA1(oldPassword));
	}

	/**
	 * Checks empty password, a space anywhere, empty confirm, then mismatch, stopping at the first
	 * failure. For example "ab c" fails on the space before the confirm field is looked at, and
	 * "abc" with confirm "abd" fails on the mismatch.
	 */
	private void handleSetPassword() {
		findViewById(R.id.mainLayout).requestFocus();
		TextView errorMsg=(TextView) findViewById(R.id.setWizardErrorMsg);
		
		EditText passowrdEdit=(EditText) findViewById(R.id.setWizardPassword);
		String password=passowrdEdit.getText().toString();
	
		EditText confirmEdit=(EditText) findViewById(R.id.setWizardConfirmPassword);
		String confirm=confirmEdit.getText().toString();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(confirmEdit.getWindowToken(), 0);
		if (UIUtil.isEmpty(password))
		{
			errorMsg.setText(getString(R.string.empty_password_error_msg));
			errorMsg.setVisibility(View.VISIBLE);
		}
		else if (password.contains(" "))
		{
			errorMsg.setText(getString(R.string.password_contain_space_error));
			errorMsg.setVisibility(View.VISIBLE);
		}
		else if (UIUtil.isEmpty(confirm))
		{
			errorMsg.setText(getString(R.string.empty_confirm_password_error_msg));
			errorMsg.setVisibility(View.VISIBLE);
		}
		else if (!confirm.equals(password))
		{
			errorMsg.setText(getString(R.string.password_confirmation_error));
			errorMsg.setVisibility(View.VISIBLE);
		}
		else 
		{
			errorMsg.setVisibility(View.INVISIBLE);
			AntiDistractionPreferences.setPassword(password,this);
			// Setting a password also turns protection on, even if the box was never checked.
			AntiDistractionPreferences.setEnablePassword(true,this);
			passowrdEdit.setText("");
			confirmEdit.setText("");
			currentDialog =UIUtil.creatAlertDialog(PasswordActivity.this, getString(R.string.password), getString(R.string.password_set),false, new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					currentDialog.dismiss();
					// Unlike the change flow, accepting this dialog closes the activity.
					PasswordActivity.this.finish();
				}
			}
			,null);
			
			currentDialog.show();
		}
		
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Shown on every pause, including when nothing was saved.
		UIUtil.showShortTimeToast(this, getString(R.string.password_saved));
	}
	
}
