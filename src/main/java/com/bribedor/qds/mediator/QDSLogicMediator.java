/*
 * Drives the service's lifecycle. startService creates a fresh Timer, schedules an immediate
 * connect and starts location requests; from then on the facade's events steer further work
 * through eventReceived. GPS fixes arrive on the main looper and go into the model, while the
 * timer thread ships the cached ones and removes them only after a zero error code. The connect
 * and sending tasks share one Timer, and the serviceStarted flag, guarded by the instance lock,
 * stops all rescheduling once stopService has run.
 */
package com.bribedor.qds.mediator;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.bribedor.qds.connection.adapter.QDSError;
import com.bribedor.qds.connection.adapter.QDSSocketAdapter;
import com.bribedor.qds.connection.facade.QDSConnectionFacade;
import com.bribedor.qds.connection.facade.QDSConnectionFacadeBase;
import com.bribedor.qds.connection.facade.QDSConnetionFacadeListener;
import com.bribedor.qds.model.QDSModel;
import com.bribedor.qds.utils.QDSUtility;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Joins the QDS parts: the model, the socket adapter and the connection facade.
 * It opens the session, collects location updates into the model, sends the cached locations
 * every sending interval, reconnects after the model's reconnection times and closes the session
 * when stopped. The network work runs on a timer thread, never on the caller's thread.
 */
public class QDSLogicMediator implements QDSConnetionFacadeListener, LocationListener {

	protected QDSModel model;
	protected QDSSocketAdapter adapter;
	protected QDSConnectionFacade facade;
	protected LocationManager locationManager;
	protected Context context;

	/**
	 * A new Timer is created on every start, because stopService cancels the old one and a
	 * cancelled Timer rejects new tasks.
	 */
	protected Timer timer = null;
	/**
	 * Kept so that a new schedule can cancel the pending one instead of adding a second.
	 */
	protected TimerTask connectTask = null;
	protected TimerTask sendingTask = null;
	/**
	 * Read and written under the instance lock; every scheduling method checks it first.
	 */
	protected boolean serviceStarted = false;

	/**
	 * The order matters: the adapter needs the model's address and port, and the facade needs both
	 * the model and the adapter.
	 */
	public QDSLogicMediator(Context context, String appName, String deviceID) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSLogicMediator.Constructor called with appName = " + appName + ", deviceID = " + deviceID);

		this.context = context;
		model = QDSModel.getInstance(context, appName, deviceID);
		adapter = new QDSSocketAdapter(model.getServerIPAddress(), model.getServerPort());
		facade = new QDSConnectionFacade(model, adapter);
		facade.setListener(this);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean isServiceStarted() {
		return serviceStarted;
	}

