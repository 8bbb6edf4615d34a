/*
 * Main settings screen: each tile either opens a settings activity or flips a stored flag, and the
 * service tile starts the background service or broadcasts a local disable intent. On create it
 * shows the terms dialog on a first run, and after that a password prompt when a password is
 * stored. Every dialog button routes back to the same onClick, which checks which dialog is
 * showing. Facebook login fetches the profile, requires the email permission, and then sends a
 * registration request whose result arrives through the network callbacks. Logout clears
 * registration state, stored events and statistics, then restarts at the splash screen, and
 * loadingDialog and errorDialog are shared by all these paths.
 */
package com.zendanex.antidistraction.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseFragmentActivity;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.ForceUpdateUtil;
import com.zendanex.antidistraction.util.UIUtil;
import com.zendanex.core.antidistraction.Parsers.ParserRegisterConsumer;
import com.zendanex.core.antidistraction.communicationLayer.ErrorInfo;
import com.zendanex.core.antidistraction.communicationLayer.NetworkRequestImp;
import com.zendanex.core.antidistraction.communicationLayer.NetworkRequestInterface;
import com.zendanex.core.antidistraction.database.CoreBlockedEventsDAO;
import com.zendanex.core.antidistraction.networkrequests.FacebookRegistrationRequest;
import com.zendanex.core.antidistraction.networkrequests.NetworkRequestFormat;
import com.zendanex.core.antidistraction.networkresponse.NetworkResponseResult;
import com.zendanex.core.antidistraction.services.MainService;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;
import com.zendanex.core.antidistraction.util.CoreUtil;
import com.zendanex.core.common.qlogger.Log;
import com.zendanex.core.util.SHA1Util;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for its own tiles and for every dialog it builds, as the login
 * listener for SimpleFacebook, and as the receiver of network request results.
 */
public class PreferenceActivity extends BaseFragmentActivity implements View.OnClickListener, OnLoginListener,NetworkRequestInterface {
	ImageView enableServiceBtn ;
	ImageView appsBtn ;
	ImageView passBtn;
	ImageView contsBtn;
	ImageView timeBtn;
	ImageView emergencyBtn;
	ImageView autoBtn;
	ImageView aboutBtn;
	ImageView blockedEventsBtn;
	ImageView sync3GBtn;
	/**
	 * Set only when a password is stored; onClick checks it first, so while it shows, its buttons
	 * take priority over the terms and notice dialogs.
	 */
	Dialog passowordDialoge ;
	Dialog disclaimerDialoge ;
	Dialog singleTimeNotificationDialog;
	Dialog loadingDialog;
	Dialog errorDialog;
	/**
	 * Milliseconds the service tile stays in its disabled middle state after a toggle, before it
	 * shows the final on or off image.
	 */
	private static final long START_STOP_SERVICE_DELAY = 500;
	ImageView facebook;
	private SimpleFacebook simpleFacebook;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Obtained before the layout so that onActivityResult and the Facebook tile can use it;
		// onResume fetches it again.
		simpleFacebook = SimpleFacebook.getInstance(this);
		
