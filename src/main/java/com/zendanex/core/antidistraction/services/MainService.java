package com.zendanex.core.antidistraction.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.zendanex.core.antidistraction.Constants;
import com.zendanex.core.antidistraction.R;
import com.zendanex.core.antidistraction.database.CoreBlockedEventsDAO;
import com.zendanex.core.antidistraction.entities.ReportEventResponse;
import com.zendanex.core.antidistraction.gps.AntiDistractionGpsHandler;
import com.zendanex.core.antidistraction.gps.AntiDistractionGpsHandlerImpl;
import com.zendanex.core.antidistraction.util.AntiDistractionEventsRadioStation;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;
import com.zendanex.core.antidistraction.util.CoreUtil;
import com.zendanex.core.antidistraction.util.EstimoteDriverDetection;
import com.zendanex.core.antidistraction.util.LockScreenHandler;
import com.zendanex.core.antidistraction.util.StatisticsEngine2;
import com.zendanex.core.common.qlogger.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class MainService extends Service {
	public static String TAG = "MainService";
	public enum MainServiceSnoozeMode {
		normal, snoozed,
	}
	private MainServiceSnoozeMode snoozeMode = MainServiceSnoozeMode.normal;
	private final Handler snoozeHandler = new Handler();
	private final ReentrantLock lock = new ReentrantLock();
	private boolean serviceEnabled;
	private int minSpeed;
	private boolean internalServicesRunning;
	private AntiDistractionGpsHandler antiDistractionGpsHandler;
	private LockScreenHandler lockScreenResurrector;
	private PhoneCallsHandler phoneCallsHandler;
	private InternetUsagehandler interntUsagehandler;
	private StatisticsEngine2 statisticsEngine2;
	private Timer scheduleInternalSubservicesTimer;
	private SMSHandler smsHandler;
	private boolean callInProgress;
	private boolean currentLockStatus;
	private TimerTask scheduleInternalSubservicesTask = new ScheduleInternalSubservicesTask();
	private TimerTask notificationTimerTask;
	private Timer notificationTimer;
	private final BroadcastReceiver timeChangedReceiver = new TimeChangedBroadcastReceiver();
	private final ScreenBroadcastReceiver screenBroadcastReceiver = new ScreenBroadcastReceiver();
	IncomingCommunicationBroadcastReceiver communicationBroadcastReceiver;
	boolean isScreenOn = true;
	// Blocked Events notification details...
	public final int BLOCKED_EVENTS_NITIFICATION_ID = 1983;
	public final int ONGOING_NITIFICATION_ID = 1234;
	private String mainActivityClassName;
	private String blockedEventActivityClassName;
	private String lockActivityClassName;
	/**
	 * Delay in milliseconds before the blocked-events notification is shown, restarted by each
	 * unlock update.
	 */
	private final long BLOCKED_EVENTS_NOTIFICATION_DELAY = 5000;
	private int serviceMode;
	/**
	 * -1 means no ringer mode is saved. Any other value is an AudioManager ringer mode to restore.
	 */
	private int originalSoundSettings=-1;
	/**
	 * True only while this service has the ringer forced to silent.
	 */
	boolean alreadySilenced;
	private int lastKnownSpeed;
	/**
	 * Default true, so locking works when no seat information has been received.
	 */
	private boolean driverIsInHisSeat=true;
	private ReportEventResponse reportEventResponse;
	/**
	 * Must be called before the service is started, otherwise onCreate finds the activity names
	 * unset and stops. Modes other than 1 or 2 are stored but leave the time-scheduling flag
	 * unchanged.
	 */
	public static void intilizeCoreMainService(Context c,
			String mainActivityClassName, String blockedEventActivityClassName,
			String lockActivityClassName, int serviceMode) {
		CoreAntiDistractionPreferences.setMainActivitieClassName(
				mainActivityClassName, c);
		CoreAntiDistractionPreferences.setLockActivitiesClassName(
				lockActivityClassName, c);
		CoreAntiDistractionPreferences.setBlockedActivitieClassName(
				blockedEventActivityClassName, c);
		CoreAntiDistractionPreferences.setServicMode(serviceMode, c);
		// 1 = run always, 2 = time scheduled
		if (serviceMode == 1) {
			CoreAntiDistractionPreferences.setTimeSchedulingEnabled(false, c);
		} else if (serviceMode == 2) {
			CoreAntiDistractionPreferences.setTimeSchedulingEnabled(true, c);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		Log.i(TAG, "onCreate() called at" + getCurrentDateTime());
		serviceMode = CoreAntiDistractionPreferences
				.getServiceMode(MainService.this);
		// A null name for any of the three activities fails this check.
		boolean result = setActivitiesNames();
		if (!result) {
			Log.i(TAG,
					"ERROR:Unable to start service because the main activite names are not set correctly ,to fix this call intilizeCoreMainService from your main activity");
			stopSelf();
		}
		// Receivers are registered in onCreate and unregistered in onDestroy, so each registration
		// is paired once per service instance.
		registerAllBroadcastRecievers();

	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy() called at" + getCurrentDateTime());
		// Receivers go first, so no broadcast can restart subservices while they are being shut
		// down.
		unregisterAllBroadcastRecievers();
		resetStartStopTimer();
		// The fresh timer is not used after teardown; cancelling it ends its thread.
		scheduleInternalSubservicesTimer.cancel();
		shutdownInternalSubServices();
		stopForeground(true);
	}

	@Override
	public void onStart(Intent intent, int startid) {
		Log.i(TAG, "onStart() called at" + getCurrentDateTime());

	}

	private boolean setActivitiesNames() {
		mainActivityClassName = CoreAntiDistractionPreferences
				.getMainActivitieClassName(MainService.this);
		blockedEventActivityClassName = CoreAntiDistractionPreferences
				.getBlockedActivitiesClassName(MainService.this);
		lockActivityClassName = CoreAntiDistractionPreferences
				.getLockActivitieClassName(MainService.this);
		if((mainActivityClassName == null)||(blockedEventActivityClassName == null)||(lockActivityClassName == null)){
			return false;
		}
		return true;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand()  called at" + getCurrentDateTime());
		// Must run before readPreferencesAndStartInternalServices, which calls methods on every
		// handler created here.
		initializeServiceIfNeeded();
		// Make the service run in the foreground
		startServiceAsForeground();
		readPreferencesAndStartInternalServices();
		if (serviceMode == 2) {
		}
		// Not sticky: if the system kills the service, it is not recreated until something starts
		// it again.
		return START_NOT_STICKY;
	}

	/**
	 * read one from the preferences values and start the intrenal (real)
	 * services
	 */
	private void readPreferencesAndStartInternalServices() {
		// Handlers refresh their own settings first. readPreferences must come before
		// handleInternalSubServices, because serviceEnabled decides between starting and stopSelf.
		interntUsagehandler.refreshPreferencesValues();
		phoneCallsHandler.refreshPreferencesValues();
		smsHandler.refreshPreferencesValues();
		antiDistractionGpsHandler.refreshPreferencesValues();
		readPreferences();
		handleInternalSubServices();
	}

	/**
	 * create the main objects that will be used in the whole service ,like a
	 * prossess controler for each microservice
	 */
	private void initializeServiceIfNeeded() {
		// Lazy and idempotent, so repeated onStartCommand calls reuse the same handlers.
		// lastKnownSpeed is reset only when the GPS handler is first created.
		if (antiDistractionGpsHandler == null) {
			antiDistractionGpsHandler = new AntiDistractionGpsHandlerImpl(this);
			lastKnownSpeed=0;
		}
		if (lockScreenResurrector == null) {
			// lockActivityClassName comes from setActivitiesNames in onCreate, which runs before
			// any onStartCommand.
			lockScreenResurrector = new LockScreenHandler(MainService.this,lockActivityClassName);
		}
		if (phoneCallsHandler == null) {
			phoneCallsHandler = new PhoneCallsHandler(MainService.this);
		}
		if (smsHandler == null) {
			smsHandler = new SMSHandler(MainService.this);
		}
		if (interntUsagehandler == null) {
			interntUsagehandler = new InternetUsagehandler(MainService.this);
		}
		if (statisticsEngine2 == null) {
			statisticsEngine2 = new StatisticsEngine2(this);
		}
	}

	/*
	 * Register all BroadCast receivers used by the service , called from
	 * onCreate
	 */
	private void registerAllBroadcastRecievers() {
		IntentFilter timeChangedIntentFilter = new IntentFilter();
		timeChangedIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		timeChangedIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		registerReceiver(timeChangedReceiver, timeChangedIntentFilter);

		if (communicationBroadcastReceiver == null)
			communicationBroadcastReceiver = new IncomingCommunicationBroadcastReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zendanex.antidistraction.snooze");
		intentFilter.addAction("com.zendanex.antidistraction.saveme");
		intentFilter.addAction("com.zendanex.antidistraction.disableservice");
		intentFilter.addAction("com.zendanex.antidistraction.callnumber");
		intentFilter.addAction("com.zendanex.antidistraction.speedupdated");
		intentFilter
				.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.newGpsFixAvailable");
		intentFilter
				.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusEnabled");
		intentFilter
				.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusDisabled");
		intentFilter
				.addAction("com.zendanex.antidistraction.callInProgress");
		intentFilter
				.addAction("com.zendanex.antidistraction.callFinished");
		intentFilter
				.addAction("com.zendanex.antidistraction.settingsChanged");
		intentFilter
		        .addAction("com.zendanex.antidistraction.driverSeatChange");
		intentFilter
		        .addAction("com.zendanex.antidistraction.beaconConfigChange");
		// Local broadcasts only reach receivers in this process. Only senders inside the app can
		// deliver these actions.
		LocalBroadcastManager.getInstance(this).registerReceiver(communicationBroadcastReceiver, intentFilter);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Screen on/off broadcasts are delivered only to receivers registered at runtime, not to
		// manifest ones.
		registerReceiver(screenBroadcastReceiver, filter);

	}

	/*
	 * read from the preferences the needed preferences and change the local
	 * vars to holds the new preferences value
	 */
	private void readPreferences() {
		serviceEnabled = CoreAntiDistractionPreferences
				.getEnabledService(MainService.this);
		minSpeed = CoreAntiDistractionPreferences
				.getMinimumSpeed(MainService.this);
		lockScreenResurrector.refreshSuperApplicationList();
		
	}

	/*
	 * return the current date and time as string
	 */
	private String getCurrentDateTime() {
		Date date = new Date(CoreUtil.getCurrentTimeStampInMillis());
		return date.toString();
	}

	/*
	 * unregister all broadcast recivers that were created from the onCreate to
	 * free some resorces
	 */
	private void unregisterAllBroadcastRecievers() {
		unregisterReceiver(timeChangedReceiver);
		LocalBroadcastManager.getInstance(MainService.this).unregisterReceiver(communicationBroadcastReceiver);
		unregisterReceiver(screenBroadcastReceiver);
	}

	/**
	 * get the class name of the main activity (using the stored value in
	 * mainActivityClassName) and start the service as foreground service
	 */
	private void startServiceAsForeground() {
		// If the main activity class cannot be loaded, the service is not made foreground, and the
		// error is only logged.
		try {
			final Class<?> mainActivityClass = Class
					.forName(mainActivityClassName);
			Intent intent = new Intent(this, mainActivityClass);
			startForeground(
					ONGOING_NITIFICATION_ID,
					creatAntiDistractionOngoingNotificationObject(
							getString(R.string.ongoing_message_ok), intent));
		} catch (Exception e) {
			Log.i(TAG,
					"Unable to start background service " + e.getMessage());
		}

	}

	/**
	 * recive a string message and intent and update the ongoing message to the
	 * new message and the intent
	 */
	private void updateServiceForegroundMessage(String message, Intent intent) {
		startForeground(ONGOING_NITIFICATION_ID,
				creatAntiDistractionOngoingNotificationObject(message, intent));
	}

	/**
	 * recive a string message to display at the notification and an intent to
	 * fire whenever the notification object clicked and return a notification
	 * object that can be used in the startforgroung method
	 */
	private Notification creatAntiDistractionOngoingNotificationObject(
			String messageBody, Intent intent) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(getString(R.string.app_name)).setAutoCancel(false).setOngoing(true)
				.setContentText(messageBody);
		// Sets flags on the caller's intent object, so the intent passed in is changed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with flags 0 returns any existing matching PendingIntent unchanged.
		// Intents differing only in extras share one PendingIntent.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
		mBuilder.setContentIntent(pIntent);
		Notification inprogressnotification = mBuilder.getNotification();
		return inprogressnotification;
	}

	/*
	 * start or stop subservices based on the user configs
	 */
	private void handleInternalSubServices() {
		// Disabled means stopSelf, which leads to onDestroy and a full shutdown.
		if (serviceEnabled) {
			Log.d(TAG, "Service is set to Run all day!");
			startInternalSubServices();
		} else {
			stopSelf();
		}
	}

	/*
	 * return "now" as date
	 */
	public Date now() {
		return new Date(CoreUtil.getCurrentTimeStampInMillis());
	}

	/*
	 * intilize the timers that will handle the start and stop of the sub
	 * services
	 */
	private void resetStartStopTimer() {
		Log.d(TAG, "resetStartStopTimer Called -reseting all timers");
		if (scheduleInternalSubservicesTimer != null)
			scheduleInternalSubservicesTimer.cancel();
		if (scheduleInternalSubservicesTask != null)
			scheduleInternalSubservicesTask.cancel();
		// A cancelled TimerTask cannot be scheduled again, so fresh Timer and task objects replace
		// the old ones. Nothing is scheduled here.
		scheduleInternalSubservicesTimer = new Timer();
		scheduleInternalSubservicesTask = new ScheduleInternalSubservicesTask();

	}

	/*
	 * shut down all subservices (on hold) but do not close them permanently ,
	 * we still may need them
	 */
	private void shutdownInternalSubServices() {
		Log.d(TAG, "shutdownInternalSubServices Called -internalServicesRunning="+ internalServicesRunning);
		// when the service is running , the internal services should be running
		if (internalServicesRunning) {
			// correct the internal state
			internalServicesRunning = false;
			// stop internal subservices
			antiDistractionGpsHandler.stop();
			interntUsagehandler.stopMonitor();
			phoneCallsHandler.stopMonitor();
			statisticsEngine2.stopMonitor();
			smsHandler.stopMonitor();
			
			// Runs after internalServicesRunning was cleared, so the lock conditions are now
			// false. This broadcasts an unlock, hides the lock screen and schedules the
			// blocked-events notification.
			handleLockUnlockBasedConditionsUpdate();
			// Restores the ringer mode saved by silentAudioSettings, so the phone is not left
			// silent once monitoring stops.
			revertToOriginalAudioSettings();
			
		}
	}

	/*
	 * shut down the whole service , the engine of prosseccing will no longer be
	 * available unless the user restart it again
	 */
	private void shutdownInternalSubServicesPermanently() {
		// Persisted, so later onStartCommand calls read false and stop the service again until the
		// setting is re-enabled.
		serviceEnabled = false;
		CoreAntiDistractionPreferences.setEnabledService(serviceEnabled,
				MainService.this);
		stopSelf();
	}
	/*
	 * handle when new speed update arrive
	 */
	private void handleSpeedUpdates(Location currentLocation) {
		int currentSpeed = 0;
		if (currentLocation != null) {
			// A null location counts as speed 0, which unlocks. The value is floored, so with
			// minSpeed 50 a reading of 49.9 km/h gives 49 and does not lock, while exactly 50.0
			// locks because the test is >=.
			currentSpeed = (int) Math
					.floor(antiDistractionGpsHandler
							.getSpeedKiloPerHour(currentLocation.getSpeed()));
		}

		Log.d(TAG,"=>new Speed Recieved At " + CoreUtil.now()+ " With value of " + currentSpeed + ((currentSpeed>=minSpeed)?" Bigger ":" Smaller ")+" than minimum lock speed "+ minSpeed);
		
		boolean newSpeedAboveMinSpeed = (currentSpeed >= minSpeed);
		Log.d(TAG,String.format("handleSpeedUpdates CONTROLERS ++>lastKnownSpeed=%d speed=%d  newSpeedAboveMinSpeed=%b  ",lastKnownSpeed,currentSpeed,newSpeedAboveMinSpeed));
		
		// Must be stored before the lock and silence checks below, because both read
		// lastKnownSpeed.
		lastKnownSpeed = currentSpeed; 
		handleLockUnlockBasedConditionsUpdate();
		handleSilentDeviceConditionUpdate();

	}
	
	private void handleSilentDeviceConditionUpdate() {
		if (isLockConditionsMet()){
			silentAudioSettings();
		}else{
			revertToOriginalAudioSettings();
		}
	}
	private void revertToOriginalAudioSettings() {
		if(alreadySilenced){
			Log.d(TAG,"revertToOriginalAudioSettings() Called with originalSoundSettings = "+originalSoundSettings);
		
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        // -1 means no ringer mode was saved, and the mode is left untouched.
	        if (originalSoundSettings != -1){
	        	audio.setRingerMode(originalSoundSettings);
	        	originalSoundSettings = -1;
	        }
	        alreadySilenced=false;
		}
	}
	private void silentAudioSettings() {
		if(!alreadySilenced){
			alreadySilenced=true;
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		    // Saved only on the first silencing. The alreadySilenced guard keeps a repeated call
		    // from overwriting the user's mode with RINGER_MODE_SILENT.
		    originalSoundSettings= audio.getRingerMode();
			audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			Log.d(TAG,"silentAudioSettings() Called with Current sound setting = "+originalSoundSettings );
		}
	}

	/*
	 * start all subservices , this code will save us the case when we need to
	 * make only one start request and we need to start all the sub services
	 * (and not needing to make the code to handle each service internally)
	 */
	private void startInternalSubServices() {
		Log.d(TAG, "startInternalSubServices Called internalServicesRunning=" + internalServicesRunning);
		// when the service if stoped , the internals shuld be stoped as well
		if (internalServicesRunning != true) {
			// The internalServicesRunning flag prevents starting the monitors twice. The GPS check
			// below runs on every call, even when already running.
			antiDistractionGpsHandler.start();
			internalServicesRunning = true;
			interntUsagehandler.startMonitor();
			phoneCallsHandler.startMonitor();
			statisticsEngine2.startMonitor();
			smsHandler.startMonitor();
		}

		// While GPS is off, the ongoing notification opens the location settings instead of the
		// main activity.
		if (!antiDistractionGpsHandler.isGPSEnabled()) {
			Intent intent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			updateServiceForegroundMessage(
					getString(R.string.ongoing_message_gps_disabled), intent);
		}
	}

	/*
	 * make it synchronized per object (because i want only one thread to check
	 * ,show and hide things instead of having messy states). Change
	 * the subservice state based on the latest values for the variables
	 * callInProgress and lastKnownSpeed
	 */
	private synchronized void handleLockUnlockBasedConditionsUpdate() {
		// Synchronized on the service, so the lock and unlock broadcasts fire only on a real
		// transition even when the timer thread and receivers call in together.
		boolean nextLockStatus = isLockConditionsMet();
		// if the lock status changed between the locking and unlock
		if (currentLockStatus != nextLockStatus) {
			// according to the new status we need to either broadcast lock or
			// unlock event
			if (nextLockStatus) {
				// Broadcasts go out only on a change of state, but showLockScreen below repeats on
				// every call while locked with the screen on. When locked with the screen off,
				// nothing is shown.
				AntiDistractionEventsRadioStation.broadcastDeviceLocked(this);
			} else {
				AntiDistractionEventsRadioStation.broadcastDeviceUnLocked(this);
			}
			// save the new stats
			currentLockStatus = nextLockStatus;
		}
		// its possible to have the status with no change , but we now need to
		// check whether the screen is on before showing the lock
		if (nextLockStatus && isScreenOn) {
			// show the lock screen using the surper manager
			lockScreenResurrector.showLockScreen();

		}
		// the device is not locked to hide the locking screen and current call
		// notifications
		else if (!nextLockStatus) {
			// make sure the lock screen is not visible
			lockScreenResurrector.hideLockScreen();
			// display a notifications that will hold the new counters values
			// (note not to show this notification in the case that the locking
			// screen is visible )

			notifyUserAboutBlockedCalls();
		}
	}
	/**
	 * Same as handleLockUnlockBasedConditionsUpdate but with the driver flag as an extra
	 * condition. It shares currentLockStatus, so transitions seen by one method are not
	 * rebroadcast by the other.
	 */
	private synchronized void handleLockUnlockBasedConditionsUpdateOnDriver(boolean isDriver) {
		boolean nextLockStatus = isLockConditionsMet(isDriver);
		// if the lock status changed between the locking and unlock
		if (currentLockStatus != nextLockStatus) {
			// according to the new status we need to either broadcast lock or
			// unlock event
			if (nextLockStatus) {
				AntiDistractionEventsRadioStation.broadcastDeviceLocked(this);
			} else {
				AntiDistractionEventsRadioStation.broadcastDeviceUnLocked(this);
			}
			// save the new stats
			currentLockStatus = nextLockStatus;
		}
		// its possible to have the status with no change , but we now need to
		// check whether the screen is on before showing the lock
		if (nextLockStatus && isScreenOn) {
			// show the lock screen using the surper manager
			lockScreenResurrector.showLockScreen();

		}
		// the device is not locked to hide the locking screen and current call
		// notifications
		else if (!nextLockStatus) {
			// make sure the lock screen is not visible
			lockScreenResurrector.hideLockScreen();
			// display a notifications that will hold the new counters values
			// (note not to show this notification in the case that the locking
			// screen is visible )

			notifyUserAboutBlockedCalls();
		}
	}
	public void notifyGpsStatusUpdate(boolean gpsStatusEnabled) {
		Intent intent = null;
		String message = null;
		if (gpsStatusEnabled) {
			message = getString(R.string.ongoing_message_ok);
			try {
				final Class<?> mainActivityClass = Class
						.forName(mainActivityClassName);
				intent = new Intent(this, mainActivityClass);
			} catch (Exception e) {
				Log.i(TAG,
						"Unable to start background service " + e.getMessage());
			}
		} else {
			message = getString(R.string.ongoing_message_gps_disabled);
			intent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		}
		updateServiceForegroundMessage(message, intent);
	}

	/*
	 * notify the user with a notification in the phone that new events were
	 * blocked , the notification will appear 5 seconds later (if needed)
	 */
	private void notifyUserAboutBlockedCalls() {
		// if a timer was created previously , then reset it
		if (this.notificationTimerTask != null) {
			// Debounce: each call cancels the pending task and its Timer thread and starts a new
			// 5000 ms delay, so a burst of unlock updates shows the notification only once, 5 s
			// after the last one.
			this.notificationTimerTask.cancel();
		}

		if (this.notificationTimer != null) {
			this.notificationTimer.cancel();
		}

		this.notificationTimerTask = new NotficationTimerTask();
		this.notificationTimer = new Timer();
		this.notificationTimer.schedule(notificationTimerTask,
				BLOCKED_EVENTS_NOTIFICATION_DELAY);

	}

	/*
	 * used in the code when checking to see if we need to lock the device or
	 * unlock the device
	 */
	private boolean isLockConditionsMet() {
		Log.i(TAG, "isServiceRunningAndSpeedAboveMinimumLockingLimit="+isServiceRunningAndSpeedAboveMinimumLockingLimit() + "callInProgress =  " + callInProgress + "  mode="+ snoozeMode);
		// All must hold: service enabled, subservices running, speed at least minSpeed, no call in
		// progress and not snoozed.
		return isServiceRunningAndSpeedAboveMinimumLockingLimit() && !callInProgress && snoozeMode==MainServiceSnoozeMode.normal;
	}
	
	private boolean isLockConditionsMet(boolean isDrivers) {
		Log.i(TAG, "isServiceRunningAndSpeedAboveMinimumLockingLimit="+isServiceRunningAndSpeedAboveMinimumLockingLimit() + "callInProgress =  " + callInProgress + "  mode="+ snoozeMode);
		return isServiceRunningAndSpeedAboveMinimumLockingLimit() && !callInProgress && snoozeMode==MainServiceSnoozeMode.normal && isDrivers;
	}

	/*
	 * return true if the service is enabled, the internal services are running
	 * right now and the last known speed is at least the minimum lock speed
	 */
	private boolean isServiceRunningAndSpeedAboveMinimumLockingLimit() {
		Log.i(TAG, "lastKnownSpeed=" + lastKnownSpeed+" minSpeed="+minSpeed);
		Log.i(TAG, "serviceEnabled="+ serviceEnabled + " internalServicesRunning="+internalServicesRunning + "  lastKnownSpeed >= minSpeed = "+(lastKnownSpeed >= minSpeed));
		return serviceEnabled && internalServicesRunning && lastKnownSpeed >= minSpeed;
	}

	// manage the time schedule,if it is not scheduler then it should be always
	// running if the flag was enabled
	class ScheduleInternalSubservicesTask extends TimerTask {
		@Override
		public void run() {
			handleInternalSubServices();
		}
	}

	// notfication manager (runs after a 5 seconds delay and shows a
	// notification with the counters)
	class NotficationTimerTask extends TimerTask {
		@Override
		public void run() {
			CoreBlockedEventsDAO blockedEventsDAO = new CoreBlockedEventsDAO(
					MainService.this);
			blockedEventsDAO.open();
			// The DAO is opened and closed on the Timer thread for each run. The notification
			// appears only when the count is above zero and the lock screen is not on top.
			long totalNumberOfNewEvents = blockedEventsDAO
					.getNumberOfNewBlockedEvents();
			blockedEventsDAO.close();
			Log.i(TAG, "*** ");
			// only if there is new blocked events and the lock screen is not
			// visible , we will show it
			if (totalNumberOfNewEvents > 0
					&& !lockScreenResurrector.isLockScreenOnTop()) {
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						MainService.this)
						.setSmallIcon(R.drawable.app_icon)
						.setContentTitle(getString(R.string.app_name))
						.setAutoCancel(true)
						.setContentText(
								String.format(
										getString(R.string.blocked_events_notification_message),
										totalNumberOfNewEvents));

				try {
					final Class<?> blockedEventsActivtyClass = Class
							.forName(blockedEventActivityClassName);
					Intent intent = new Intent(MainService.this,
							blockedEventsActivtyClass);
					PendingIntent pIntent = PendingIntent.getActivity(MainService.this, 0,intent, 0);
					mBuilder.setContentIntent(pIntent);
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// A fixed id, so a newer count replaces the previous notification instead of
					// adding another.
					mNotificationManager.notify(BLOCKED_EVENTS_NITIFICATION_ID,
							mBuilder.getNotification());
				} catch (Exception e) {
					Log.i(TAG,
							"Unable to start background service "
									+ e.getMessage());
				}

			}
		}
	}

	// tracks whether the screen is on and re-evaluates the lock when it turns on
	class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON)
					|| action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				isScreenOn = true;
				// Skipped during a call so the lock screen is not shown over the call.
				// ACTION_CLOSE_SYSTEM_DIALOGS is treated like the screen turning on.
				if (!callInProgress)
					handleLockUnlockBasedConditionsUpdate();
				
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d(TAG,"===ScreenBroadcastReceiver New ACTION_SCREEN_OFF Recieved calling  lockScreenResurrector.hideLockScreen();");
				
				// on a screen off , the lockScreen code may fail to respond
				// as fast as needed to make the incoming call be block ,
				// resulting
				// on make on screen incoming call , by pausing it , we make
				// sure
				// than when there will be calls , they will be blocked
				lockScreenResurrector.pauseOnTopCheck();
				// While false, a locked state no longer shows the lock screen until the screen
				// turns on again.
				isScreenOn = false;
			}
		}
	}

	// defices the time change broadcast reviver
	class TimeChangedBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// here we recive time/timezone change broadcast we need to recheck
			// for the new time
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_TIME_CHANGED)
					|| action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				// Re-runs the enable check, which either keeps the subservices running or stops
				// the service.
				handleInternalSubServices();
			}
		}
	}

	// handle internal communications
	private class IncomingCommunicationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//Handles snooze Request From Exteranl Appilcations
			if (intent.getAction().equals("com.zendanex.antidistraction.snooze")) {
				// handle the snooze
				int snoozeTime = intent.getIntExtra(
						"com.zendanex.antidistraction.snoozeTime",
						-1);
				// -1 = disable the service permanently
				if (snoozeTime == Constants.DefaultValues.UNLIMITED_SNOOZE_TIME) {
					// A snooze intent without the snoozeTime extra also falls through to -1, which
					// permanently disables the service rather than snoozing it.
					Log.d(TAG, "Recieved Unlock Request AT " + now());
					shutdownInternalSubServicesPermanently();
				}
				// else we ned to snooze the service temporary (timer defined)
				else {
					// after snoozeTime milliseconds the service returns to
					// normal mode
					// A new snooze cancels the pending end of an earlier one, so a 60000 ms snooze
					// followed 30 s later by a 600000 ms one returns to normal mode after 630 s.
					snoozeHandler.removeCallbacksAndMessages(null);
					snoozeHandler.postDelayed(new Runnable() {
						public void run() {
							snoozeMode = MainServiceSnoozeMode.normal;
							handleLockUnlockBasedConditionsUpdate();
							handleSilentDeviceConditionUpdate();
						}
					}, snoozeTime);
					// Setting snoozed after posting is still in time: postDelayed queues the
					// runnable on this thread's looper, so it cannot run before this handler
					// returns.
					snoozeMode = MainServiceSnoozeMode.snoozed;
					handleLockUnlockBasedConditionsUpdate();
					handleSilentDeviceConditionUpdate();
				}
				// broadcast and update to the system that the driver
				// snoozed.
				AntiDistractionEventsRadioStation
						.broadcastDriverSnoozedService(MainService.this,
								snoozeTime);
			}
			//Handles the driver seat
			else if (intent.getAction().equals("com.zendanex.antidistraction.driverSeatChange")){
				// A missing extra counts as not in the seat and stops the subservices.
				driverIsInHisSeat = intent.getBooleanExtra("com.zendanex.antidistraction.isdriver",false);
				if (driverIsInHisSeat){
					//start services
					if(!internalServicesRunning)
						readPreferencesAndStartInternalServices();
					
				}else{
					//stop services
					if (internalServicesRunning)
						shutdownInternalSubServices();
				}
				
			}//Handles the beacon config
			else if (intent.getAction().equals("com.zendanex.antidistraction.beaconConfigChange")){
				// A missing extra gives null here, and the getBeaconMac call below needs a value.
				reportEventResponse =  (ReportEventResponse) intent.getSerializableExtra("com.zendanex.antidistraction.beaconUDID");
				//we had no config ,we must asume that we are on the seat
				if(!CoreUtil.hasValue(reportEventResponse.getBeaconMac())){
					driverIsInHisSeat = true;
					//the seat is the driver seat
					readPreferencesAndStartInternalServices();
				}
				//else we have a config ,the driver still may not in the seat: the detector tells
				else {
					EstimoteDriverDetection.getInstance(MainService.this).start(reportEventResponse);
				}
				
			}//Handles the Triger lock (save me request) From internal Application components
			else if (intent.getAction().equals("com.zendanex.antidistraction.saveme")) {
				Log.d(TAG, "Recieved Save Me Request AT " + now());
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				// Refreshed from PowerManager because the receiver-tracked value may be stale when
				// this request arrives.
				isScreenOn =pm.isScreenOn();
				Log.d(TAG, "Device isScreenOn ?"+isScreenOn);
				// save me intent , we show the locking screen
				// , do it if the screen is on
				if (isScreenOn) {
					if(isLockConditionsMet()){
						lockScreenResurrector.showLockScreen();
					}else{
						Log.d(TAG, "Ignoring SAVE ME request because Lock screen conditions = false");
						String logMsg ="conditions: serviceEnabled =%b , latestSpeed >= minSpeed=%b ,callInProgress = %b";
						Log.d(TAG,String.format(logMsg, serviceEnabled,(lastKnownSpeed >= minSpeed), callInProgress));
					}
				}
				// screen is off , ignore the request and pause the on top check
				else {
					Log.d(TAG, "Ignoring SAVE ME request because the screen is Dimmed");
					// Same pause as on screen off, so an incoming call while dimmed is still
					// blocked.
					lockScreenResurrector.pauseOnTopCheck();
				}
			}
			// when recive permanent disable, it kills completly
			// the service
			else if (intent.getAction().equals("com.zendanex.antidistraction.disableservice")) {
				Log.d(TAG, "Recieved Disable service Request AT " + now());
				shutdownInternalSubServicesPermanently();
			}
			// the speed preference was updated , reload the minimum speed
			else if (intent.getAction().equals("com.zendanex.antidistraction.speedupdated")) {
				Log.d(TAG, "Recieved preferences updated Request AT " + now());
				// Only minSpeed is reloaded. The new threshold takes effect on the next speed
				// update.
				minSpeed = CoreAntiDistractionPreferences
						.getMinimumSpeed(MainService.this);
			}

			// the call number interpreted as a request from the Lock screen
			// to place a call to a number
			// mark a call in progress (to clear the lock) and start the call
			else if (intent.getAction().equals("com.zendanex.antidistraction.callnumber")) {
				// Marking the call first clears the lock, so the dialer is not covered.
				// callInProgress stays true until callFinished arrives.
				callInProgress = true;
				handleLockUnlockBasedConditionsUpdate();

				String number = intent
						.getStringExtra("com.zendanex.antidistraction.numbertocall");
				// Defaults to 1, which also adds FLAG_ACTIVITY_NO_USER_ACTION. Both branches dial
				// through ACTION_CALL with a tel: URI.
				int numberType = intent.getIntExtra(
						"com.zendanex.antidistraction.numbertype",
						Constants.PhoneNumberType.EMERGENCY);
				try {

					Intent callIntent = new Intent(Intent.ACTION_CALL);

					if (numberType == Constants.PhoneNumberType.EMERGENCY) {
						callIntent.setData(Uri.parse("tel:" + number));
						callIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					} else {
						callIntent.setData(Uri.parse("tel:" + number));
						callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}

					startActivity(callIntent);

				} catch (ActivityNotFoundException ex) {
					Log.d("Calling a Phone Number", "Call failed" + ex);
				}
			}
			// call in progress is received ,
			// callInProgress set true
			else if (intent
					.getAction()
					.equals("com.zendanex.antidistraction.callInProgress")) {
				callInProgress = true;
				// Restores the ringer before updating the lock so the call can ring normally.
				revertToOriginalAudioSettings();
				handleLockUnlockBasedConditionsUpdate();

			}
			// call finished is received ,
			// callInProgress set false
			else if (intent
					.getAction()
					.equals("com.zendanex.antidistraction.callFinished")) {
				// Re-evaluates both lock and silence, since the ending call may be the only thing
				// that kept them off.
				callInProgress = false;
				handleLockUnlockBasedConditionsUpdate();
				handleSilentDeviceConditionUpdate();
			}

			// if a new gps update recieved
			else if (intent
					.getAction()
					.equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.newGpsFixAvailable")) {
				// getting the current location
				lock.lock();
				// Serializes speed handling so lastKnownSpeed and the lock update are not
				// interleaved by concurrent fixes.
				try {
					Location currentLocation = intent
							.getParcelableExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.location");
					handleSpeedUpdates(currentLocation);
				} finally {
					lock.unlock();
				}
			}
			// gps status enabled
			else if (intent
					.getAction()
					.equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusEnabled")) {
				notifyGpsStatusUpdate(true);
			}
			// gps status disabled
			else if (intent
					.getAction()
					.equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusDisabled")) {
				notifyGpsStatusUpdate(false);
			}

			// preferences changed : full reset , stop the internal subservices,
			// read the preferences again and start them
			else if (intent
					.getAction()
					.equals("com.zendanex.antidistraction.settingsChanged")) { 
				// A full restart: stopping first unlocks and restores audio, then the new
				// preferences are read and the subservices restart only if still enabled.
				shutdownInternalSubServices();
				readPreferencesAndStartInternalServices();
			}
		}
	}
	public boolean isRoaming(){
		 TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		 return telephonyManager.isNetworkRoaming();
	}
}