	/**
	 * Opens the session and starts the location reporting.
	 *
	 * @param notifyUI true to tell a registered UI through QDSUtility.sendUINotificationBroadcast.
	 */
	public synchronized void startService(boolean notifyUI) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.CRITICAL, "QDSLogicMediator.startService called");

		// Set before scheduling, because scheduleConnect and startReporting return at once while
		// it is false.
		serviceStarted = true;
		timer = new Timer();
		// A delay of 0 opens the session on the timer thread as soon as the timer runs.
		scheduleConnect(0);
		startReporting();

		if (notifyUI) {
			QDSUtility.sendUINotificationBroadcast("serviceStarted", context);
		}
	}

	/**
	 * Stops the reporting and closes the session; returns once the session is closed.
	 *
	 * @param notifyUI true to tell a registered UI through QDSUtility.sendUINotificationBroadcast.
	 */
	public void stopService(boolean notifyUI) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.CRITICAL, "QDSLogicMediator.stopService called");

		// Only these steps take the lock. The join below runs outside it, so a callback on the
		// closer thread that enters a synchronized method here can still get the lock.
		synchronized (this) {
			// Cleared first, so the closing connection schedules no reconnection.
			serviceStarted = false;
			locationManager.removeUpdates(this);
			if (timer != null) {
				// Drops the pending connect and sending tasks; a task that is already running may
				// still finish.
				timer.cancel();
			}
		}

		// The close command is network work, so it runs on a thread of its own.
		Thread closer = new Thread() {
			@Override
			public void run() {
				facade.closeSession(null);
			}
		};
		closer.start();
		try {
			// The caller waits until the close returns; an interrupt ends the wait early, and the
			// method goes on to notify.
			closer.join();
		} catch (InterruptedException e) {}

		if (notifyUI) {
			QDSUtility.sendUINotificationBroadcast("serviceStopped", context);
		}
	}

	/**
	 * (Re)requests the location updates and (re)schedules the sending with the model's current
	 * settings.
	 */
	protected synchronized void startReporting() {
		// Does nothing after stop, so a late settings event cannot restart reporting.
		if (!serviceStarted) {
			return;
		}
		// Removing first keeps a single registration, so each call replaces the old interval and
		// distance.
		locationManager.removeUpdates(this);
		// Updates are delivered on the main looper, so onLocationChanged runs on the main thread
		// whichever thread calls this.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, model.getLocationRefreshIntervalInMillis(),
				model.getLocationRefreshDistanceInMeters(), this, Looper.getMainLooper());

		// Cancelling the old task keeps only one sending loop on the timer.
		if (sendingTask != null) {
			sendingTask.cancel();
		}
		sendingTask = new TimerTask() {
			@Override
			public void run() {
				sendCachedLocations();
			}
		};
		// The same value is both the first delay and the period: 60000 sends first after one
		// minute, then again about a minute after each run.
		long sendingTime = model.getLocationsSendingTimeInMillis();
		timer.schedule(sendingTask, sendingTime, sendingTime);
	}

	/**
	 * Sends the cached locations, if any, and removes from the model those the server got.
	 */
	protected void sendCachedLocations() {
		// Runs on the timer thread without taking the instance lock.
		List<Location> locations = model.getCachedLocations();
		// Nothing is sent while the list is empty or before the open-session reply has marked the
		// session initialized.
		if (!locations.isEmpty() && facade.isSessionInitialized()) {
			QDSError error = facade.sendLocationCommand(locations, null);
			// Only a zero code hands the list to locationsSent; after a failure the locations stay
			// in the model for a later tick.
			if (error.getCode() == 0) {
				model.locationsSent(locations);
			}
		}
	}

	/**
	 * Opens the session after the delay; a later call replaces a pending one.
	 */
	protected synchronized void scheduleConnect(long delayInMillis) {
		// After stop no connect is scheduled, which ends the reconnection loop.
		if (!serviceStarted) {
			return;
		}
		// Cancelling the pending task makes a new delay, such as the longer bandwidth wait,
		// replace the earlier one rather than run beside it.
		if (connectTask != null) {
			connectTask.cancel();
		}
		connectTask = new TimerTask() {
			@Override
			public void run() {
				facade.openSession(model.getDeviceID(), model.getVersion(), null);
			}
		};
		timer.schedule(connectTask, delayInMillis);
	}

	@Override
	public void eventReceived(int eventCode, String errorDescription, QDSError error, Object command, Object[] locations, Object[] otherParams) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.CRITICAL, "QDSLogicMediator.eventReceived called with eventCode = " + eventCode + ", errorDescription = " + errorDescription);

		// Events other than these four are only logged.
		switch (eventCode) {
		case QDSConnectionFacadeBase.EVENT_OPEN_SESSION_REPLY:
			// A zero code marks the session ready, and only then does sendCachedLocations send.
			if (error.getCode() == 0) {
				facade.setSessionInitialized(true);
			} else {
				// closing the connection schedules the reconnection
				adapter.disconnect();
			}
			break;
		case QDSConnectionFacadeBase.EVENT_SESSION_NOT_INITIALIZED:
			// The delay is the model's reconnection time; scheduleConnect replaces any connect
			// still pending.
			scheduleConnect(model.getReconnectionTimeInMillis());
			break;
		case QDSConnectionFacadeBase.EVENT_COMMAND_SENDING_ERROR:
			// code 10: the daily bandwidth limit is reached; nothing is sent until the longer wait ends
			if (error.getCode() == 10) {
				// The disconnect is followed by a connect scheduled with the bandwidth wait. Other
				// sending errors change nothing here, and the cached locations stay for the next
				// tick.
				adapter.disconnect();
				scheduleConnect(model.getMaxBandwidthReachedReconnectionTimeInMillis());
			}
			break;
		case QDSConnectionFacadeBase.EVENT_SETTINGS_UPDATED:
			// New server settings rebuild the location request and the sending period from the
			// model's updated values.
			startReporting();
			break;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only caches the fix; sending waits for the next sending tick.
		model.addLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }

	@Override
	public void onProviderEnabled(String provider) { }

	@Override
	public void onProviderDisabled(String provider) { }
}
