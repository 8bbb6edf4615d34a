/*
 * A wizard step where the user enters a name and an email, picks car details from spinners, and
 * registers with the server. onCreate reads the character's file name, type and a settings flag
 * from the intent extras, and shows the character image by resolving the file name without its
 * extension. Pressing Next validates the input and either shows an error alert or sends an
 * asynchronous RegisterConsumer request under a progress dialog. The result comes back to this
 * activity through the NetworkRequestInterface callbacks, which close the progress dialog and then
 * either store the character id and move on, or show an error. errorDialoge holds the current
 * alert, and its OK button routes back into onClick.
 */
package com.zendanex.antidistraction.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.ForceUpdateUtil;
import com.zendanex.antidistraction.util.UIUtil;
import com.zendanex.antidistraction.util.Util;
import com.zendanex.core.antidistraction.Parsers.ParserRegisterConsumer;
import com.zendanex.core.antidistraction.communicationLayer.ErrorInfo;
import com.zendanex.core.antidistraction.communicationLayer.NetworkRequestImp;
import com.zendanex.core.antidistraction.communicationLayer.NetworkRequestInterface;
import com.zendanex.core.antidistraction.networkrequests.NetworkRequestFormat;
import com.zendanex.core.antidistraction.networkrequests.RegisterConsumer;
import com.zendanex.core.antidistraction.networkresponse.NetworkResponseResult;
import com.zendanex.core.antidistraction.networkresponse.NetworkResponseStatus;
import com.zendanex.core.batteryconsumption.util.StringUtil;

import java.util.Date;

