/*
 * Runs MainService as a started service under Robolectric and feeds it the inputs a phone would
 * give. GPS fixes, call-state changes, SMS broadcasts and local intents go in. The tests then
 * check whether LockActivity was started, the ringer mode, the blocked-event rows, notifications
 * and counters in preferences. setUp puts a launcher on top, installs a contacts provider, stores
 * one super contact, sets the lock speed to 20 km/h, enables the service and sets a normal ringer.
 * start() initializes the service the way the app does and then creates it. Each helper advances
 * looper time after its input so handlers and timers get to react.
 */
package com.zendanex.core.antidistraction.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.BlockedEventsActivity;
import com.zendanex.antidistraction.activities.LockActivity;
import com.zendanex.core.antidistraction.database.CoreBlockedEventsDAO;
import com.zendanex.core.antidistraction.entities.CoreBlockedEvent;
import com.zendanex.core.antidistraction.entities.CoreSuperApplication;
import com.zendanex.core.antidistraction.entities.CoreSuperContact;
import com.zendanex.core.antidistraction.entities.DaysSpan;
import com.zendanex.core.antidistraction.entities.TimeSpan;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** The protection engine as the app starts it: MainService with its GPS, call and SMS handlers. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	/**
	 * SUPER is both the stored super contact and the only number the fake contacts provider knows.
	 */
	static final String SUPER = "5551234", STRANGER = "5559999";
	/** SMS-DELIVER PDUs: from 5559999 "Where are you", from 5551234 "On my way". */
	static final String SMS_STRANGER = "00040781559599F90000421051510000000D5774595E0685E56550FE5D07";
	static final String SMS_SUPER = "00040781551532F4000042105151000000094F37A89D07DDC379";

	final Application app = RuntimeEnvironment.getApplication();
	final AudioManager audio = app.getSystemService(AudioManager.class);
	ServiceController<MainService> service;
	/**
	 * Raised by 0.001 degrees for each fix, about 111 m of travel each time.
	 */
	double latitude = 25.3;

	/** The phone's contacts: one, the super contact "Mom". */
	public static class Contacts extends ContentProvider {
		@Override public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "display_name", "_id", "photo_id" });
			// Lookups arrive either with selection args or with the number as the last path
			// segment, so both are checked; only SUPER yields a row.
			if (SUPER.equals(args != null ? args[0] : u.getLastPathSegment())) c.addRow(new Object[] { "Mom", 1, 0 });
			return c;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		// The running task list shows a launcher on top, so the service sees the phone at its home
		// screen.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(home));
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		CoreSuperContact mom = new CoreSuperContact();
		mom.setNumber(SUPER);
		mom.setName("Mom");
		CoreAntiDistractionPreferences.setSuperNumbers(Collections.singletonList(mom), app);
		CoreAntiDistractionPreferences.setMinimumSpeed(20, app);
		CoreAntiDistractionPreferences.setEnabledService(true, app);
		// The ringer starts normal so that the switch to silent on lock can be seen.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

	@After
	public void tearDown() {
		// The service is destroyed so that the next test starts a fresh one.
		if (service != null) service.destroy();
	}

	/** As SplashActivity and Landing do: intilizeCoreMainService, then startService. */
	MainService start(int mode) {
		MainService.intilizeCoreMainService(app, "com.zendanex.antidistraction.activities.LandingActivity",
				BlockedEventsActivity.class.getName(), LockActivity.class.getName(), mode);
		service = Robolectric.buildService(MainService.class, new Intent(app, MainService.class)).create().startCommand(0, 1);
		return service.get();
	}

	/** A GPS fix at this speed (5 m, 4 satellites) a little further north, then 4 s go by. */
	void fix(double kmh) {
		fix(kmh, 5, 4);
	}

	void fix(double kmh, float accuracy, int satellites) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude += 0.001);
		l.setLongitude(51.5);
		// Location speed is in m/s, so km/h is divided by 3.6; for example 60 km/h becomes 16.67
		// m/s.
		l.setSpeed((float) (kmh / 3.6));
		l.setAccuracy(accuracy);
		// Both timestamps come from Robolectric's clock, so they advance with idleFor.
		l.setTime(ShadowSystem.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Bundle extras = new Bundle();
		// A satellite count is given in the extras; lockSpeedAndFixAccuracy shows fixes with too
		// few satellites are ignored.
		extras.putInt("satellites", satellites);
		l.setExtras(extras);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
		idle(4);
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	boolean lockShown() {
		Intent started;
		boolean shown = false;
		// Drains every recorded start and reports whether any was LockActivity. The queue is empty
		// afterwards, so the next call sees only new starts.
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			shown |= LockActivity.class.getName().equals(started.getComponent().getClassName());
		}
		return shown;
	}

	void call(int state, String number) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
		idle(2);
	}

	void sms(String pdu) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The broadcast carries an array with one raw PDU and the 3gpp format, as the platform's
		// SMS intent does.
		intent.putExtra("pdus", new Object[] { hex(pdu) });
		intent.putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		idle(2);
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		// Each pair of hex digits becomes one byte.
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	List<CoreBlockedEvent> blockedEvents() {
		CoreBlockedEventsDAO dao = new CoreBlockedEventsDAO(app);
		dao.open();
		List<CoreBlockedEvent> events = dao.getAllBlockedEvent();
		dao.close();
		return events;
	}

	void local(Intent intent) {
		LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
		idle(1);
	}

	/** Job 20 and 25: lock at 60 km/h, unlock at 5 with the blocked-events notification; GPS off. */
	@Test
	public void fixesLockAndUnlockThePhone() throws Exception {
		MainService main = start(1);
		// 5 km/h is below the 20 km/h lock speed, so nothing locks.
		fix(5);
		assertFalse(lockShown());
		fix(60);
		assertTrue(lockShown());
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// The stranger's call while locked is the one blocked event that the notification text
		// counts later.
		call(TelephonyManager.CALL_STATE_RINGING, STRANGER);
		call(TelephonyManager.CALL_STATE_IDLE, null);

		// Slowing to 5 km/h unlocks the phone and restores the normal ringer.
		fix(5);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		Notification shown = null;
		// Polls for up to about ten seconds of real time, as the notification may not be posted
		// right after the fix.
		for (int i = 0; i < 100 && shown == null; i++, Thread.sleep(100)) {
			shown = shadowOf(notifications).getNotification(main.BLOCKED_EVENTS_NITIFICATION_ID);
		}
		assertNotNull(shown);
		assertEquals("1 new blocked calls and messages", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens BlockedEventsActivity.
		assertEquals(BlockedEventsActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// Turning the GPS provider off changes the text of the service's foreground notification.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle(1);
		Notification ongoing = shadowOf(main).getLastForegroundNotification();
		assertEquals("GPS is disabled, turn it on to be protected", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** Job 21: the lock screen's grids, a contact's call, the emergency call, unlock as a force exit, the battery icon. */
	@Test
	public void lockScreen() {
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.example.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(app.getPackageManager()).installPackage(maps);
		CoreAntiDistractionPreferences.setSuperApplications(Collections.singletonList(new CoreSuperApplication(maps.packageName)), app);
		// The intent is sticky, so LockActivity reads 50% as soon as it is created.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
		MainService main = start(1);
		fix(60);
		lockShown();
		// Started activities are only recorded, so LockActivity is built here to drive its views.
		ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class).setup();
		LockActivity lock = controller.get();
		ImageView battery = lock.findViewById(R.id.bat_img);
		assertEquals(R.drawable.stat_sys_battery_50, shadowOf(battery.getBackground()).getCreatedFromResId());
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100));
		idle(1);
		assertEquals(R.drawable.stat_sys_battery_90, shadowOf(battery.getBackground()).getCreatedFromResId());
		// resumed while charging, unplugged while paused: the level shows again after the next resume
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		// The charging status is sticky across the first resume; the level intent then replaces it
		// before the final resume.
		controller.pause().resume().pause();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100));
		controller.resume();
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100));
		idle(1);
		assertEquals(R.drawable.stat_sys_battery_30, shadowOf(battery.getBackground()).getCreatedFromResId());
		// One super application is installed, so the apps grid holds one item.
		assertEquals(1, ((GridView) lock.findViewById(R.id.appsGridView)).getCount());

		GridView contacts = lock.findViewById(R.id.contactsGridView);
		// The only contact cell is the super contact; clicking it starts a call to SUPER.
		contacts.getChildAt(0).performClick();
		idle(1);
		assertEquals("tel:" + SUPER, shadowOf(app).getNextStartedActivity().getDataString());

		lock.findViewById(R.id.emergency_btn).performClick();
		// The emergency button asks for confirmation first; accepting it calls the stored
		// emergency number.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlgAccept).performClick();
		idle(1);
		Intent emergency = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, emergency.getAction());
		assertEquals("tel:999", emergency.getDataString().trim());

		lock.findViewById(R.id.done_btn).performClick();
		// Unlocking from the lock screen is confirmed the same way. It disables the service in
		// preferences and stops the service.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlgAccept).performClick();
		idle(1);
		assertFalse(CoreAntiDistractionPreferences.getEnabledService(app));
		assertTrue(shadowOf(main).isStoppedBySelf());
	}

	/** Job 22: while locked a stranger's call is blocked, stored and auto-replied; a super call rings and lifts the lock while it lasts. */
	@Test
	public void callsWhileDriving() {
		CoreAntiDistractionPreferences.setAutoMessageResponseEnabled(true, app);
		start(1);
		fix(60);
		// While locked, a stranger's ringing call is blocked and stored as a CALL. Auto-reply is
		// on, so an SMS goes back to the caller.
		call(TelephonyManager.CALL_STATE_RINGING, STRANGER);
		List<CoreBlockedEvent> events = blockedEvents();
		assertEquals(1, events.size());
		assertEquals(STRANGER, events.get(0).getPhoneNumber());
		assertEquals(CoreBlockedEvent.BlockedEventType.CALL, events.get(0).getType());
		assertEquals(STRANGER, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		call(TelephonyManager.CALL_STATE_IDLE, null);
		// The phone stays silent after the blocked call ends, since the car is still fast.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		lockShown();
		call(TelephonyManager.CALL_STATE_RINGING, SUPER);
		// A super contact's ringing call restores the normal ringer.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		call(TelephonyManager.CALL_STATE_OFFHOOK, SUPER);
		// During the super call LockActivity is not started again; once the call ends, the lock
		// and silence return.
		assertFalse(lockShown());
		call(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(lockShown());
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// The super call adds no row. The counters show one blocked call, one auto-reply and one
		// super call.
		assertEquals(1, blockedEvents().size());
		assertEquals(1, CoreAntiDistractionPreferences.getNumberOfBlockedCalls(app));
		assertEquals(1, CoreAntiDistractionPreferences.getNumberOfAutoReplies(app));
		assertEquals(1, CoreAntiDistractionPreferences.getNumberOfSuperCalls(app));
	}

	/** Job 23: while locked a stranger's SMS is stored with its body and auto-replied; a super sender's is allowed. */
	@Test
	public void smsWhileDriving() {
		CoreAntiDistractionPreferences.setAutoMessageResponseEnabled(true, app);
		start(1);
		fix(60);
		sms(SMS_SUPER);
		// A message from the super contact is let through, so no row is stored.
		assertTrue(blockedEvents().isEmpty());
		sms(SMS_STRANGER);
		List<CoreBlockedEvent> events = blockedEvents();
		assertEquals(1, events.size());
		assertEquals(CoreBlockedEvent.BlockedEventType.MESSAGE, events.get(0).getType());
		assertEquals("Where are you", events.get(0).getExtraInfo());
		assertEquals(STRANGER, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(1, CoreAntiDistractionPreferences.getNumberOfBlockedMessages(app));
	}

	/** Job 24: a timed snooze lifts the lock (nothing blocked) for its time; disableservice stops the engine. */
	@Test
	public void snoozeAndDisable() {
		MainService main = start(1);
		fix(60);
		lockShown();
		// A 60000 ms snooze lifts the lock, and the stranger's call that follows is not blocked.
		local(new Intent("com.zendanex.antidistraction.snooze").putExtra("com.zendanex.antidistraction.snoozeTime", 60000));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		call(TelephonyManager.CALL_STATE_RINGING, STRANGER);
		call(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(blockedEvents().isEmpty());
		// After 60 s of looper time the snooze is over and the lock and silence come back.
		idle(60);
		assertTrue(lockShown());
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		// The disableservice intent stops the service and turns it off in preferences.
		local(new Intent("com.zendanex.antidistraction.disableservice"));
		assertTrue(shadowOf(main).isStoppedBySelf());
		assertFalse(CoreAntiDistractionPreferences.getEnabledService(app));
	}

	/** Job 24: snoozed in mode 2, the traffic while at or above the lock speed is reported once the car slows down. */
	@Test
	public void internetUsageWhileSnoozed() {
		start(2);
		final List<Long> reported = new ArrayList<Long>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) {
				reported.add(i.getLongExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.internetUsageKB", 0));
			}
		}, new IntentFilter("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.internetUsage"));
		// Both traffic counters start at zero, so the reported usage is just what follows.
		ShadowTrafficStats.setTotalRxBytes(0);
		ShadowTrafficStats.setTotalTxBytes(0);
		local(new Intent("com.zendanex.antidistraction.snooze").putExtra("com.zendanex.antidistraction.snoozeTime", 60000));
		// 8 KB received (8192 bytes) while snoozed at 30 km/h, above the lock speed, is reported
		// as 8 once a fix at 10 km/h follows, and not before.
		ShadowTrafficStats.setTotalRxBytes(8 * 1024);
		fix(30);
		assertTrue(reported.isEmpty());
		fix(10);
		assertEquals(Collections.singletonList(8L), reported);
	}

	/** Job 26: locked time, distance and top speed are added up when the phone unlocks. */
	@Test
	public void statisticsOfALockedDrive() throws Exception {
		start(1);
		fix(60);
		for (double kmh : new double[] { 60, 90, 5 }) {
			Thread.sleep(1100); // the statistics take one event of a kind a second
			fix(kmh);
		}
		long locked = CoreAntiDistractionPreferences.getTotalTimeInMillisWhileLocked(app);
		// Three real sleeps of 1.1 s give the 3300 ms lower bound for the time spent locked.
		assertTrue(locked >= 3300 && locked < 60000);
		// 222 m is two steps of about 111 m each, within 2 m.
		assertEquals(222, CoreAntiDistractionPreferences.getDistanceInMetersWhileLocked(app), 2);
		// The top speed of 90 km/h is stored as 25 m/s.
		assertEquals(25, CoreAntiDistractionPreferences.getTopSpeedInMeterPerSecond(app));
	}

	/** Job 27: in time-scheduled mode, outside the enabled time nothing locks and calls and SMS go through. */
	@Test
	public void outsideTheEnabledTimeNothingIsBlocked() {
		TimeZone zone = TimeZone.getDefault();
		// A fixed time zone makes the hour computed here match the service's view of the time; the
		// old zone is restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
		try {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// The window starts one hour after the current hour and ends one hour later, so now is
			// outside it; at 23:xx, for example, the window runs from 0:00 to 1:00.
			CoreAntiDistractionPreferences.setEnabledTimeSpan(new TimeSpan((hour + 1) % 24, 0, 0, (hour + 2) % 24, 0, 0), app);
			start(2);
			fix(60);
			assertFalse(lockShown());
			call(TelephonyManager.CALL_STATE_RINGING, STRANGER);
			sms(SMS_STRANGER);
			assertTrue(blockedEvents().isEmpty());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** Blocking days (time-scheduled mode): a fix on another day goes out at speed 0. */
	@Test
	public void onlyBlockingDaysLock() {
		// DAY_OF_WEEK counts from 1 for Sunday, so the index is 0 to 6, and (today + 1) % 7 wraps
		// Saturday's 6 to 0.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		CoreAntiDistractionPreferences.setBlockingDays(Collections.singletonList(new DaysSpan((today + 1) % 7)), app);
		start(2);
		fix(60);
		assertFalse(lockShown());
		// Switching the blocking day to today while the service runs makes the next fix lock, so
		// the days are read again for each fix.
		CoreAntiDistractionPreferences.setBlockingDays(Collections.singletonList(new DaysSpan(today)), app);
		fix(60);
		assertTrue(lockShown());
	}

	/** The lock speed is compared with the floored km/h, and only accurate fixes count. */
	@Test
	public void lockSpeedAndFixAccuracy() {
		start(1);
		// 19.9 km/h is floored to 19, below the 20 km/h lock speed.
		fix(19.9);
		assertFalse(lockShown());
		// A fix with 30 m accuracy and 4 satellites, and one with 5 m and no satellites, are both
		// ignored. A fix with 30 m and 7 satellites at 20.5 km/h, floored to 20, does lock.
		fix(60, 30, 4);
		fix(60, 5, 0);
		assertFalse(lockShown());
		fix(20.5, 30, 7);
		assertTrue(lockShown());
	}

	/** Super contacts match loosely; the stored emergency number counts as super. */
	@Test
	public void superAndEmergencyNumbers() {
		CoreAntiDistractionPreferences.setEmergencyNumber(999, app);
		PhoneCallsHandler handler = new PhoneCallsHandler(app);
		// A handler built directly must reload its preferences before it sees the super contact
		// and emergency number.
		handler.refreshPreferencesValues();
		// A number with +1, spaces and a dash still matches the stored 5551234.
		assertTrue(handler.isSuperNumber("+1 555-1234"));
		assertTrue(handler.isSuperNumber("999"));
		assertFalse(handler.isSuperNumber(STRANGER));
		// An empty number is never treated as super.
		assertFalse(handler.isSuperNumber(""));
	}
}
