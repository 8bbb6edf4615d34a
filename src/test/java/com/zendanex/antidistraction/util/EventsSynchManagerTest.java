/*
 * Tests EventsSynchManager against a BackendStub started for each test. Incidents recorded in
 * DataBaseEventManager are uploaded, and the stub keeps them in backend.incidents. The reply's
 * settings, beacon or update notice are then applied on the device. setUp resets all shared state:
 * the stub, inline AsyncTasks, the singleton manager, the incident table, a registered user, Wi-Fi
 * and the network country. The tests change one of these at a time. sync() makes one request,
 * drains the main looper and returns how many incidents the stub holds in total.
 */
package com.zendanex.antidistraction.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.zendanex.antidistraction.activities.LandingActivity;
import com.zendanex.antidistraction.activities.SplashActivity;
import com.zendanex.core.antidistraction.databse.DataBaseEventManager;
import com.zendanex.core.antidistraction.entities.ReportEventResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import backendstub.BackendStub;
import com.zendanex.antidistraction.Backends;

@RunWith(RobolectricTestRunner.class)
public class EventsSynchManagerTest {
	Application app = RuntimeEnvironment.getApplication();
	BackendStub backend;
	DataBaseEventManager incidents = DataBaseEventManager.getDataBaseAdapterInstance(app);
	/**
	 * Set by the beacon-change receiver registered in timerSendsIncidentsAndAppliesReply.
	 */
	ReportEventResponse beacon;

	@Before
	public void setUp() throws Exception {
		backend = Backends.start();
		// AsyncTasks run on the calling thread, so a request has finished before makeSynchRequest
		// returns and the looper is drained.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The static singleton is cleared so each test builds a fresh manager and timer.
		EventsSynchManager.eventSynchManager = null;
		incidents.deleteAllEvents();
		AntiDistractionPreferences.setUserAcceptedTerms(true, app);
		AntiDistractionPreferences.setUserId("42", app);
		// Wi-Fi starts connected; wifiThreeGAndCountryRules disconnects it to test the 3G rule.
		wifi(NetworkInfo.State.CONNECTED);
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("qa");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private void wifi(NetworkInfo.State state) {
		// Registers Wi-Fi network info in the given state, so only the connectivity state differs
		// between calls.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	private void record(String number) {
		Location fix = new Location("gps");
		fix.setLatitude(25.3);
		// Speed 100 and latitude 25.3 reappear as fields of the uploaded record checked in
		// timerSendsIncidentsAndAppliesReply.
		incidents.recordBlockedCall(number, 100, fix, false, false);
	}

	private int sync() {
		EventsSynchManager.getEventSynchManagerSharedInstance(app).makeSynchRequest();
		shadowOf(Looper.getMainLooper()).idle();
		// The count is cumulative for the whole test, not just for this request.
		return backend.incidents.size();
	}

	/** Jobs 28, 29: the 10-minute timer sends unsent incidents; the reply's settings and beacon are applied. */
	@Test
	public void timerSendsIncidentsAndAppliesReply() throws Exception {
		// The stub returns these settings under the key "*"; LS of 30 must end up as the minimum
		// speed.
		backend.settings.put("*", Collections.singletonMap("LS", "30"));
		backend.beacons.put("*", new String[] {"B1", "AA:BB:CC:DD:EE:FF", "S1"});
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				beacon = (ReportEventResponse) intent.getSerializableExtra("com.zendanex.antidistraction.beaconUDID");
			}
		}, new IntentFilter("com.zendanex.antidistraction.beaconConfigChange"));
		// Starting LandingActivity arms the sync timer. With nothing recorded yet, the stub must
		// receive no incident.
		Robolectric.buildActivity(LandingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(backend.incidents.isEmpty());

		record("5550003");
		// The private syncTimerTask is read by reflection so the armed task can run at once
		// instead of waiting for the timer.
		Field timerTask = EventsSynchManager.class.getDeclaredField("syncTimerTask");
		timerTask.setAccessible(true);
		TimerTask armed = (TimerTask) timerTask.get(EventsSynchManager.eventSynchManager);
		armed.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, backend.incidents.size());
		// Picks fields 1, 2, 3, 4, 6, 7 and 10 of the stub's record: the type, number, flag, speed
		// and latitude from record(), then NULL and 0.
		assertEquals("BC 5550003 false 100 25.3 NULL 0", String.join(" ", backend.incidents.get(0)[1], backend.incidents.get(0)[2],
				backend.incidents.get(0)[3], backend.incidents.get(0)[4], backend.incidents.get(0)[6], backend.incidents.get(0)[7], backend.incidents.get(0)[10]));
		// A successful upload removes the sent incidents from the local table.
		assertEquals(0, incidents.eventsCount());
		assertEquals(30, AntiDistractionPreferences.getMinimumSpeed(app));
		assertEquals("B1 AA:BB:CC:DD:EE:FF S1", beacon.getBeaconID() + " " + beacon.getBeaconMac() + " " + beacon.getSourceOfDataID());
		// Running the task arms a new one, so the field no longer holds the same TimerTask.
		assertTrue(armed != timerTask.get(EventsSynchManager.eventSynchManager));
	}

	/** Job 28 rules: without sync on 3G only Wi-Fi sends; outside Qatar the batch is dropped unsent; no user, no sync. */
	@Test
	public void wifiThreeGAndCountryRules() {
		record("5550003");
		// Wi-Fi is down and sync on 3G is off, so nothing is sent and the incident stays local.
		wifi(NetworkInfo.State.DISCONNECTED);
		assertEquals(0, sync());
		assertEquals(1, incidents.eventsCount());
		// Once 3G is allowed, the same incident is sent and deleted locally.
		AntiDistractionPreferences.setSyncOn3G(true, app);
		assertEquals(1, sync());
		assertEquals(0, incidents.eventsCount());

		record("5550004");
		// With an empty user id the stub count stays at 1 and the new incident stays local.
		AntiDistractionPreferences.setUserId("", app);
		assertEquals(1, sync());
		assertEquals(1, incidents.eventsCount());
		// Anonymous registration stands in for a user id. The country is then changed, the stub
		// count stays at 1, yet the local table empties, so the batch was dropped without being
		// sent.
		AntiDistractionPreferences.setAnonymousRegisteredSuccessfully(true, app);
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("ae");
		assertEquals(1, sync());
		assertEquals(0, incidents.eventsCount());
	}

	/** Job 30: a code 2 reply stores the update, keeps the incidents, and the splash then stays. */
	@Test
	public void outdatedReplyStoresUpdateAndKeepsSplash() {
		// A minimum version of 1000 makes the stub answer that the app is outdated, so the
		// incident is not sent and stays local.
		backend.minimumVersion = 1000;
		record("5550003");
		assertEquals(0, sync());
		assertEquals(1, incidents.eventsCount());
		assertTrue(ForceUpdateUtil.applicationNeedUpdate(app));
		assertEquals(backend.outdatedMessage, ForceUpdateUtil.getUpdateErrorMessage(app));
		// The outdated reply posts one notification.
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Three seconds of looper time let the splash screen's delayed work run; with an update
		// stored, it neither finishes nor starts another activity.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
