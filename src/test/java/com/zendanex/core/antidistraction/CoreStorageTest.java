/*
 * Each test round-trips one core type through its storage or comparison, using the Robolectric
 * application as context. Preferences lists, the preferences format of a super application,
 * TimeFrag equality, the blocked-events DAO and request signatures are checked one at a time. Only
 * CoreStorageTest itself holds state, and that is just the context.
 */
package com.zendanex.core.antidistraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.zendanex.core.antidistraction.database.CoreBlockedEventsDAO;
import com.zendanex.core.antidistraction.entities.CoreBlockedEvent;
import com.zendanex.core.antidistraction.entities.CoreSuperApplication;
import com.zendanex.core.antidistraction.entities.CoreSuperContact;
import com.zendanex.core.antidistraction.entities.TimeFrag;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;
import com.zendanex.core.util.SignatureUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The rules the core classes carry: super contacts and apps, times, blocked events and request signatures. */
@RunWith(RobolectricTestRunner.class)
public class CoreStorageTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Sets only the number and name, the two fields the assertions read back.
	 */
	private static CoreSuperContact contact(String number, String name) {
		CoreSuperContact c = new CoreSuperContact();
		c.setNumber(number);
		c.setName(name);
		return c;
	}

	@Test
	public void superContactsAreStoredAndReadBackInOrder() {
		// The names contain spaces, '&' and '#' and one number starts with '+'. The stored form
		// must keep these characters and the list order unchanged.
		CoreAntiDistractionPreferences.setSuperNumbers(Arrays.asList(contact("+97455501", "Ann Lee"), contact("55502", "Bob"), contact("55503", "AT&T #2")), context);

		List<CoreSuperContact> read = CoreAntiDistractionPreferences.getSuperNumbers(context);
		assertEquals(3, read.size());
		assertEquals("+97455501", read.get(0).getNumber());
		assertEquals("Ann Lee", read.get(0).getName());
		assertEquals("55502", read.get(1).getNumber());
		assertEquals("Bob", read.get(1).getName());
		assertEquals("AT&T #2", read.get(2).getName());

		CoreSuperApplication maps = new CoreSuperApplication("org.maps");
		maps.setApplicationName("Maps & Navigation");
		CoreAntiDistractionPreferences.setSuperApplications(Arrays.asList(maps), context);
		// A name with '&' must also survive in the super applications list.
		assertEquals("Maps & Navigation", CoreAntiDistractionPreferences.getSuperApplications(context).get(0).getApplicationName());
	}

	@Test
	public void superApplicationRoundTripsAndCompares() {
		CoreSuperApplication maps = new CoreSuperApplication("org.maps");
		maps.setApplicationName("Maps");
		// Formats and then parses. Package and name must come back, and the parsed copy must be
		// equal to the original though it is a different object.
		CoreSuperApplication read = CoreSuperApplication.parseFromPreferencesStorable(CoreSuperApplication.formatToPreferencesStorable(maps));
		assertEquals("org.maps", read.getApplicationPackage());
		assertEquals("Maps", read.getApplicationName());
		assertEquals(maps, read);
		assertNotEquals(new CoreSuperApplication("org.notes"), maps);
		// Comparing with an object of another type, here a String, gives not equal.
		assertNotEquals(maps, "Maps");
	}

	@Test
	public void equalTimesAreOneSetEntry() {
		// A TimeFrag built from numbers and one parsed from "08:30:00" collapse into one HashSet
		// entry, so equals and hashCode agree across both ways of creating it.
		assertEquals(1, new HashSet<>(Arrays.asList(new TimeFrag(8, 30, 0), TimeFrag.parse("08:30:00"))).size());
	}

	@Test
	public void blockedEventIsStoredAndReadBackNewestFirst() {
		CoreBlockedEventsDAO dao = new CoreBlockedEventsDAO(context);
		// The DAO must be opened before any call and is closed at the end of the test.
		dao.open();
		CoreBlockedEvent older = new CoreBlockedEvent(context);
		older.setMilliSeconds(1000);
		older.setPhoneNumber("111");
		// An empty name is stored for the older event so that a row without one is also written.
		older.setName("");
		older.setType(CoreBlockedEvent.BlockedEventType.CALL);
		dao.createBlockedEvent(older);
		CoreBlockedEvent newer = new CoreBlockedEvent(context);
		newer.setMilliSeconds(2000);
		newer.setPhoneNumber("222");
		newer.setName("Cara");
		newer.setDetailsSeen(true);
		newer.setExtraInfo("on my way");
		newer.setType(CoreBlockedEvent.BlockedEventType.MESSAGE);
		// createBlockedEvent returns the stored event with its new id, which is compared with the
		// row read first.
		long id = dao.createBlockedEvent(newer).getId();

		List<CoreBlockedEvent> all = dao.getAllBlockedEvent();
		// Both rows count as new. Marking the details as seen on the newer one does not take it
		// out of the count.
		assertEquals(2, dao.getNumberOfNewBlockedEvents());
		CoreBlockedEvent first = all.get(0);
		// The event with 2000 ms is read before the one with 1000 ms, so rows come back newest
		// first.
		assertEquals(id, first.getId());
		assertEquals("222", first.getPhoneNumber());
		assertEquals("Cara", first.getName());
		assertEquals("on my way", first.getExtraInfo());
		assertEquals(CoreBlockedEvent.BlockedEventType.MESSAGE, first.getType());
		assertTrue(first.isDetailsSeen());
		assertFalse(first.isSeen());
		assertEquals(CoreBlockedEvent.BlockedEventType.CALL, all.get(1).getType());

		// After all rows are marked seen, the count of new events drops to 0.
		dao.setAllBlockedAsSeen();
		assertEquals(0, dao.getNumberOfNewBlockedEvents());
		dao.close();
	}

	@Test
	public void signatureIgnoresOrderAndEmptyValuesButNotContent() {
		String sig = SignatureUtil.getSignatureForQueryParameter("a=1&b=2&n=Ann");
		// The signature is 40 characters long for this input.
		assertEquals(40, sig.length());
		// Reordering the parameters and adding an empty "e=" give the same signature; changing b
		// from 2 to 3 changes it.
		assertEquals(sig, SignatureUtil.getSignatureForQueryParameter("n=Ann&b=2&e=&a=1"));
		assertNotEquals(sig, SignatureUtil.getSignatureForQueryParameter("a=1&b=3&n=Ann"));
	}
}
