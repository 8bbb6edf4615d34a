/*
 * Tests driver-seat detection end to end under Robolectric. setUp starts a local TrackingServer,
 * makes Bluetooth LE available and on, clears the detector singleton and starts MainService. Each
 * test then broadcasts a beacon configuration with configure and feeds ranging rounds with range.
 * It judges the outcome by which location listeners are registered (monitoring) and which services
 * were started (lastQdsStart). Every broadcast and ranging round is followed by idling the main
 * looper, so queued receivers and handlers have run before the assertions.
 */
package com.zendanex.core.antidistraction.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bribedor.qds.service.QDSService;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.zendanex.core.antidistraction.entities.ReportEventResponse;
import com.zendanex.core.antidistraction.services.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import qdsserver.TrackingServer;

/** Driver-seat detection: the beacon configuration starts the detector, which drives MainService and the trip tracking. */
@RunWith(RobolectricTestRunner.class)
public class DriverSeatTest {

	/**
	 * UUID is shared by every beacon. DRIVER and BACK are the MACs configured as the driver and
	 * back-seat beacons, and SOURCE is the source-of-data id that the first test expects as
	 * QDSService's device id extra.
	 */
	static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D", DRIVER = "AA:BB:CC:DD:EE:01", BACK = "AA:BB:CC:DD:EE:02",
			SOURCE = "S1";

	final Application app = RuntimeEnvironment.getApplication();
	final LocationManager locations = app.getSystemService(LocationManager.class);
	ServiceController<MainService> service;
	TrackingServer server;

	@Before
	public void setUp() throws Exception {
		// The server's address is published through the qds.server property before MainService
		// starts, so anything that reads it during the test reaches this server; tearDown clears
		// the property again.
		server = new TrackingServer(0);
		System.setProperty("qds.server", server.getAddress());
		// Detection needs the LE feature and an enabled adapter; the Bluetooth test turns the
		// adapter off after this to get the enable request instead.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The beacon manager is static, so its state is reset to keep one test's ranging from
		// carrying into the next.
		BeaconManager.reset();
		// a fresh detector, which MainService creates on its first beacon configuration
		ReflectionHelpers.setStaticField(EstimoteDriverDetection.class, "mInstance", null);
		// The preference and the activity class names are set before MainService is created below.
		CoreAntiDistractionPreferences.setEnabledService(true, app);
		MainService.intilizeCoreMainService(app, "com.zendanex.antidistraction.activities.LandingActivity",
				"com.zendanex.antidistraction.activities.BlockedEventsActivity", "com.zendanex.antidistraction.activities.LockActivity", 1);
		// Started with startId 1; the first test asserts monitoring() right after this, before any
		// configuration, so a freshly started MainService already holds GPS requests.
		service = Robolectric.buildService(MainService.class, new Intent(app, MainService.class)).create().startCommand(0, 1);
	}

	@After
	public void tearDown() throws Exception {
		// The service is destroyed before the server it may talk to is closed.
		service.destroy();
		server.close();
		System.clearProperty("qds.server");
	}

