/*
 * Tests how activity-recognition results and Wi-Fi connections switch the app's location requests
 * off and on. Before each test an AntiDistractionGpsHandlerImpl is started so that requests are
 * held; requested() then reports whether any listener is registered with the shadow
 * LocationManager. Results reach SensorListenerIntentService through the started-service queue,
 * and Wi-Fi changes arrive as network-state broadcasts. One test posts LocationUpdateSwitchEvent
 * on AppBus itself and checks which requests are replayed after the switch.
 */
package com.zendanex.core.batteryconsumption.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.zendanex.core.antidistraction.gps.AntiDistractionGpsHandlerImpl;
import com.zendanex.core.batteryconsumption.LocationManagerOptimizedForBattery;
import com.zendanex.core.batteryconsumption.bean.WifiConnectionData;
import com.zendanex.core.batteryconsumption.bus.AppBus;
import com.zendanex.core.batteryconsumption.event.LocationUpdateSwitchEvent;
import com.zendanex.core.batteryconsumption.preference.Constants;
import com.zendanex.core.batteryconsumption.preference.PrefUtil;
import com.zendanex.core.batteryconsumption.ui.SupportActivityRecognitionActivity;
import com.zendanex.core.batteryconsumption.util.WifiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SensorListenerIntentServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * The handler is created for each test instance; it is started in holdRequests and stopped in
	 * tearDown, so its listeners do not outlive the test.
	 */
	private final AntiDistractionGpsHandlerImpl gps = new AntiDistractionGpsHandlerImpl(app);

	@Before
	public void holdRequests() {
		gps.start();
	}

	@After
	public void tearDown() {
		gps.stop();
		// Resetting clears the recognition registration, so the next test must register again.
		ActivityRecognition.reset();
	}

	private boolean requested() {
		// Any registered listener counts here, whether from the handler or from a
		// LocationManagerOptimizedForBattery.
		return !shadowOf(lm).getRequestLocationUpdateListeners().isEmpty();
	}

	private boolean requested(LocationListener listener) {
		return shadowOf(lm).getRequestLocationUpdateListeners().contains(listener);
	}

	private void switchOffAndOn() {
		// The off switch must remove every listener; callers then check which of them come back
		// after the on switch.
		AppBus.getInstance().post(new LocationUpdateSwitchEvent(false));
		assertFalse(requested());
		AppBus.getInstance().post(new LocationUpdateSwitchEvent(true));
	}

	private void startRegisterService(Intent intent) {
		Robolectric.buildService(SensorListenerRegisterService.class, intent).create().startCommand(0, 1);
	}

	/** The user is seen doing type; the result reaches SensorListenerIntentService as the app's PendingIntent delivers it. */
	private void report(int type, int confidence) {
		// The count must be 1 while registered; the first test expects 0 once the register service
		// has unregistered.
		assertEquals(1, ActivityRecognition.reportActivity(type, confidence));
		Intent intent = shadowOf(app).getNextStartedService();
		// onHandleIntent is called directly on the test thread, so the result has been handled
		// when report returns.
		Robolectric.buildService(SensorListenerIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	/** Wi-Fi connects to or leaves the access point bssid; the phone's own MAC stays the same. */
	private void wifi(String bssid, boolean connected) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The device MAC stays fixed, so only the BSSID tells the networks apart.
		shadowOf(info).setMacAddress("02:00:00:00:00:01");
		shadowOf(info).setBSSID(bssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Both the detailed state and the connected flag follow connected, so the disconnected
		// case is consistent throughout.
		NetworkInfo net = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, net));
		// Idling runs the receivers of the broadcast before wifi returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Connected to bssid for an hour, then disconnected. */
	private void wifiForAnHour(String bssid) {
		wifi(bssid, true);
		WifiConnectionData data = PrefUtil.getLastConnectedWifiData(app);
		// Moving the stored connect time back by WIFI_CONNECTED_TIME_APPROVAL makes the disconnect
		// that follows see a full approval period without the test having to wait.
		data.setConnectTime(data.getConnectTime() - Constants.WIFI_CONNECTED_TIME_APPROVAL);
		PrefUtil.setLastConnectedWifiData(app, data);
		wifi(bssid, false);
	}

	@Test
	public void stillSwitchesRequestsOffAndMovingOn() {
		Robolectric.buildActivity(SupportActivityRecognitionActivity.class).create();
		// Creating the activity starts the register service; that recorded start is taken as the
		// register intent.
		startRegisterService(shadowOf(app).getNextStartedService());
		report(DetectedActivity.STILL, 50);
		assertTrue(requested());
		// A single STILL result at 50 leaves requests on; a second one switches them off.
		report(DetectedActivity.STILL, 50);
		assertFalse(requested());
		// A WALKING result at 90 switches the requests back on.
		report(DetectedActivity.WALKING, 90);
		assertTrue(requested());
		startRegisterService(new Intent(SensorListenerRegisterService.ACTION_UNREGISTER));
		assertEquals(0, ActivityRecognition.reportActivity(DetectedActivity.STILL, 90));
	}

	@Test
	public void resultUnderFiftyChangesNothing() {
		startRegisterService(new Intent(SensorListenerRegisterService.ACTION_REGISTER));
		// Confidence 49 is ignored even when repeated, while 60 below counts, so the cut-off lies
		// between 49 and 50.
		report(DetectedActivity.STILL, 49);
		report(DetectedActivity.STILL, 49);
		assertTrue(requested());
		report(DetectedActivity.STILL, 60);
		report(DetectedActivity.STILL, 60);
		// An IN_VEHICLE result at 49 is also ignored and does not switch requests back on.
		report(DetectedActivity.IN_VEHICLE, 49);
		assertFalse(requested());
	}

	@Test
	public void switchingReplaysEachListenerAndASingleUpdateUntilItsFix() {
		LocationManagerOptimizedForBattery manager = new LocationManagerOptimizedForBattery(app, lm);
		manager.onStartManager();
		// The count is read after onStartManager, so only the requests made below are compared
		// against it.
		int count = PrefUtil.getLocationManagerRequestCount(app);
		// two listeners made at once
		AntiDistractionGpsHandlerImpl.LocationListenerImpl first = gps.new LocationListenerImpl(), second = gps.new LocationListenerImpl(),
				single = gps.new LocationListenerImpl();
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, first);
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, second);
		manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, single, Looper.getMainLooper());
		switchOffAndOn();
		// After the switch comes back on, both update listeners and the pending single update are
		// all registered again.
		assertTrue(requested(first) && requested(second) && requested(single));
		shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
		// The fix is delivered to the single-update listener, which is then removed.
		assertFalse(requested(single));
		switchOffAndOn();
		// Once the single update has had its fix, it is not replayed by later switches.
		assertFalse(requested(single));
		// Exactly two increments are allowed: the two requestLocationUpdates calls. The single
		// update and the two switch cycles must not add to the count.
		assertEquals(count + 2, PrefUtil.getLocationManagerRequestCount(app));
		manager.onStopManager();
	}

	@Test
	public void wifiKeptAnHourIsApprovedAndSwitchesRequestsOff() {
		startRegisterService(new Intent(SensorListenerRegisterService.ACTION_REGISTER));
		wifiForAnHour("0a:00:00:00:00:0a");
		wifi("0b:00:00:00:00:0b", true);
		// A network connected only moments ago is not approved; the first one is approved after
		// its hour.
		assertFalse(WifiUtil.isCurrentlyConnectedWifiApproved(app));
		wifi("0b:00:00:00:00:0b", false);
		wifi("0a:00:00:00:00:0a", true);
		report(DetectedActivity.IN_VEHICLE, 90);
		// Back on the approved network, requests stay off even after an IN_VEHICLE result at 90.
		assertFalse(requested());
		wifi("0a:00:00:00:00:0a", false);
		wifiForAnHour("0b:00:00:00:00:0b");
		wifi("0b:00:00:00:00:0b", true);
		// The second network becomes approved after its own hour as well.
		assertTrue(WifiUtil.isCurrentlyConnectedWifiApproved(app));
	}
}
