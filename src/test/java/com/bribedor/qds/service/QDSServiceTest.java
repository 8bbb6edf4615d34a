/*
 * Runs the QDS service against a local tracking server under Robolectric. Setup points the service
 * at the server through a system property, clears the model singleton, starts the service and
 * waits for a session; teardown closes the server and clears the property. The tests feed GPS
 * fixes through the shadow location manager and check the batches, the settings round trips and
 * the session close that the server sees.
 */
package com.bribedor.qds.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.bribedor.qds.model.QDSModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import qdsserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QDSServiceTest {
	private TrackingServer server;
	private ServiceController<QDSService> service;

	@Before
	public void startServiceWithServer() throws Exception {
		server = new TrackingServer(0);
		System.setProperty("qds.server", server.getAddress());
		// a fresh model, which the first start in the process creates
		ReflectionHelpers.setStaticField(QDSModel.class, "instance", null);
		Intent intent = new Intent().putExtra(QDSService.KEY_APP_NAME, "SLMTK").putExtra(QDSService.KEY_DEVICE_ID, "D1");
		// create then startCommand runs onCreate and onStartCommand with the intent carrying the
		// app name and device id.
		service = Robolectric.buildService(QDSService.class, intent).create().startCommand(0, 1);
		assertTrue(server.awaitSession(true, 5000));
	}

	@After
	public void stopServer() throws Exception {
		server.close();
		System.clearProperty("qds.server");
	}

	private static Map<String, String> map(String... keysAndValues) {
		Map<String, String> map = new LinkedHashMap<>();
		// Arguments alternate key and value; LinkedHashMap keeps their order, and an odd count
		// throws on the missing value.
		for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static void drive(ShadowLocationManager locations, double latitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(34.8);
		fix.setSpeed(15);
		fix.setTime(System.currentTimeMillis());
		locations.simulateLocation(fix);
		// Idling the main looper runs the callbacks queued by the simulated fix before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sessionReportsBatchesServesSettingsAndClosesOnStop() throws Exception {
		// The server sees the app name and device id joined: "SLMTK" + "D1".
		assertEquals("SLMTKD1", server.getDeviceID());
		assertEquals(0, server.configure(map("RT", "1", "UT", "0", "UD", "0"), 5000));
		ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		drive(locations, 32.1);
		drive(locations, 32.2);
		List<String[]> batch = server.awaitBatches(1, 5000).get(0);
		assertEquals(2, batch.size());
		// Each row holds longitude at index 1 and latitude at index 2, as the second fix shows.
		assertEquals("32.2", batch.get(1)[2]);
		assertEquals("34.8", batch.get(1)[1]);
		// the sent locations are not sent again
		drive(locations, 32.3);
		assertEquals(1, server.awaitBatches(2, 5000).get(1).size());
		// Only the requested keys come back, with the values configured above.
		assertEquals(map("RT", "1", "UD", "0"), server.requestSettings(5000, "RT", "UD"));
		service.destroy();
		// Destroying the service must end the server session.
		assertTrue(server.awaitSession(false, 5000));
	}

	@Test
	public void badSettingsAreRefusedAndNotApplied() throws Exception {
		Map<String, String> before = server.requestSettings(5000, "RT", "UT");
		// Both maps must be refused with -1, and the settings read before must be unchanged
		// afterwards.
		assertEquals(-1, server.configure(map("RT", "7", "UT", "x"), 2500));
		assertEquals(-1, server.configure(map("XX", "1"), 2500));
		assertEquals(before, server.requestSettings(5000, "RT", "UT"));
		service.destroy();
	}
}
