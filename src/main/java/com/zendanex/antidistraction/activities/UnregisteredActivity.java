/*
 * Entry screen where the user registers through Facebook login or skips the wizard, after
 * accepting the terms and, when a password is stored, entering it. onCreate shows the terms dialog
 * until they are accepted, and otherwise the password prompt. The activity is the click listener
 * both for its own buttons and for those dialogs, so onClick routes all of them. Login runs
 * through SimpleFacebook: onLogin fetches the profile and revokes permissions when no email is
 * available; otherwise it sends a registration request whose outcome arrives in
 * communicationSuccessFul or communicationFailedWithError. The id field carries the Facebook id
 * from that request to the success handler.
 */
package com.zendanex.antidistraction.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.ForceUpdateUtil;
import com.zendanex.antidistraction.util.UIUtil;
import com.zendanex.core.antidistraction.Parsers.ParserRegisterConsumer;
import com.zendanex.core.antidistraction.communicationLayer.ErrorInfo;
import com.zendanex.core.antidistraction.communicationLayer.NetworkRequestImp;
import com.zendanex.core.antidistraction.communicationLayer.NetworkRequestInterface;
import com.zendanex.core.antidistraction.networkrequests.FacebookRegistrationRequest;
import com.zendanex.core.antidistraction.networkrequests.NetworkRequestFormat;
import com.zendanex.core.antidistraction.networkresponse.NetworkResponseResult;
import com.zendanex.core.antidistraction.util.CoreUtil;
import com.zendanex.core.batteryconsumption.util.StringUtil;
import com.zendanex.core.common.qlogger.Log;
import com.zendanex.core.util.SHA1Util;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.Date;
import java.util.List;

public class UnregisteredActivity extends WizardMainActivity implements View.OnClickListener, OnLoginListener, NetworkRequestInterface {

	SimpleFacebook simpleFacebook;

	Dialog loadingDialog;
	Dialog errorDialog;

	/**
	 * Facebook id assigned while the registration request is built in onLogin, then saved as the
	 * user id on success.
	 */
	String id;
	Dialog disclaimerDialoge;
	Dialog passowordDialoge;
	Dialog singleTimeNotificationDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
         // The instance is fetched again in onResume, so it stays bound to the current activity
         // instance.
         simpleFacebook = SimpleFacebook.getInstance(this);
		setContentView(R.layout.activity_unregistered);