		setContentView(R.layout.activity_preference);
		intilizeSettings();
		// Terms come first: the password prompt appears only once terms were accepted earlier, so
		// a first run sees the terms dialog and no password check.
		if(AntiDistractionPreferences.isUserAcceptedTerms(this))
		{
			showPasswordDialogeIfNeeded();
		}else{
			showTermsAndConditionsDialog();
		}
	}
	private void showTermsAndConditionsDialog() {
		// This activity is passed as both button listeners, so accept and reject are handled in
		// onClick through the dialog's dlgAccept and dlgCancel ids.
		disclaimerDialoge = UIUtil.creatAlertDialog(this, getString(R.string.terms_title), getString(R.string.terms), false,this , this,
				getString(R.string.accept_conditions),getString(R.string.reject_conditions),true);
		disclaimerDialoge.show();
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result of the login screen to SimpleFacebook so it can complete the session
        // and call onLogin or a failure callback.
        if(simpleFacebook!=null)
        	simpleFacebook.onActivityResult(this, requestCode, resultCode, data);
    }
	private void intilizeSettings()
	{
		enableServiceBtn = (ImageView) findViewById(R.id.enableService) ;
		enableServiceBtn.setOnClickListener(this);
		appsBtn = (ImageView) findViewById(R.id.apps) ;
		appsBtn.setOnClickListener(this);
		passBtn = (ImageView) findViewById(R.id.pass);
		passBtn.setOnClickListener(this);
		contsBtn = (ImageView) findViewById(R.id.conts);
		contsBtn.setOnClickListener(this);
		timeBtn = (ImageView) findViewById(R.id.time);
		timeBtn.setOnClickListener(this);
		emergencyBtn =(ImageView) findViewById(R.id.emergency);
		emergencyBtn.setOnClickListener(this);
		autoBtn = (ImageView) findViewById(R.id.auto);
		autoBtn.setOnClickListener(this);
		blockedEventsBtn = (ImageView) findViewById(R.id.events);
		blockedEventsBtn.setOnClickListener(this);
		aboutBtn = (ImageView) findViewById(R.id.about);
		aboutBtn.setOnClickListener(this);
		facebook = (ImageView) findViewById(R.id.facebook);
		facebook.setOnClickListener(this);
		sync3GBtn =(ImageView)findViewById(R.id.sync3G);
		sync3GBtn.setOnClickListener(this);
		// Sets the initial image from the stored flag; onClick later flips the image and the flag
		// together.
		boolean isOn3G = AntiDistractionPreferences.isSynchOn3G(this);   
		if(isOn3G)
			sync3GBtn.setImageResource(R.drawable.on);
		else
			sync3GBtn.setImageResource(R.drawable.off);	
	}
	/**
	 * Looks up a drawable id by its file name in this package; getIdentifier returns 0 when no
	 * such drawable exists.
	 */
	public int getResourceId(String name) {

		// Android will compile the drawable file and assign it an ID as
		// an int

		Resources res = getResources();

		return res.getIdentifier(name, "drawable", this.getPackageName());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}
	@Override
	protected void onResume() {
		super.onResume();		
		// Runs on every return to the screen so the Facebook tile and the service state match
		// changes made elsewhere.
		checkFacebookUIState();
		startStopService();
	}
	
	private void checkFacebookUIState()
	{
		simpleFacebook = SimpleFacebook.getInstance(this);
		// Shows the logout image when a session is logged in, and the login image otherwise.
		facebook.setImageResource(simpleFacebook.isLogin()?R.drawable.facebook_logout:R.drawable.facebook_login);
	}
	private void showPasswordDialogeIfNeeded()
	{
		String currentPassword = AntiDistractionPreferences.getPassword(this);
		// No prompt appears when no password is stored; the stored value is compared with a SHA-1
		// hash of the typed text in onClick.
		if(UIUtil.hasValue(currentPassword))
		{
			// These flags together give a text field with masked password input.
			passowordDialoge = UIUtil.creatPromptDialog(this,getString(R.string.enter_password_title), "", false,this,this,InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			passowordDialoge.show();
		}
	}
	private void startStopService()
	{
		// Re-applies the stored enabled flag: startService when enabled, a local disable broadcast
		// when not, then the matching tile image.
		boolean enabled = AntiDistractionPreferences.getEnabledService(this);
		Resources res = getResources();
		Drawable drawable = null;
		if (enabled){
			Intent intent = new Intent(this, MainService.class);
			startService(intent);
			drawable = res.getDrawable(R.drawable.on);
		}
		else{
			// A local broadcast reaches only receivers in this process that registered with
			// LocalBroadcastManager for this action.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.zendanex.antidistraction.disableservice"));
			drawable = res.getDrawable(R.drawable.off);
		}
		enableServiceBtn.setImageDrawable(drawable);
	}
	@Override
	public void onClick(View v) {
		if (v.getId()== enableServiceBtn .getId())
		{
			
			// Shows the middle image and disables the tile, so a second tap cannot toggle again
			// before the delayed runnable restores it.
			enableServiceBtn.setImageDrawable(getResources().getDrawable(R.drawable.on_off_middle));
			enableServiceBtn.setEnabled(false);
			boolean oldEnabledState = AntiDistractionPreferences.getEnabledService(this);
			final boolean newEnabledState = !oldEnabledState;
			// The new state is stored before starting or stopping, so a later onResume re-applies
			// the same state.
			AntiDistractionPreferences.setEnabledService(newEnabledState, this);
			if (newEnabledState){
				Intent intent = new Intent(this, MainService.class);
				startService(intent);
			}
			else{
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.zendanex.antidistraction.disableservice"));
			}
			// The Handler is bound to the main thread's looper, so the runnable runs on the UI
			// thread START_STOP_SERVICE_DELAY after the tap, e.g. 500 ms.
			final Handler h = new Handler();
			Runnable delayedAfterServcieStartup = new Runnable(){
				@Override
				public void run() {
					Resources res = getResources();
					Drawable drawable = null;
					if (newEnabledState)
						drawable = res.getDrawable(R.drawable.on);
					else
						drawable = res.getDrawable(R.drawable.off);
					enableServiceBtn.setImageDrawable(drawable);
					enableServiceBtn.setEnabled(true);
				}
			};
			
			h.postDelayed(delayedAfterServcieStartup,START_STOP_SERVICE_DELAY);
			
		}else if(v.getId()== appsBtn .getId()){
			Intent intent = new Intent(getApplicationContext(), SuperApplicationSelectorActivity.class);
			startActivity(intent);
		}else if(v.getId() == passBtn .getId()){
			Intent intent = new Intent(getApplicationContext(), PasswordActivity.class);
			startActivity(intent);
		}else if(v.getId() == contsBtn .getId()){
			Intent intent = new Intent(getApplicationContext(), SuperContactSelectorActivity .class);
			startActivity(intent);
		}else if(v.getId() == timeBtn .getId()){
			Intent intent = new Intent(getApplicationContext(), EnabledTimeActivity.class);
			startActivity(intent);
		}else if(v.getId() == emergencyBtn .getId()){
			Intent intent = new Intent(getApplicationContext(), EmergencyActivity.class);
			startActivity(intent);
		}else if(v.getId() == autoBtn .getId()){
			Intent intent = new Intent(getApplicationContext(), AutoReplyActivity .class);
			startActivity(intent);
		}else if(v.getId() == blockedEventsBtn .getId()){
			Intent intent = new Intent(getApplicationContext(), BlockedEventsActivity .class);
			startActivity(intent);
		}else if(v.getId() == aboutBtn .getId()){
			Intent intent = new Intent(getApplicationContext(), HelpAndAboutSelectorActivity.class);
			startActivity(intent);
		}else if(v.getId() == sync3GBtn .getId()){
			// Flips the stored 3G sync flag and its image; for example, a stored true becomes
			// false and the tile shows off.
			boolean isOn3G = AntiDistractionPreferences.isSynchOn3G(this);
			if(isOn3G)
			{
				sync3GBtn.setImageResource(R.drawable.off);
				AntiDistractionPreferences.setSyncOn3G(false, this);
				
			}else {
				sync3GBtn.setImageResource(R.drawable.on);
				AntiDistractionPreferences.setSyncOn3G(true, this);
			}
			
		}else if(v.getId() == R.id.facebook){
			
			// Both login and logout need the network; when offline, an error dialog is shown and
			// the tap stops here.
			if(!CoreUtil.isOnline(getApplicationContext()))
			{
				showErrorDialog(getString(R.string.internet_problem));
				return;
			}
			if(simpleFacebook.isLogin())
			{
				// The logout callbacks show the loading dialog while work is in progress and hide
				// it on completion, failure or exception.
				simpleFacebook.logout(new OnLogoutListener() {

					@Override
					public void onLogout() {
						// Logout resets the registration, user id and run flags, wipes stored
						// blocked events on a background thread and resets statistics before
						// restarting at the splash screen.
						AntiDistractionPreferences.setRegisteredUser(false , getApplicationContext());
						AntiDistractionPreferences.setAnonymousRegisteredSuccessfully(false,getApplicationContext());
						checkFacebookUIState();
						hideLoadingDialog();
						AntiDistractionPreferences.setUserId(null , getApplicationContext());
						CoreAntiDistractionPreferences.setRegularRun(false,getApplicationContext());
						WizardMainActivity.isSkiped=false;
						// Database deletion runs off the UI thread; the task keeps only the
						// application context, so it does not hold this activity.
						new Thread(new DeleteDatabaseRecordsTask(getApplicationContext())).start();
						AntiDistractionPreferences.resetStatistics(getApplicationContext());
						Intent i = new Intent(getApplicationContext(), SplashActivity.class);
						// CLEAR_TOP removes activities above an existing SplashActivity in the
						// task instead of stacking another one on top.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.zendanex.antidistraction.disableservice"));
						// The running service is told to stop, while the core enabled flag is set
						// to true for the next run.
						CoreAntiDistractionPreferences.setEnabledService(true,getApplicationContext());
						AntiDistractionPreferences.setFacebookLoggedInOnce(getApplicationContext(), true);
						finish();
					}



					@Override
					public void onThinking() {
						showLoadingDialog();
					}



					@Override
					public void onException(Throwable throwable) {
						hideLoadingDialog();
					}



					@Override
					public void onFail(String reason) {
						hideLoadingDialog();
					}
				});
			
			}else {			
				// The login result arrives through this activity's OnLoginListener methods, which
				// relies on onActivityResult forwarding to SimpleFacebook.
				simpleFacebook.login(this);
			}
		}
		// Dialog buttons share this listener, so the showing dialog decides which handling
		// applies, checked in order: password, terms, then the one-time notice. A tile tap also
		// reaches these checks, but only a dialog button id matches.
		if(passowordDialoge!=null && passowordDialoge.isShowing())
		{
			if(v.getId() == passowordDialoge. findViewById(R.id.dlgAccept).getId())
			{
				EditText prombtDlgText = (EditText)passowordDialoge.findViewById(R.id.dlgText);
				// The trimmed text is hashed with SHA-1 and compared to the stored hash; on a
				// mismatch the dialog stays open and shows an error message.
				String enterdPassword = prombtDlgText.getText().toString().trim();
				String storedPassord = AntiDistractionPreferences.getPassword(this);
				if(storedPassord.equals(SHA1Util.stringToSHA1(enterdPassword)))
				{
					passowordDialoge.dismiss();
				}else {
					TextView error = (TextView)passowordDialoge.findViewById(R.id.dlgError);
					error.setText(getString(R.string.wrong_password_error_msg));
				}
			}else if (v.getId() == passowordDialoge .findViewById(R.id.dlgCancel).getId())
			{
				// Cancelling the password prompt closes the whole screen, so the settings are not
				// reachable without the password.
				finish();
			}
		}
		else if (disclaimerDialoge!=null && disclaimerDialoge.isShowing())
		{
			if(v.getId() == disclaimerDialoge. findViewById(R.id.dlgAccept).getId())
			{
				disclaimerDialoge.dismiss();
				// Accepting stores the choice, shows the one-time notice, and enables and starts
				// the service right away.
				AntiDistractionPreferences.setUserAcceptedTerms(true, this);
				singleTimeNotificationDialog = UIUtil.creatAlertDialog(this, getString(R.string.single_time_notification_title), getString(R.string.single_time_notification_body), false,this , null);
				singleTimeNotificationDialog.show();	
				AntiDistractionPreferences.setEnabledService(true, this);
				startStopService();
			}else if (v.getId() == disclaimerDialoge .findViewById(R.id.dlgCancel).getId())
			{
				finish();
			}
			
		}else if(singleTimeNotificationDialog!=null && singleTimeNotificationDialog.isShowing())
		{
			// Any click while the notice shows dismisses it, since it was built with only this
			// activity as its listener.
			singleTimeNotificationDialog.dismiss();
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();		
	}
	private void showSpeedDialog(){
		
	
	}
	
	
	
	private void showLoadingDialog()
	{
		// Any error dialog is closed first, so the two never stack.
		hideErrorDialog();
		// A new progress dialog is created only when none is showing, so repeated onThinking calls
		// do not stack dialogs.
		if(loadingDialog==null || !loadingDialog.isShowing())
		{
			loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
			loadingDialog.show();
		}
	}
	
	private void hideLoadingDialog()
	{
		if(loadingDialog!=null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
			
		}
		// Reset to null even when the dialog was not showing, so the next show builds a fresh one.
		loadingDialog=null;
	}
	
	
	private void showErrorDialog(String message)
	{
		// An earlier error dialog is replaced rather than stacked.
		hideErrorDialog();
		errorDialog = UIUtil.creatAlertDialog(this, getString(R.string.error), message, false,this ,null,getString(R.string.ok),null,false);
		errorDialog.show();
	}
	
	private void hideErrorDialog()
	{
		if(errorDialog!=null && errorDialog.isShowing())
		{
			errorDialog.dismiss();
			errorDialog=null;
		}
	}
	@Override
	public void communicationFailedWithError(ErrorInfo error,
			NetworkRequestFormat.RequestTag requestTag) {
		// When registration fails, the Facebook session is cleared so the tile returns to login.
		// The message names an internet problem when offline, and a web service error otherwise.
		hideLoadingDialog();
		if(simpleFacebook!=null)
		{
			simpleFacebook.getSession().closeAndClearTokenInformation();
			checkFacebookUIState();
		}
		int res_val = R.string.webservice_error;
		if(!CoreUtil.isOnline(getApplicationContext()))
			res_val = R.string.internet_problem;
		showErrorDialog(getString(res_val));
		
	}
	@Override
	public void communicationSuccessFul(NetworkResponseResult result,
			NetworkRequestFormat.RequestTag requestTag) {
		hideLoadingDialog();
		// ForceUpdateUtil handles an outdated-version error code, and processing ends here when it
		// returns true.
		if(ForceUpdateUtil.handleOutDatedErrorCode(this,result.getResponseStatus().getErrorCode(),result.getResponseStatus().getErrorMessage()))
			return;
		
		// Error code 0 means registration succeeded: the regular run is flagged and statistics are
		// reset. Any other code clears the Facebook session and shows an error.
		if(result.getResponseStatus().getErrorCode()==0)
		{
			AntiDistractionPreferences.setRegularRun(true,this);
			AntiDistractionPreferences.resetStatistics(this);
			checkFacebookUIState();
		}else {
			showErrorDialog(getString(R.string.webservice_error));
			if(simpleFacebook!=null)
				simpleFacebook.getSession().closeAndClearTokenInformation();
			checkFacebookUIState();
		}
	}
	/**
	 * After login the profile is fetched. Registration goes ahead only when the email permission
	 * was granted; otherwise all granted permissions are revoked through a Graph API DELETE.
	 */
	@Override
	public void onLogin() {
		Log.d("Facebook Login", "Logged In");
		if(simpleFacebook!=null)
			Log.d("permissions", ""+simpleFacebook.getGrantedPermissions());
		
		// Get user's profile
		simpleFacebook.getProfile(new OnProfileListener() {

			@Override
			public void onComplete(Profile response) {
				super.onComplete(response);
				
				List<String> permissions = simpleFacebook.getGrantedPermissions();
				boolean doWeHaveEmailPermission = false;
				// A null permission list counts as no email permission.
				if(permissions!=null)
				{
					for (String permission : permissions) {
						// The match on the permission name ignores case; for example, a list of
						// public_profile and email sets the flag.
						if(permission.equalsIgnoreCase("email"))
						{
							doWeHaveEmailPermission=true;
							break;
						}
					}
				}
				
				if(!doWeHaveEmailPermission)
				{
					// A DELETE on /{user-id}/permissions revokes the app's permissions, and the
					// response goes to deAuthorizeRequestCallback.
					new Request(simpleFacebook.getSession(), "/" + response.getId() + "/permissions", null, HttpMethod.DELETE, deAuthorizeRequestCallback).executeAsync();
				}else {
					showLoadingDialog();
					// The request carries the profile id, name, email, access token and the raw
					// profile JSON, with empty strings in the two fields before them.
					FacebookRegistrationRequest request = new FacebookRegistrationRequest(new Date(), getApplicationContext(), NetworkRequestFormat.RequestTag.RegisterConsumer, "", "",response.getId(),response.getName(),
							response.getEmail(), simpleFacebook.getSession().getAccessToken(), response.getGraphObject().getInnerJSONObject().toString());
					
					// This activity is the NetworkRequestInterface, so communicationSuccessFul or
					// communicationFailedWithError receives the outcome.
					NetworkRequestImp nri = new NetworkRequestImp(request, ParserRegisterConsumer.class.getName(), PreferenceActivity.this);
					nri.execute();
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
			}

			@Override
			public void onException(Throwable throwable) {
				super.onException(throwable);
				hideLoadingDialog();
			}
		});

	}
	@Override
	public void onNotAcceptingPermissions(Permission.Type type) {
		// The user declined a requested permission, so the session token is cleared and the
		// SimpleFacebook state is cleaned.
		simpleFacebook.getSession().closeAndClearTokenInformation();
		simpleFacebook.clean();
		hideLoadingDialog();
		Log.d("Facebook Login", "onNotAcceptingPermissions " + type);
	}
	@Override
	public void onThinking() {
		Log.d("Facebook Login", "onThinking");
		showLoadingDialog();
		
		
	}
	@Override
	public void onException(Throwable throwable) {
		Log.d("Facebook Login", "onException"+throwable);
		hideLoadingDialog();
		
	}
	@Override
	public void onFail(String reason) {
		Log.d("Facebook Login", "onFail");
		hideLoadingDialog();
		
	}
	
	/**
	 * Handles the revocation response: when it succeeded with a body, the session is closed and
	 * the user is told that the email permission is needed.
	 */
	private Request.Callback deAuthorizeRequestCallback = new Request.Callback() {

		@Override
		public void onCompleted(Response response) {
			hideLoadingDialog();
			FacebookRequestError error = response.getError();

			if (error == null && response.getGraphObject() != null) {
				if(simpleFacebook!=null)
					simpleFacebook.getSession().closeAndClearTokenInformation();
				showErrorDialog(getString(R.string.error_facebook_email_permission_needed));

			}
		}

	};
	/**
	 * Static, so it holds no reference to the activity.
	 */
	private static class DeleteDatabaseRecordsTask implements Runnable  {

		private final Context context;
		
		private DeleteDatabaseRecordsTask(Context context) {
			this.context = context.getApplicationContext();
		}
		
		@Override
		public void run() {
			
			// On the worker thread the DAO is opened, all blocked events are deleted, and it is
			// then closed, in that order.
			CoreBlockedEventsDAO doa = new CoreBlockedEventsDAO(	context);
			doa.open();
			doa.deleteAllEventsFromDatabase();
			doa.close();
	    }
	    
		
	}
	
}
