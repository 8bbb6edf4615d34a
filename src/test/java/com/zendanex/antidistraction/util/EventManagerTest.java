/*
 * Tests how incidents reach the database. Events sent with AntiDistractionEventsRadioStation are
 * delivered to the shared EventManager, which writes rows through DataBaseEventManager, and the
 * tests then read those rows back. The event manager and both database adapters are process-wide
 * instances, so each test clears the incident table or resets the statistic before it acts. The
 * last test writes from one thread while another thread queries, to show that no row is lost.
 */
package com.zendanex.antidistraction.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.zendanex.core.antidistraction.databse.DataBaseEventManager;
import com.zendanex.core.antidistraction.databse.DatabaseAdapter;
import com.zendanex.core.antidistraction.entities.Call;
import com.zendanex.core.antidistraction.entities.Incidents;
import com.zendanex.core.antidistraction.entities.Interruption;
import com.zendanex.core.antidistraction.util.AntiDistractionEventsRadioStation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

	/** Job 28: lock, blocked call, snooze and unlock are written to the asset database, unsent. */
	@Test
	public void eventsRecordedUnsentInIncidentDatabase() {
		Context context = RuntimeEnvironment.getApplication();
		DataBaseEventManager events = DataBaseEventManager.getDataBaseAdapterInstance(context);
		// The database instance lives across tests, so rows left by an earlier test would break
		// the exact count of 3 below.
		events.deleteAllEvents();
		// The listener must be registered before any broadcast goes out, or those events never
		// reach the EventManager.
		AntiDistractionEventsRadioStation.listen(EventManager.getEventManagerSharedInstance(context), context);
		Location fix = new Location("gps");
		fix.setLatitude(25.3);
		fix.setLongitude(51.5);
		// The fix is sent first so that every later incident carries its latitude of 25.3, as each
		// row in the expected string shows.
		AntiDistractionEventsRadioStation.broadcastNewLocationFixAvailable(context, fix);
		AntiDistractionEventsRadioStation.broadcastDeviceLocked(context);
		AntiDistractionEventsRadioStation.broadcastCallBlocked(context, new Call("5550003", true, false, Interruption.Direction.incomming, fix));
		AntiDistractionEventsRadioStation.broadcastDriverSnoozedService(context, 60000);
		AntiDistractionEventsRadioStation.broadcastDeviceUnLocked(context);
		// Broadcasts are delivered on the main looper, so it is drained before the table is read.
		shadowOf(Looper.getMainLooper()).idle();

		List<Incidents> rows = events.getAllEvents(20);
		// Five broadcasts yield three rows: TD, SZ and BC. They are read in the reverse of the
		// order in which the call, snooze and unlock were sent.
		assertEquals(3, events.eventsCount());
		String read = "";
		for (Incidents row : rows) {
			// Each row becomes type:super-flag snooze-flag:latitude. The call built with true,
			// false reads back as "BC:10", and the snooze reads back as "SZ:01".
			read += row.getIncidentType() + ":" + row.getIsSuper() + row.getIsSnooze() + ":" + row.getLocationLatitude() + " ";
		}
		assertEquals("TD:00:25.3 SZ:01:25.3 BC:10:25.3 ", read);
	}

	/** Job 28: the top speed of the session follows each faster fix, in km/h. */
	@Test
	public void topSpeedFollowsFasterFixes() {
		EventManager manager = EventManager.getEventManagerSharedInstance(RuntimeEnvironment.getApplication());
		Location fix = new Location("gps");
		fix.setLatitude(25.3);
		fix.setLongitude(51.5);
		// The manager is shared, so the statistic is reset with this fix to drop speeds from other
		// tests.
		manager.topSpeedEvent.resetStaticstics(fix);
		// Location speeds are in m/s, and the statistic reports km/h. The last and fastest fix, 30
		// m/s × 3.6, gives the 108 asserted below.
		for (float speed : new float[] { 10, 20, 30 }) {
			fix.setSpeed(speed);
			manager.newLocationFixAvailable(fix);
		}
		assertEquals(108, manager.topSpeedEvent.getValue(), 0.01);
	}

	/** Incidents written while another thread runs reads, which close the database, are all kept. */
	@Test
	public void incidentsWrittenDuringReadsAreKept() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DataBaseEventManager events = DataBaseEventManager.getDataBaseAdapterInstance(context);
		events.deleteAllEvents();
		DatabaseAdapter database = DatabaseAdapter.getDataBaseAdapterInstance(context);
		// The reader runs a trivial query 300 times through DatabaseAdapter while the test thread
		// records calls. The cursor callback returns null because only the open and close matter
		// here.
		Thread reader = new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				database.executeSql(cursor -> null, "SELECT 1");
			}
		});
		reader.start();
		Location fix = new Location("gps");
		for (int i = 0; i < 300; i++) {
			// Each call passes i as its second argument, so the 300 rows differ in that value.
			events.recordBlockedCall("5550003", i, fix, false, false);
		}
		// Joining first means every read has finished, so the count of exactly 300 shows that no
		// write was dropped.
		reader.join();
		assertEquals(300, events.eventsCount());
	}
}