		findViewById(R.id.button_facebook_login).setOnClickListener(this);
		findViewById(R.id.button_skip_this).setOnClickListener(this);
		if (AntiDistractionPreferences.isUserAcceptedTerms(this)) { 
			showPasswordDialogeIfNeeded(); 
		} else {
			showTermsAndConditionsDialog();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(simpleFacebook != null){
			// Hands the login result back to SimpleFacebook. Without this, the login flow started
			// by the login button does not complete.
			simpleFacebook.onActivityResult(UnregisteredActivity.this, requestCode, resultCode, data); 
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        simpleFacebook = SimpleFacebook.getInstance(this);
	}

	@Override
	public void onClick(View v) {

		// Check which button was clicked
		switch (v.getId()) {
		case R.id.button_facebook_login:

			
			
			// With no connection, an error is shown and no login is attempted.
			if(!CoreUtil.isOnline(getApplicationContext()))
			{
				showErrorDialog(getString(R.string.internet_problem));
			}
			else
			{
				simpleFacebook.login(this);
			}
			break;
		case R.id.button_skip_this:
			
			skipWizard();

			break;
		default:
			break;
		}
		// The two layout buttons fall through to here as well. Their ids are compared against the
		// dialog buttons' ids, so the dialog branches act only on matching clicks.
		if(passowordDialoge!=null && passowordDialoge.isShowing()){
			
			if (v.getId() == passowordDialoge.findViewById(R.id.dlgAccept).getId()) {
				EditText prombtDlgText = (EditText) passowordDialoge.findViewById(R.id.dlgText);
				String enterdPassword = prombtDlgText.getText().toString().trim();
				String storedPassord = AntiDistractionPreferences.getPassword(this);
				// The hash of the trimmed input is compared with the stored one. A mismatch keeps the
				// dialog open with an error, and cancel closes the screen.
				if(storedPassord.equals(SHA1Util.stringToSHA1(enterdPassword))){
					passowordDialoge.dismiss();
				}else{
					
					TextView error = (TextView) passowordDialoge.findViewById(R.id.dlgError);
					error.setText(getString(R.string.wrong_password_error_msg));
				}
				
				
			} else if (v.getId() == passowordDialoge.findViewById(R.id.dlgCancel).getId()) {
				// Rejecting the password prompt closes the screen, so it cannot be used without
				// the password.
				finish();
			}
			
		}else{

			// Only checked when no password dialog is showing. onCreate opens either the terms
			// dialog or the password dialog, never both.
			if(disclaimerDialoge!=null&&disclaimerDialoge.isShowing()){

				if (v.getId() == disclaimerDialoge.findViewById(R.id.dlgAccept).getId()) {
					disclaimerDialoge.dismiss();
					// Acceptance is persisted, so onCreate shows the password path on later
					// launches. The notice dialog also uses this activity as its click listener,
					// and the service flag is switched on.
					AntiDistractionPreferences.setUserAcceptedTerms(true, this);
					singleTimeNotificationDialog = UIUtil.creatAlertDialog(this, getString(R.string.single_time_notification_title), getString(R.string.single_time_notification_body), false, this, null);
					singleTimeNotificationDialog.show(); 
					AntiDistractionPreferences.setEnabledService(true, this);
				} else if(v.getId() == disclaimerDialoge.findViewById(R.id.dlgCancel).getId()) {
					finish();
				}
				
			}
		}

	}



	@Override
	public void onLogin() {
		Log.d("Facebook Login", "Logged In");
		if(simpleFacebook!=null){
			Log.d("permissions",""+simpleFacebook.getGrantedPermissions());
		}
		// The granted permissions are checked in the profile callback. If "email" is missing,
		// permissions are revoked, and deAuthorizeRequestCallback reports the problem.
		simpleFacebook.getProfile(new OnProfileListener() {

			@Override
			public void onComplete(Profile response) {
				super.onComplete(response);

				List<String> permissions = simpleFacebook.getGrantedPermissions();
				boolean doWeHaveEmailPermission=false;
				if(permissions!=null){
					for (String perm : permissions) {
						if(perm.equalsIgnoreCase("email")){
							doWeHaveEmailPermission=true;
							break;
						}
					}
				}
				if(!doWeHaveEmailPermission ){
					
					//Revoke
			/* make the API call */
			 new Request(
					simpleFacebook.getSession(),
			    "/"+response.getId()+"/permissions",
			    null, 
			    HttpMethod.DELETE, 
			    deAuthorizeRequestCallback
			).executeAsync();
					
				}
				else 
					
				{
					
	               boolean doWeHaveEmail=true;		
	               // Even with the email permission granted, a blank email also revokes
	               // permissions. This error is shown at once, and the callback then leaves it
	               // showing.
	               if(StringUtil.isBlink(response.getEmail())){
	        	   doWeHaveEmail=false;
	        		   
	               }
	               if(!doWeHaveEmail ){
	            	   new Request(
	   						simpleFacebook.getSession(),
	   				    "/"+response.getId()+"/permissions",
	   				    null, 
	   				    HttpMethod.DELETE, 
	   				    deAuthorizeRequestCallback
	   				).executeAsync();
	            	   showErrorDialog(getString(R.string.error_facebook_email_not_found));
	   				
	   				
	               }
	               else 
	            	   
	               {
					showLoadingDialog();
					// The id field is assigned inside the argument list. Empty strings fill two
					// leading fields, and the session token and the profile's raw JSON are sent
					// along.
					FacebookRegistrationRequest request = new FacebookRegistrationRequest(new Date(), getApplicationContext(), NetworkRequestFormat.RequestTag.RegisterConsumer, "", "", id = response.getId(), response.getName(), response.getEmail(), simpleFacebook.getSession().getAccessToken(), response.getGraphObject().getInnerJSONObject().toString());
					// Parsing uses ParserRegisterConsumer. The results come back to this
					// activity's communication methods.
					NetworkRequestImp nri = new NetworkRequestImp(request, ParserRegisterConsumer.class.getName(), UnregisteredActivity.this);
					nri.execute();
	               }
				}


			}

			@Override
			public void onThinking() {
				super.onThinking();
				showLoadingDialog();
			}

			@Override
			public void onFail(String reason) {
				super.onFail(reason);
				hideLoadingDialog();
				Log.d("onFail", "" + reason);
			}

			@Override
			public void onException(Throwable throwable) {
				super.onException(throwable);
				hideLoadingDialog();
				Log.d("onException", "" + throwable);

			}

		});
	}

	@Override
	public void onNotAcceptingPermissions(Permission.Type type) {
		Log.d("Facebook Login", "onNotAcceptingPermissions " + type);
		// Declining a permission drops the session token, so the next login starts from a clean
		// session.
		simpleFacebook.getSession().closeAndClearTokenInformation();
		hideLoadingDialog();
	}

	@Override
	public void onThinking() {
		Log.d("Facebook Login", "onThinking");
		showLoadingDialog();
	}

	@Override
	public void onException(Throwable throwable) {
		Log.d("Facebook Login", "onException");
		hideLoadingDialog();
	}

	@Override
	public void onFail(String s) {
		Log.d("Facebook Login", "onFail");
		hideLoadingDialog();
	}

	@Override
	public void communicationFailedWithError(ErrorInfo error, NetworkRequestFormat.RequestTag requestTag) {
		hideLoadingDialog();
		// Any communication failure clears the session, marks the user unregistered, and shows a
		// connectivity error.
		if(simpleFacebook != null)
		{
			simpleFacebook.getSession().closeAndClearTokenInformation();
		}
		
		
		AntiDistractionPreferences.setRegisteredUser(false, this);
		showErrorDialog(getString(R.string.internet_problem));
	}

	@Override
	public void communicationSuccessFul(NetworkResponseResult result, NetworkRequestFormat.RequestTag requestTag) {
		hideLoadingDialog();
		// When ForceUpdateUtil reports that it handled the error code, nothing else happens here.
		// Otherwise code 0 means success, and any other code is a service error.
		if(!ForceUpdateUtil.handleOutDatedErrorCode(this, result.getResponseStatus().getErrorCode(), result.getResponseStatus().getErrorMessage())){
		if (result.getResponseStatus().getErrorCode() == 0) {
			AntiDistractionPreferences.setRegularRun(true, this);
			AntiDistractionPreferences.setRegisteredUser(true, this);
			AntiDistractionPreferences.setUserId(id, getApplicationContext());
			
			// A user who has logged in with Facebook before skips the rest of the wizard.
			// Otherwise the wizard continues at WizardScreen2Activity, and this screen finishes.
			if(AntiDistractionPreferences.isFacebookLoggedInOnce(getApplicationContext()))
			{
				skipWizard();
			}
			else
			{
				Intent intent = new Intent(this, WizardScreen2Activity.class);
				startActivity(intent);
				finish();
			}
			
		} else {
			
			AntiDistractionPreferences.setRegisteredUser(false, this);
			showErrorDialog(getString(R.string.webservice_error));
			if(simpleFacebook != null)
			{
				// A rejected registration also clears the Facebook session, so the next attempt
				// logs in again.
				simpleFacebook.getSession().closeAndClearTokenInformation();
			}
			
		}
		}
	}

	/////////////////////////////////////
	////// Dialogs//////////
	//////////////////////////////////////
	// show loading dialog
	private void showLoadingDialog() {
		// An error dialog is hidden before the loading dialog is shown. A new dialog is made only
		// if none is showing, so repeated onThinking calls keep a single one.
		hideErrorDialog();
		if ((loadingDialog == null) || !loadingDialog.isShowing()) {
			loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
			loadingDialog.show();
		}
	}

	// hide loading dialog
	private void hideLoadingDialog() {

		if ((loadingDialog != null) && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Always cleared, so the next showLoadingDialog builds a fresh dialog.
		loadingDialog = null;
	}

	// show error dialog
	private void showErrorDialog(String message) {
		hideErrorDialog();
		errorDialog = UIUtil.creatAlertDialog(this, getString(R.string.error), message, false, this, null, getString(R.string.ok), null, false);
		errorDialog.show();
	}

	// hide error dialog
	private void hideErrorDialog() {
		if ((errorDialog != null) && errorDialog.isShowing()) {
			errorDialog.dismiss();
			// The reference is cleared only when the dialog was showing.
			// deAuthorizeRequestCallback checks both null and isShowing.
			errorDialog = null;
		}
	}
	private void showTermsAndConditionsDialog() {
		// Not cancelable. Only Accept or Reject closes it, and both are handled in onClick.
		disclaimerDialoge = UIUtil.creatAlertDialog(this, getString(R.string.terms_title), getString(R.string.terms), false, this, this,getString(R.string.accept_conditions),getString(R.string.reject_conditions),true);
		disclaimerDialoge.show();
	}
	private void showPasswordDialogeIfNeeded() {

		String currentPassword = AntiDistractionPreferences.getPassword(this);
		// The prompt appears only when a password is stored. Its input is compared in onClick
		// against the stored SHA-1 hash.
		if(UIUtil.hasValue(currentPassword)){
			passowordDialoge = UIUtil.creatPromptDialog(this, getString(R.string.enter_password_title), "", false, this, this ,InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passowordDialoge.show();
		}


	}
/**
 * Called once the granted permissions were revoked: closes the session and, unless the missing-email error is showing, tells the user that the email permission is needed.
 */
	 private Request.Callback deAuthorizeRequestCallback = new Request.Callback() {

		public void onCompleted(Response response) {
			hideLoadingDialog();
			FacebookRequestError facebookError = response.getError();
			// Only a successful revoke, meaning no error and a non-null graph object, clears the
			// session and may show the permission message. On an error, only the loading dialog is
			// hidden.
			if(facebookError==null){
				 GraphObject go  = response.getGraphObject(); 
				// if the response is success then go is not equal null
				if(go!=null){
					//disconnect simple Facebook
					if(simpleFacebook!=null){
						simpleFacebook.getSession().closeAndClearTokenInformation();
					}
					// The no-email path has already shown its own error, which stays.
					if(errorDialog==null || !errorDialog.isShowing()){
						showErrorDialog(getString(R.string.error_facebook_email_permission_needed));
					}

				}
			}
		}
  };
}
