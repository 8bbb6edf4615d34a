/*
 * Keeps a lock activity in front while serviceRunning is set, letting through the lock screen
 * itself, listed allowed apps, the settings package and one clock package. showLockScreen sets the
 * flag, relaunches the lock activity if needed, and schedules CheckTimerTaskImp. That task repeats
 * the check every CHECK_LOCK_TIME by rescheduling itself on a fresh timer, for as long as the flag
 * and the enabled-service preference both hold. hideLockScreen and pauseOnTopCheck clear the flag
 * and cancel the timers; hide also broadcasts the "die" action. One fair lock serializes these
 * calls with the timer thread.
 */
package com.zendanex.core.antidistraction.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zendanex.core.antidistraction.Constants;
import com.zendanex.core.antidistraction.entities.CoreSuperApplication;
import com.zendanex.core.common.qlogger.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class LockScreenHandler {

	public static final String TAG = "LockScreenResurrector";
	private static final String ANDROID_SETTINGS_SCREEN_PACKAGE = "com.android.settings";
	private static final String ANDRION_ALARM_SCREEN_PACKAGE = "com.sec.android.app.clockpackage";

	/**
	 * Fair, so callers waiting on it get it in arrival order, including the timer thread.
	 */
	private final ReentrantLock lock = new ReentrantLock(true);
	private String lockActivityClassName;
	boolean serviceRunning = false;
	Timer checkTimer;
	TimerTask checkTimerTask;
	Context context;
	private List<CoreSuperApplication> allowedApplications;

	/**
	 * The allowed-app list is read from preferences once here; refreshSuperApplicationList reloads
	 * it.
	 */
	public LockScreenHandler(Context context, String lockActivityClassName) {
		this.context = context;
		this.lockActivityClassName = lockActivityClassName;
		this.allowedApplications = CoreAntiDistractionPreferences
				.getSuperApplications(context);
	}

	public void refreshSuperApplicationList() {
		this.allowedApplications = CoreAntiDistractionPreferences
				.getSuperApplications(context);
	}

	public void showLockScreen() {
		lock.lock();
		try {
			Log.d(TAG, "showLockScreen called with serviceRunning="
					+ this.serviceRunning + " At " + CoreUtil.now());
			this.serviceRunning = true;
			resetTimers();
			Log.d(TAG, "******showLockScreen Calling performResurrectionIfNeeded()  At " + CoreUtil.now());
			performResurrectionIfNeeded();
			// Each schedule is a single run; repetition comes only from the task scheduling itself
			// again.
			checkTimer.schedule(checkTimerTask, Constants.Lock.CHECK_LOCK_TIME);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Add new application that should be used as Super Applications
	 * @param superApplication
	 */
	public void addSuperApplication(CoreSuperApplication superApplication) {
		// Changes only the in-memory list. refreshSuperApplicationList replaces it with whatever
		// preferences return. The lock keeps the timer thread from iterating it meanwhile.
		lock.lock();
		try {
			this.allowedApplications.add(superApplication);
		} finally {
			lock.unlock();
		}
	}

	public void removeSuperApplication(CoreSuperApplication superApplication) {
		lock.lock();
		try {
			this.allowedApplications.remove(superApplication);
		} finally {
			lock.unlock();
		}
	}

	public void hideLockScreen() {
		lock.lock();
		try {
			Log.d(TAG, "hideLockScreen called with serviceRunning="
					+ this.serviceRunning + " At " + CoreUtil.now());
			this.serviceRunning = false;
			resetTimers();
			// Nothing is scheduled until showLockScreen, which makes a fresh pair; cancelling the
			// new timer ends its thread meanwhile.
			checkTimer.cancel();
			Log.d(TAG, "Killing Lock Screen if needed");
			// send broadcast signaling that we should kill our selves
			Intent resurrect = new Intent(
					"com.zendanex.antidistraction.die");
			LocalBroadcastManager.getInstance(context).sendBroadcast(resurrect);
		} finally {
			lock.unlock();
		}
	}

	public void pauseOnTopCheck() {
		lock.lock();
		try {
			this.serviceRunning = false;
			Log.d(TAG, "pauseOnTopCheck ");
			resetTimers();
			checkTimer.cancel();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Uses the first entry of the running-task list, so that list must be non-empty.
	 */
	public void performResurrectionIfNeeded() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo ar = am.getRunningTasks(1).get(0); 
		String currentTop = (ar.topActivity.getClassName().toString());
		String currentTopPckage = (ar.topActivity.getPackageName());
		
		// Relaunches only when every check fails to match. With the settings package on top, for
		// example, nothing happens. The lock-screen check compares against the class name stored
		// in preferences, while the launch below uses the constructor's name.
		if (this.serviceRunning && 
			(!isThisLockScreen(currentTop)) &&
			(!isSuperApplicationOnTop(currentTopPckage)) && 
			(!isSettingScreenOnTop(currentTopPckage)) &&
			(!isAlarmScreenOnTop((currentTopPckage)))) {
			Log.d(TAG, "Performing the resurrection of the Lock Screen At "
					+ CoreUtil.now()
					+ "| Current Screen On top is: "
					+ currentTop);
			try {
				// Any failure here is only logged; the next timer run tries again while the loop
				// is active.
				Class<?> c = Class.forName(lockActivityClassName);
				Intent i = new Intent(this.context, c);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(i);
			} catch (Exception e) {
				Log.i(TAG, "performResurrectionIfNeeded failed with exception :" + e);
			}
		}
	}

	private boolean isSettingScreenOnTop(String currentTopPckage) {
		return currentTopPckage.equals(ANDROID_SETTINGS_SCREEN_PACKAGE);
	}

	private boolean isAlarmScreenOnTop(String currentTopPckage) {
		return currentTopPckage.equals(ANDRION_ALARM_SCREEN_PACKAGE);
	}

	/**
	 * Exact package match against each allowed app's package.
	 */
	private boolean isSuperApplicationOnTop(String currentTopPckage) {
		for (CoreSuperApplication superApplication : this.allowedApplications) {
			String applicationPackage = superApplication.getApplicationPackage();
			if (currentTopPckage.equals(applicationPackage)) {
				return true;
			}
		}
		return false;
	}

	public boolean isThisLockScreen(String currentTop) {
		String lockScreenName = CoreAntiDistractionPreferences.getLockActivitieClassName(context);
		return lockScreenName.equals(currentTop);
	}

	public boolean isLockScreenOnTop() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo ar = am.getRunningTasks(1).get(0); 
		String currentTop = (ar.topActivity.getClassName().toString());
		return isThisLockScreen(currentTop);
	}
	
	public static String getCurrentTopActivityPackage(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo ar = am.getRunningTasks(1).get(0); 
		String currentTopPackage = (ar.topActivity.getPackageName().toString());
		return currentTopPackage;
	}

	/**
	 * A cancelled Timer cannot take new tasks and a TimerTask cannot be scheduled twice, so every
	 * reschedule needs this new pair.
	 */
	private synchronized void resetTimers() {
		if (checkTimer != null)
			checkTimer.cancel();
		if (checkTimerTask != null)
			checkTimerTask.cancel();

		checkTimer = new Timer();
		checkTimerTask = new CheckTimerTaskImp();

	}

	class CheckTimerTaskImp extends TimerTask {
		@Override
		public void run() {
			lock.lock();
			try {
				boolean mainServiceEnabled = CoreAntiDistractionPreferences.getEnabledService(context);
				if (serviceRunning && mainServiceEnabled) {
					resetTimers();
					Log.d(TAG, "******CheckTimerTaskImp Calling performResurrectionIfNeeded()  At " + CoreUtil.now());
					performResurrectionIfNeeded();
					checkTimer.schedule(checkTimerTask, Constants.Lock.CHECK_LOCK_TIME);
				}
			} finally {
				lock.unlock();
			}
		}
	}

}
