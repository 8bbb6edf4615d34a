package com.bribedor.qds.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bribedor.qds.mediator.QDSLogicMediator;
import com.bribedor.qds.utils.QDSUtility;

/**
 * Service that hosts the QDS logic mediator.
 * Start it with startService(...) and pass the extras KEY_APP_NAME and KEY_DEVICE_ID.
 */
public class QDSService extends Service {
	public static final String KEY_APP_NAME = "APPNAME";
	public static final String KEY_DEVICE_ID = "DEVICEID";


	/**
	 * Set in onCreate and never cleared here, so it is null until the first onCreate and
	 * afterwards keeps pointing at this object.
	 */
	protected static QDSService instance = null;
	protected QDSLogicMediator logicMediator = null;

	public static QDSService getInstance() {
		return instance;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.HIGH,
				"QDSService.onCreate called");

		instance = this;                
		QDSUtility.sendUINotificationBroadcast("onCreateCalled", this);

	} // onCreate

	/**
	 * Binding is not supported.
	 *
	 * @param intent The Intent used to bind to the service.
	 *
	 * @return Always null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM,
				"QDSService.onBind called with intent = " + intent);

		return null;
	} // onBind

	/**
	 * Creates the logic mediator from the intent extras and starts it.
	 *
	 * @param intent The Intent supplied to startService, carrying KEY_APP_NAME and KEY_DEVICE_ID.
	 * @param flags Additional data about this start request.
	 * @param startId A unique integer representing this specific request to start.
	 *
	 * @return START_REDELIVER_INTENT.
	 */  
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.HIGH,
				"QDSService.onStart called");

		// The start intent must carry extras, because getExtras() returns null when it has none
		// and this line then throws.
		initializeLogicMediator(intent.getExtras().getString(KEY_APP_NAME),
                intent.getExtras().getString(KEY_DEVICE_ID));
		startLogicMediatorService();

		// If the process is killed, the system recreates the service and redelivers the last
		// intent, so the extras read above are present again.
		return START_REDELIVER_INTENT;

	} // onStart

	/**
	 * initializeLogicMediator()
	 * Fires up the logic mediator only once.
	 */
	protected void initializeLogicMediator(String appName, String deviceID) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM,
				"QDSService.initializeLogicMediator called with logicMediator = " + logicMediator);

		// Later start requests reuse the existing mediator, and their app name and device ID are
		// ignored.
		if(logicMediator == null) {
			logicMediator = new QDSLogicMediator(this, appName, deviceID);
		}
	}

	/**
	 * startLogicMediatorService()
	 * Wraps the startService method in the logic mediator
	 */
	protected void startLogicMediatorService() {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM,
				"QDSService.startLogicMediatorService called");

		// Without this check, each repeated start request would start the mediator again.
		if(logicMediator != null && !logicMediator.isServiceStarted()) {
			logicMediator.startService(true);
		}
	}

	/**
	 * stopLogicMediatorService()
	 * Wraps the stopService method in the logic mediator
	 */    
	protected void stopLogicMediatorService() {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM,
				"QDSService.stopLogicMediatorService called");

		if(logicMediator != null) {
			logicMediator.stopService(true);
		}
	}

	/**
	 * Stops the logic mediator, stops the service and kills the process.
	 */
	@Override
	public final void onDestroy() {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.CRITICAL,
				"QDSService.onDestroy called");

		stopLogicMediatorService();
		stopSelf();

		// This must run last, because killing the process ends execution and the mediator has to
		// be stopped before it.
		android.os.Process.killProcess(android.os.Process.myPid());

	} // onDestroy

} // QDSService
