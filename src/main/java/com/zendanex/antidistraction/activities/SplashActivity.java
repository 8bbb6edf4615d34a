/*
 * Shows a splash layout for three seconds, then opens either the landing screen or the
 * unregistered screen. Along the way it starts the core service, push registration and an event
 * listener. Push receivers are added in onCreate and onResume and removed in onPause, while
 * navigation is posted in onStart and cancelled in onStop. Each onResume sends a device-name tag
 * on a background task until PushWooshPref records that one send succeeded. Pushwoosh event extras
 * on the activity's intent are cleared through checkMessage and resetIntentValues.
 */
package com.zendanex.antidistraction.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.SendPushTagsCallBack;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.EventManager;
import com.zendanex.antidistraction.util.ForceUpdateUtil;
import com.zendanex.antidistraction.util.PushWooshPref;
import com.zendanex.antidistraction.util.Util;
import com.zendanex.antidistraction.util.VersionUpdateHandler;
import com.zendanex.core.antidistraction.Constants;
import com.zendanex.core.antidistraction.services.MainService;
import com.zendanex.core.antidistraction.util.AntiDistractionEventsRadioStation;
import com.zendanex.core.batteryconsumption.ui.SupportActivityRecognitionActivity;
import com.zendanex.core.common.qlogger.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SplashActivity extends SupportActivityRecognitionActivity {

	/** Splash screen time out in Milli Seconds */
	private static final int SPLASH_DISPLAY_TIME = 3000;
	/** Runs the navigation after the splash time; cleared in onStop */
	private final Handler splashHandler = new Handler();
	/** Set while the push receivers are registered, so onResume after onCreate does not add them twice */
	private boolean receiversRegistered;
	/**
	 * Gets the Pushwoosh registration broadcast and passes it to checkMessage, which removes the
	 * matching extra from the activity's own intent, not from this broadcast.
	 */
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {

		@Override
		public void onRegisterActionReceive(Context context, Intent intent) {

			checkMessage(intent);
		}
	};

	/**
	 * Shows each received push message as a long toast, but only while the receivers are
	 * registered.
	 */
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
		@Override
		protected void onMessageReceive(Intent intent) {
			// "pw_data_json_string" contains JSON payload of push notification.
			showMessage("push message is "
					+ intent.getExtras().getString(
							"pw_data_json_string"));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An intent with EXIT_ME true closes the splash before any receiver, push registration or
		// service is set up, so an exit request starts nothing.
		if (getIntent().getBooleanExtra("EXIT_ME", false) == true) {
			finish();
			return;
		}

		registerReceivers();

		PushManager pushManager = PushManager.getInstance(this);

		//Start push manager, this will count app open for Pushwoosh stats as well
		try {
			// A failure here is only printed, and registration for push still runs on the next
			// line.
			pushManager.onStartup(this);
		} catch(Exception e) {
			e.printStackTrace();
		}

		//Register for push!
		pushManager.registerForPushNotifications();

		// Clears any Pushwoosh event extra on the launching intent, so later getIntent calls no
		// longer see it.
		checkMessage(getIntent());

		// Starts the core service with the class names of the landing, blocked-events and lock
		// screens and the normal running mode.
		MainService.intilizeCoreMainService(SplashActivity.this,
										LandingActivity.class.getName(),
										BlockedEventsActivity.class.getName(),
										LockActivity.class.getName(),
										Constants.MainServiceRunningModes.NORMAL);

		setContentView(R.layout.splash);
		VersionUpdateHandler.handleUpdate(getApplicationContext());
		
		// Registers the shared EventManager with AntiDistractionEventsRadioStation, passing this
		// activity as the context.
		EventManager eventManager = EventManager.getEventManagerSharedInstance(this);
		AntiDistractionEventsRadioStation.listen(eventManager, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		long i = 20;
		System.out.println("Long value = " + i);
		// When ForceUpdateUtil reports that an update is required, no navigation is posted and the
		// splash stays open.
		if (!ForceUpdateUtil.applicationNeedUpdate(this)) {
			// Posted on each onStart and removed by onStop, so coming back to the splash starts
			// the full 3000 ms wait again.
			splashHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					Intent mainIntent;
					// Regular runs open the landing screen in the current task. Otherwise the
					// unregistered screen opens with NEW_TASK and CLEAR_TOP, so an existing
					// instance is brought forward and the activities above it are closed.
					if (AntiDistractionPreferences
							.isRegularRun(SplashActivity.this)) {
						mainIntent = new Intent(SplashActivity.this,
								LandingActivity.class);
						startActivity(mainIntent);
					} else {
						mainIntent = new Intent(SplashActivity.this,
								UnregisteredActivity.class);
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mainIntent);
					}
					// The splash finishes in both cases, and the transition override comes right
					// after finish so the fade animations apply to leaving it.
					SplashActivity.this.finish();
					overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);

				}
			}, SPLASH_DISPLAY_TIME);

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A splash left before its time opens nothing; onStart schedules the navigation again.
		splashHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Pressing back on the splash stops MainService and then ends this process.
		stopService(new Intent(SplashActivity.this, MainService.class));
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void registerReceivers() {
		if (receiversRegistered) {
			return;
		}
		// The flag is set before registering and cleared by unregisterReceivers, so register and
		// unregister calls must stay paired across onResume and onPause.
		receiversRegistered = true;
		// Both actions are prefixed with the package name, so only broadcasts sent with this app's
		// action strings match.
		IntentFilter intentFilter = new IntentFilter(getPackageName()
				+ ".action.PUSH_MESSAGE_RECEIVE");

		registerReceiver(mReceiver, intentFilter);

		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName()
				+ ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers() {
		// Unregister receivers on pause
		receiversRegistered = false;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. Each call has its own try, so a failure on the first still lets the second
		// be removed.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			// pass.
		}

		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			// pass through
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceivers();
		//Sync device name tag to pushwoosh until it has been synced once
		if (!PushWooshPref.isDeviceNameTagSynced(this)) {
			// Runs on every resume until a send succeeds; a failed send leaves the flag unset, so
			// the next resume tries again.
			SendTagTasks asyncTask = new SendTagTasks(
					getApplicationContext());
	        // Use executeOnExecutor with THREAD_POOL_EXECUTOR above Honeycomb MR1
	        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
	            asyncTask.execute();
	        } else {
	            // From Honeycomb on, execute() runs tasks one at a time on one thread, so the pool
	            // lets the tag send run without waiting behind other AsyncTasks.
	            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }
		}
		ForceUpdateUtil.checkApplicationUpdate(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Receivers are removed on every pause and added back on resume, so push toasts appear
		// only while the splash is in the foreground.
		unregisterReceivers();
	}
	
	/**
	 * Static, so the task holds no reference to the activity, only the application context.
	 */
	private static class SendTagTasks extends AsyncTask<Void, Void, Void> {

		final Context context;

		/**
		 * Constructor
		 * 
		 * @param context
		 */
		private SendTagTasks(Context context) {
			// Save application context
			this.context = context.getApplicationContext();
		}

		/**
		 * Send a device tag to Pushwoosh
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... unused) {
			try {
				Map<String, Object> tags = new HashMap<String, Object>();
				// The tag value is the device id from Util, stored under the tag name Device_Name.
				tags.put("Device_Name", Util.getDeviceId(context));
				PushManager.getInstance(context);

				// Send device tags to Pushwoosh

				PushManager.sendTags(context, tags,
						new SendPushTagsCallBack() {
							@Override
							public void taskStarted() {
								Log.e("taskStarted", "true");
							}

							@Override
							public void onSentTagsSuccess(
									Map<String, String> paramMap) {
								if (paramMap != null) {
									Set<String> keySet = paramMap.keySet();
									for (String key : keySet) {
										Log.e("onSentTagsSuccess", "key :"
												+ key + " value :"
												+ paramMap.get(key));
									}
								}

								// Only this success callback marks the tag as synced, which stops
								// the sends started in onResume.
								PushWooshPref
										.setDeviceNameTagSyncedSuccessfully(context);

							}

							@Override
							public void onSentTagsError(Exception paramException) {
								// On error the exception is printed and the synced flag stays
								// unset.
								if (paramException != null) {
									paramException.printStackTrace();
								}

							}
						});
			} catch (Exception e) {
				// Any exception while building or sending the tags is printed, and the task still
				// ends with null.
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Every branch is empty, so the only effect is resetIntentValues. The extras are tested on the
	 * given intent but removed from the activity's own intent.
	 */
	private void checkMessage(Intent intent) {
		if (null != intent) {
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
			} else if (intent.hasExtra("REGISTER_EVENT")) {
			} else if (intent.hasExtra("UNREGISTER_EVENT")) {
			} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
			} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			}

			resetIntentValues();
		}
	}

	/**
	 * Will check main Activity intent and if it contains any pushwoosh data,
	 * will clear it
	 */
	private void resetIntentValues() {
		// Only the first of these extras found, in this order, is removed, so an intent carrying
		// two of them keeps the second.
		Intent mainAppIntent = getIntent();

		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}

		setIntent(mainAppIntent);
	}

	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent runs before checkMessage, so resetIntentValues clears extras from this new
		// intent and later getIntent calls see the cleared one.
		setIntent(intent);

		checkMessage(intent);
	}
	
	
}