public class WizardSelectNameActivity extends WizardMainActivity implements
		View.OnClickListener, NetworkRequestInterface {

	static final String TAG = "WizardCharacterSelectionActivity";

	Button previousButton;
	Button nextButton;
	Button skipWizardButton;
	Dialog errorDialoge;
	Spinner spinner_car_class, spinner_car_make,spinner_car_year;

	TextView characterNameInput;
	ImageView characterImage;
	String characterName;
	/**
	 * Overwritten from the name field each time Next is pressed.
	 */
	String userName="";
	int characterType;
	/**
	 * Set only when a request is sent; both callbacks dismiss it, so they rely on a request having
	 * been started first.
	 */
	ProgressDialog dialog;
	/**
	 * When true, a successful registration finishes this activity instead of going on to
	 * WizardScreen2Activity.
	 */
	boolean isRegFromSettings;
	
	EditText emailEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard_select_name);

		Bundle extras = getIntent().getExtras();

		// The extras and characterName must be present because initializeViews calls substring on
		// the name; missing boolean and int extras fall back to false and 0.
		characterName = extras.getString("characterName");
		isRegFromSettings = extras.getBoolean("settingRegistration");
		characterType = extras.getInt("characterType");

		initializeViews();

	}

	private void initializeViews() {
		previousButton = (Button) findViewById(R.id.prevButton);
		previousButton.setOnClickListener(this);

		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);

		skipWizardButton = (Button) findViewById(R.id.skipWizardBtn);
		skipWizardButton.setOnClickListener(this);

		characterNameInput = (TextView) findViewById(R.id.characterNameInput);
		emailEditText=(EditText)findViewById(R.id.emailEditText);
		spinner_car_class = (Spinner) findViewById(R.id.spinner_car_class);
		spinner_car_make = (Spinner) findViewById(R.id.spinner_car_make);
		spinner_car_year = (Spinner) findViewById(R.id.spinner_car_year);
		characterImage = (ImageView) findViewById(R.id.characterName);

		// Strip the four-character file extension to get the drawable name
		String resourceName = characterName.substring(0,
				characterName.length() - 4);
		// For example, "avatar.png" becomes "avatar". A name shorter than four characters makes
		// substring throw.
		int iconId = getResourceId(this, resourceName, "drawable");
		characterImage.setImageResource(iconId);
	}

	/**
	 * Gets a android system local resource embedded in/compiled in the app
	 * 
	 * @param context
	 *            Application Context
	 * @param resourceName
	 *            Name of the resource as defined in resv values
	 * @param resourceType
	 *            Resource Type
	 * @return Resource ID
	 */
	public int getResourceId(Context context, String resourceName,
			String resourceType) {
		Resources res = getResources();
		// getIdentifier looks the name up among drawables in this app's package and returns 0 when
		// no match exists.
		return res.getIdentifier(resourceName, "drawable",
				getPackageName());
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == previousButton.getId()) {
			finish();
		} else if (view.getId() == nextButton.getId()) {
				sendRegisterConsumerRequestToServer();	
		} else if (view.getId() == skipWizardButton.getId()) {
			skipWizard();
		} else {
			// Any other click, such as the OK button of an error alert that was given this
			// activity as its listener, closes the current alert if it is showing.
			if (errorDialoge != null && errorDialoge.isShowing())
				errorDialoge.dismiss();
		}
	}

	private void startNextActivity() {
		Intent intent = new Intent(this, WizardScreen2Activity.class);
		startActivity(intent);
	}

	private void sendRegisterConsumerRequestToServer() {
		userName = characterNameInput.getText().toString();
		// Calling toString on the selected item assumes each spinner has a selection.
		String carMake=spinner_car_make.getSelectedItem().toString();
		String carClass=spinner_car_class.getSelectedItem().toString();
		// The checks run in order: empty name, then blank email, then email format. Only the first
		// failure is reported, and the request is sent only when all three pass.
		if (userName.length() < 1) {
			errorDialoge = UIUtil.creatAlertDialog(this,
					getString(R.string.error),
					getString(R.string.enter_name), false, this, null,
					getString(R.string.ok), null, false);
			errorDialoge.show();
		} else {
			// Trimming makes an email of only spaces count as blank and keeps surrounding spaces
			// out of the request.
			String email=emailEditText.getText().toString().trim();
			if(StringUtil.isBlink(email)){
				errorDialoge = UIUtil.creatAlertDialog(this,
						getString(R.string.error),
						getString(R.string.error_empty_email), false, this, null,
						getString(R.string.ok), null, false);
				errorDialoge.show();
			}else if(!Util.isValidEmail(email)){
				errorDialoge = UIUtil.creatAlertDialog(this,
				getString(R.string.error),
				getString(R.string.error_invalid_email), false, this, null,
				getString(R.string.ok), null, false);
			errorDialoge.show();
			}
			
			else {
			Log.d(TAG, "sendRegisterConsumerRequestToServer request to server");
			// Network Request
			RegisterConsumer regConsumer = new RegisterConsumer(new Date(),
					this, NetworkRequestFormat.RequestTag.RegisterConsumer, "", "", userName, carMake, carClass,
					characterType,email);
			// The response is parsed with ParserRegisterConsumer and delivered to this activity's
			// callbacks. execute runs asynchronously, so the progress dialog is shown straight
			// after it.
			NetworkRequestImp nri = new NetworkRequestImp(regConsumer,
					ParserRegisterConsumer.class.getName(), this);
			nri.execute();

			dialog = ProgressDialog.show(this, "", "Loading. Please wait...",
					true);
			}
		}
	}

	@Override
	public void communicationFailedWithError(ErrorInfo errorInfo, NetworkRequestFormat.RequestTag requestTag) {
		// Closes the loading dialog first, then reports a network problem with an alert.
		dialog.dismiss();
		Log.d(TAG, "communicationFailedWithError");
		errorDialoge = UIUtil.creatAlertDialog(this,
				getString(R.string.error), getString(R.string.internet_problem), false,
				this, null, getString(R.string.ok), null, false);
		errorDialoge.show();
	}

	@Override
	public void communicationSuccessFul(NetworkResponseResult response,
			NetworkRequestFormat.RequestTag requestTag) {
		dialog.dismiss();
		// The error code is checked in order. First ForceUpdateUtil decides whether it means an
		// outdated app, and if so the empty branch does nothing more here. Then 0 means success,
		// then comes the nickname-exists code, then any other positive code. A negative code that
		// matches none of these shows nothing.
		Log.d(TAG, "communicationSuccessFul ");

		// Check if outdated
		if (ForceUpdateUtil.handleOutDatedErrorCode(this, response
				.getResponseStatus().getErrorCode(), response
				.getResponseStatus().getErrorMessage())) {
		} else if (response.getResponseStatus().getErrorCode() == 0) {
			// Only on success is the chosen character type stored as the user's character id.
			AntiDistractionPreferences.setUserCharacterId(characterType, this);
			Log.d(TAG, "communicationSuccessFul with out error");
			// A registration started from settings returns to the caller; the wizard flow instead
			// continues to the next screen.
			if (isRegFromSettings) {
				this.finish();
			} else {
				startNextActivity();
			}
		} else {
			// A duplicate nickname gets its own message, separate from the generic server error.
			if (response.getResponseStatus().getErrorCode() == NetworkResponseStatus.ResponseStatusCode.nicknameExists
					.getID()) {
				errorDialoge = UIUtil.creatAlertDialog(this,
						getString(R.string.error),
						getString(R.string.Duplicate_name), false, this, null,
						getString(R.string.ok), null, false);
				errorDialoge.show();
			} else if (response.getResponseStatus().getErrorCode() > 0) {
				errorDialoge = UIUtil.creatAlertDialog(this,
						getString(R.string.error),
						getString(R.string.webservice_error), false, this, null,
						getString(R.string.ok), null, false);
				errorDialoge.show();
			}
		}
	}
	
}
