/*
 * Home screen that toggles a stored service-enabled flag and keeps MainService in line with it:
 * enabling starts the service, and disabling sends a local disableservice broadcast. Every
 * onResume re-applies the stored flag through startStopService and refreshes the speed or GPS
 * line. This brings the service and the go button image back in sync after returning from another
 * screen. The other buttons only launch help, settings, log, statistics and two WebViewActivity
 * pages. An EXIT_ME extra, on creation or on a new intent, closes the screen instead, and
 * onDestroy ends the process while the terms have not been accepted.
 */
package com.zendanex.antidistraction.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendanex.antidistraction.MyApp;
import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseFragmentActivity;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.EventsSynchManager;
import com.zendanex.core.antidistraction.services.MainService;

import java.util.Locale;

/**
 * Activity which represents landing page for the app where user can start /
 * stop the drive lock service, see basic statics and make basic configuration
 * 
 */
public class LandingActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * How long the go button stays grey and disabled after a toggle before its image is restored.
     */
    private static final long START_STOP_SERVICE_DELAY = 500; // half a second in MS
    Button goButton;
    ImageButton helpButton;
    Button settingsButton, statisticsButton, logButton,rankingButton,leaderBoradButton;
    TextView speedInfoText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // check if activity is instantiated because
        // it has finished its job and like to finish
        // activity tree from child activity.
        if (getIntent().getBooleanExtra("EXIT_ME", false)) {
            finish();
        } else { // continue with landing activity
            // Only this branch inflates the layout and wires the views, so the view fields stay
            // unset on an EXIT_ME start.
            setContentView(R.layout.activity_landing);
            intializeViews();

            // Mark that the app has already run, so the intro is skipped
            // next time user opens app.
            AntiDistractionPreferences.setRegularRun(true, this);
            // Marks the wizard as skipped and issues a synch request through the shared
            // EventsSynchManager on every creation.
            WizardMainActivity.isSkiped = true;
            EventsSynchManager esm = EventsSynchManager.getEventSynchManagerSharedInstance(this);
            esm.makeSynchRequest();

            // savedInstanceState is null only on a fresh start, so registration is not repeated
            // when the activity is recreated, for example after rotation.
            if (savedInstanceState == null) {
                MyApp.registerAnonymousUserIFNeeded();
            }

        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // update current intent used
        setIntent(intent);
        // setIntent above makes getIntent return this new intent, so an EXIT_ME delivered to the
        // existing instance closes it too.
        if (getIntent().getBooleanExtra("EXIT_ME", false)) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void intializeViews() {


        helpButton = (ImageButton) findViewById(R.id.info_btn);
        helpButton.setOnClickListener(this);

        goButton = (Button) findViewById(R.id.go_btn);
        // The Arabic locale gets its own go image, and the same check is repeated wherever the off
        // image is chosen.
        if(Locale.getDefault().getLanguage().equals("ar")){
        	goButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.go_arabic));
        }
        goButton.setOnClickListener(this);
        statisticsButton = (Button) findViewById(R.id.statistics_btn);
        statisticsButton.setOnClickListener(this);
        
        logButton = (Button) findViewById(R.id.log_btn);
        logButton.setOnClickListener(this);
        
        
        settingsButton = (Button) findViewById(R.id.settings_btn);
        settingsButton.setOnClickListener(this);
        rankingButton = (Button) findViewById(R.id.ranking_btn);
        rankingButton.setOnClickListener(this);
        leaderBoradButton = (Button) findViewById(R.id.leaderboard_btn);
        leaderBoradButton.setOnClickListener(this);
        speedInfoText = (TextView) findViewById(R.id.lock_speed_text);       
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == goButton.getId()) {
            // disable button till start / stop service message done
            goButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.power_grey));
            // Disabling blocks a second toggle until the delayed runnable re-enables the button.
            goButton.setEnabled(false);
            // toggle the enabled state of MainService
            final boolean oldEnabledState = AntiDistractionPreferences.getEnabledService(LandingActivity.this);
            // The new state comes from the stored flag, not the button image, and is saved before
            // the service is started or told to stop.
            final boolean newEnabledState = !oldEnabledState;
            AntiDistractionPreferences.setEnabledService(newEnabledState, this);
            if (newEnabledState) {
                Intent intent = new Intent(this, MainService.class);
                startService(intent);
            } else {
                // Disabling is signalled only by this local broadcast; no stopService call is made
                // here.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.zendanex.antidistraction.disableservice"));
            }
            // set delay on reactivating button in UI as start / stop service might take time
            Handler h = new Handler();
            
            /**
             * restores the go button image and enables it again after the delay
             */
            Runnable delayedAfterServcieStartup = new Runnable() {
                @Override
                public void run() {

                    Drawable drawable = null;
                    Resources res = getResources();
                    // The image comes from the captured newEnabledState, so it reflects this tap
                    // regardless of any later change to the stored flag.
                    if (newEnabledState) {
                        drawable = res.getDrawable(R.drawable.power_green);
                    } else {
                        if(Locale.getDefault().getLanguage().equals("ar")){
                        	drawable = res.getDrawable(R.drawable.go_arabic);
                        }
                        else
                        	drawable = res.getDrawable(R.drawable.go);
                    }
                    goButton.setBackgroundDrawable(drawable);
                    goButton.setEnabled(true);
                }
            };
            // The Handler is created on the UI thread during the click, so the runnable runs there
            // after 500 ms.
            h.postDelayed(delayedAfterServcieStartup, START_STOP_SERVICE_DELAY);

        } else if (view.getId() == helpButton.getId()) {
           
            Intent intent = new Intent(getApplicationContext(), HelpAndAboutSelectorActivity.class);
     		startActivity(intent);
        } else if (view.getId() == settingsButton.getId()) {
            Intent mainIntent = new Intent(this, PreferenceActivity.class);
            startActivity(mainIntent);
        }

        else if (view.getId() == logButton.getId()) {

            Intent intent = new Intent(getApplicationContext(), BlockedEventsActivity.class);
     		startActivity(intent);
           
        }
        
        else if (view.getId() == statisticsButton.getId()) {

        	
        	Intent intent = new Intent(getApplicationContext(), StatisticsActivity.class);
     		startActivity(intent);
        }
        else if (view.getId() == rankingButton.getId()) {

        	
        	openRankingPage();
        }
        else if (view.getId() == leaderBoradButton.getId()) {

        	openPrizesPage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // update according to speed ...
        int selectedSpeed = AntiDistractionPreferences.getMinimumSpeed(this);
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Example: with GPS on and a minimum speed of 20, speed_info_text is formatted with 20;
        // with GPS off, the GPS-disabled message replaces it.
        String s = isGPSEnabled?String.format(getString(R.string.speed_info_text), selectedSpeed):getString(R.string.ongoing_message_gps_disabled);
        speedInfoText.setText(s);
        // Runs on every resume, so the service start or the disable broadcast is sent again
        // according to the stored flag.
        startStopService();
       

    }

    /**
     * Aligns the service and the go button image with the stored flag: a start request and the
     * green power image when enabled, otherwise the disable broadcast and the locale's go image.
     */
    private void startStopService() {
        boolean enabled = AntiDistractionPreferences.getEnabledService(this);
        Drawable drawable = null;
        Resources res = getResources();
        if (enabled) {
            Intent intent = new Intent(this, MainService.class);
            startService(intent);
            drawable = res.getDrawable(R.drawable.power_green);
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.zendanex.antidistraction.disableservice"));
            if(Locale.getDefault().getLanguage().equals("ar")){
            	drawable = res.getDrawable(R.drawable.go_arabic);
            }
            else
            	drawable = res.getDrawable(R.drawable.go);
        }
        goButton.setBackgroundDrawable(drawable);
    }

    /**
     * The ranking and prizes pages differ only in the webViewName extra, a title string resource
     * passed to WebViewActivity.
     */
    private void openRankingPage() {
    	
    	Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
    	intent.putExtra("webViewName", getString(R.string.title_activity_web_view_ranking));
		startActivity(intent);
	}
   
    

    private void openPrizesPage() {
    	Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
    	intent.putExtra("webViewName", getString(R.string.title_activity_web_view_leader_board));
		startActivity(intent);
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Kill the process if the user has not accepted the terms
        if (!AntiDistractionPreferences.isUserAcceptedTerms(this)) {
            // Ends the app's whole process rather than just this activity whenever the terms are
            // still unaccepted when it is destroyed.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