	/** The beacon configuration as EventsSynchManager broadcasts it from the backend's reply. */
	void configure(String source, String mac2) {
		ReportEventResponse config = new ReportEventResponse(UUID, source, DRIVER);
		// A null mac2 gives a single-beacon configuration; a second MAC switches the detector to
		// the two-beacon comparison.
		if (mac2 != null) config.setBeaconMac2(mac2);
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.zendanex.antidistraction.beaconConfigChange")
				.putExtra("com.zendanex.antidistraction.beaconUDID", config));
		// Idling runs the local broadcast receivers before configure returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Beacons in range report this RSSI (measured power -59) this many times. */
	void range(int times, Beacon... beacons) {
		for (int i = 0; i < times; i++) {
			// Each call is one ranging round, so times is the number of readings the detector's
			// window receives.
			BeaconManager.reportBeacons(Arrays.asList(beacons));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Beacon beacon(String mac, int rssi) {
		// The -59 is the measured power, so an RSSI of -49 reads as stronger than that reference
		// and -65 or -85 as weaker.
		return new Beacon(UUID, mac, 1, 1, -59, rssi);
	}

	/** Whether MainService's GPS handler holds location requests (the trip tracking holds its own). */
	boolean monitoring() {
		for (LocationListener l : shadowOf(locations).getLocationUpdateListeners()) {
			// Only listeners from the app's own packages count; QDSService's listeners live in
			// another package and are not counted.
			if (l.getClass().getName().startsWith("com.zendanex")) return true;
		}
		return false;
	}

	Intent lastQdsStart() {
		Intent started, qds = null;
		// Drains the whole started-service queue and keeps the last QDSService start, returning
		// null if there was none; because the queue is consumed, a later call only sees newer
		// starts.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (QDSService.class.getName().equals(started.getComponent().getClassName())) qds = started;
		}
		return qds;
	}

	@Test
	public void seatDetectionDrivesTheEngineAndTripTracking() throws Exception {
		assertTrue(monitoring());
		// the backend's replies to two reports
		configure(SOURCE, null);
		configure(SOURCE, null);
		// about 2 m away, five readings: the window's mean is 1 m, out of the seat but in the car
		range(5, beacon(DRIVER, -65));
		// With the driver judged out of the seat, MainService releases its GPS requests.
		assertFalse(monitoring());
		Intent qds = lastQdsStart();
		assertEquals(SOURCE, qds.getStringExtra(QDSService.KEY_DEVICE_ID));
		// Robolectric only records service starts, so the test creates and starts QDSService
		// itself with the recorded intent.
		Robolectric.buildService(QDSService.class, qds).create().startCommand(0, 1);
		assertTrue(server.awaitSession(true, 5000));

		// about 0.3 m away until the ten-reading window holds only those: in the seat
		range(5, beacon(DRIVER, -49));
		// After five -49 readings the window still holds the five earlier -65 ones, so the seat is
		// not yet detected; five more fill it with -49 only.
		assertFalse(monitoring());
		range(5, beacon(DRIVER, -49));
		assertTrue(monitoring());

		// far away: out of the car, the trip tracking stops
		shadowOf(app).clearStartedServices();
		range(10, beacon(DRIVER, -85));
		assertFalse(monitoring());
		// Leaving the car stops QDSService.
		assertEquals(QDSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(lastQdsStart());
	}

	@Test
	public void withTwoBeaconsTheDriverBeaconMustBeTheStrongerAndNear() {
		configure(SOURCE, BACK);
		// only the back-seat beacon in range so far
		range(1, beacon(BACK, -60));
		// A back-seat beacon alone never counts as the driver in the seat.
		assertFalse(monitoring());
		range(1, beacon(DRIVER, -70), beacon(BACK, -60));
		// DRIVER at -70 is weaker than BACK at -60, so the driver is not detected.
		assertFalse(monitoring());
		range(1, beacon(DRIVER, -55), beacon(BACK, -60));
		// DRIVER at -55 is now the stronger of the two, so the driver is detected.
		assertTrue(monitoring());
		// the stronger one, but beyond the back-seat distance (1.2 m)
		range(1, beacon(DRIVER, -62), beacon(BACK, -80));
		assertFalse(monitoring());
	}

	@Test
	public void withoutASourceOfDataIdTheTripIsNotTracked() {
		// The empty source-of-data id still allows seat detection, as the next assertion shows,
		// but no QDSService is started for the trip.
		configure("", BACK);
		range(1, beacon(DRIVER, -55), beacon(BACK, -60));
		assertTrue(monitoring());
		assertNull(lastQdsStart());
	}

	@Test
	public void withBluetoothOffTheUserIsAskedToTurnItOn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		configure(SOURCE, null);
		// With the adapter off, the configuration only leads to an activity asking to enable
		// Bluetooth.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
	}
}
