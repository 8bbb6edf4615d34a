/*
 * Tests the super-contact selector and the blocked-events log, both of which load their lists
 * through AsyncTask. The executor only queues each load in loads, so a test can see the progress
 * dialog first, change the search or cancel before anything runs. The test then calls run() to
 * execute the queued loads and deliver their results. FakeContacts supplies the phone's contacts,
 * store writes blocked events through the DAO, and names and supers turn adapter rows and stored
 * super numbers into strings that are easy to compare.
 */
package com.zendanex.antidistraction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.internal.telephony.ISms;
import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.core.antidistraction.database.CoreBlockedEventsDAO;
import com.zendanex.core.antidistraction.entities.CoreBlockedEvent;
import com.zendanex.core.antidistraction.entities.CoreSuperContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	Context app = RuntimeEnvironment.getApplication();
	/** The list loads wait here until run() */
	List<Runnable> loads = new ArrayList<Runnable>();

	/** The phone's contacts: name and number rows of the phone data table */
	public static class FakeContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor uses the caller's projection as its columns. Each row adds a name and
			// then a number, so MatrixCursor accepts the rows only when exactly two columns are
			// asked for. Selection and sort order are ignored, so every query returns all five
			// rows in this unsorted order; the sorted, filtered lists the tests expect come from
			// the screen.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : new String[][] { { "dan", "444" }, { "Bob", "222" }, { "Ann", "111" },
					{ "Eve", "555" }, { "Cid", "333" } }) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as created, so it can be queried.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// Loads are held rather than run, so each test decides when the background work happens.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
	}

	void run() {
		// The loop runs a copy, so a load that queues more work does not disturb the iteration.
		for (Runnable load : new ArrayList<Runnable>(loads)) {
			load.run();
		}
		loads.clear();
		// Idling the main looper delivers the results that the loads posted there.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String names(ListAdapter adapter) {
		String s = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			AntiDistractionMenuItem item = (AntiDistractionMenuItem) adapter.getItem(i);
			// A selected item gets "+ " after its text and any other item a single space, for
			// example "Ann+ Bob ".
			s += item.getText1() + (item.isSelected() ? "+ " : " ");
		}
		return s;
	}

	static String supers(Context context) {
		String s = "";
		for (CoreSuperContact contact : AntiDistractionPreferences.getSuperNumbers(context)) {
			// Numbers come out in stored order, each followed by a space.
			s += contact.getNumber() + " ";
		}
		return s;
	}

	/** Job 8: contacts listed by name, searched, at most 3 chosen and saved; the grid removes one. */
	@Test
	public void superContacts() {
		// The provider is registered under the contacts authority, so the screen's contact queries
		// reach FakeContacts.
		Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY);
		ActivityController<SuperContactSelectorActivity> controller = Robolectric.buildActivity(
				SuperContactSelectorActivity.class, new Intent(app, SuperContactSelectorActivity.class)).setup();
		SuperContactSelectorActivity screen = controller.get();
		// The progress dialog is up while the load waits in the queue, and it is gone once run()
		// has executed the load.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		run();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListAdapter list = screen.getListAdapter();
		// "dan" sorts between "Cid" and "Eve", so the names are ordered without regard to case.
		assertEquals("Ann Bob Cid dan Eve ", names(list));
		// Four taps but only three selections: the fourth contact, dan, stays unselected because
		// at most three may be chosen.
		for (int i = 0; i < 4; i++) {
			list.getView(i, null, screen.getListView()).performClick();
		}
		assertEquals("Ann+ Bob+ Cid+ dan Eve ", names(list));
		// The stored super numbers follow the order the contacts were tapped.
		assertEquals("111 222 333 ", supers(app));
		GridView grid = screen.superConsGrid;
		assertEquals(3, grid.getAdapter().getCount());

		((EditText) screen.findViewById(R.id.searchBox)).setText("E");
		run();
		assertEquals("Eve ", names(screen.getListAdapter()));
		// Tapping the first grid cell removes 111, Ann's number, from the stored super numbers.
		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals("222 333 ", supers(app));
		run();
		// After the removal and another load, the first adapter shows Ann unselected while Bob and
		// Cid stay selected.
		assertEquals("Ann Bob+ Cid+ dan Eve ", names(list));
		// The current adapter still holds only Eve, so this tap adds 555 as the third super
		// number.
		screen.getListAdapter().getView(0, null, screen.getListView()).performClick();
		assertEquals("222 333 555 ", supers(app));
		screen.findViewById(R.id.done_btn).performClick();
		// After done and pause the numbers are unchanged, and the toast confirms the list was
		// saved.
		controller.pause();
		assertEquals("222 333 555 ", supers(app));
		assertEquals(app.getString(R.string.contact_list_saved), ShadowToast.getTextOfLatestToast());
	}

	/** Job 8: cancelling the progress dialog closes the screen; a new search cancels a load and does not. */
	@Test
	public void superContactsLoadCancelled() {
		Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY);
		SuperContactSelectorActivity screen = Robolectric.buildActivity(SuperContactSelectorActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.searchBox)).setText("b");
		run();
		assertFalse(screen.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Bob ", names(screen.getListAdapter()));

		screen = Robolectric.buildActivity(SuperContactSelectorActivity.class).setup().get();
		// Cancelling the progress dialog itself is what finishes the screen.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	/** Job 8: without a contacts provider the error closes the screen. */
	@Test
	public void superContactsLoadError() {
		// No contacts provider is registered in this test, so the load fails and shows the
		// unable_to_load_contacts dialog. Accepting it finishes the screen.
		SuperContactSelectorActivity screen = Robolectric.buildActivity(SuperContactSelectorActivity.class).setup().get();
		run();
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.unable_to_load_contacts),
				((android.widget.TextView) error.findViewById(R.id.dlgLabel)).getText().toString());
		error.findViewById(R.id.dlgAccept).performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Writes one event through its own DAO, opened and closed around the insert, and returns the
	 * id the DAO assigned.
	 */
	static long store(Context context, String name, String number, long time, CoreBlockedEvent.BlockedEventType type,
			String body, boolean seen) {
		CoreBlockedEvent event = new CoreBlockedEvent(context);
		event.setName(name);
		event.setPhoneNumber(number);
		event.setMilliSeconds(time);
		event.setType(type);
		event.setExtraInfo(body);
		event.setSeen(seen);
		CoreBlockedEventsDAO dao = new CoreBlockedEventsDAO(context);
		dao.open();
		long id = dao.createBlockedEvent(event).getId();
		dao.close();
		return id;
	}

	static int resId(Drawable drawable) {
		// A missing drawable maps to 0, so absent images can be compared as plain ints.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	/** Job 15: newest first with new and unread marks; details mark seen; call back and SMS reply. */
	@Test
	public void blockedEvents() {
		// Robolectric has no SMS service; this one answers every call with a default value
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 0
						: method.getReturnType() == boolean.class ? false
						: method.getReturnType() == IBinder.class ? new Binder() : null));
		// Stored with times 1000, 3000 and 2000. Newest first, the list becomes 222 (3000), Cid
		// (2000), Ann (1000). The message has no name, so its number is shown instead.
		store(app, "Ann", "111", 1000, CoreBlockedEvent.BlockedEventType.CALL, null, true);
		store(app, null, "222", 3000, CoreBlockedEvent.BlockedEventType.MESSAGE, "on my way?", false);
		store(app, "Cid", "333", 2000, CoreBlockedEvent.BlockedEventType.CALL, null, false);
		BlockedEventsActivity screen = Robolectric.buildActivity(BlockedEventsActivity.class,
				new Intent(app, BlockedEventsActivity.class)).setup().get();
		run();
		ListAdapter list = screen.getListAdapter();
		assertEquals("222 Cid Ann ", names(list));
		AntiDistractionMenuItem message = (AntiDistractionMenuItem) list.getItem(0);
		assertEquals("on my way?", message.getText2());
		// The unseen message shows msg_unread plus the notification_icon new mark. Ann's seen call
		// has no second image.
		assertEquals(R.drawable.msg_unread, resId(message.getImage1()));
		assertEquals(R.drawable.notification_icon, resId(message.getImage2()));
		assertEquals(R.drawable.missed_call, resId(((AntiDistractionMenuItem) list.getItem(1)).getImage1()));
		assertNull(((AntiDistractionMenuItem) list.getItem(2)).getImage2());
		CoreBlockedEventsDAO dao = new CoreBlockedEventsDAO(app);
		dao.open();
		// Opening the log has already cleared the count of new events.
		assertEquals(0, dao.getNumberOfNewBlockedEvents());

		list.getView(0, null, screen.getListView()).performClick();
		Intent details = shadowOf(screen).getNextStartedActivity();
		BlockedEventActivity detail = Robolectric.buildActivity(BlockedEventActivity.class, details).setup().get();
		// The detail screen receives the event id as the "blockedId" extra, and opening it marks
		// that event's details seen.
		assertTrue(dao.getBlockedEventById(details.getLongExtra("blockedId", 0)).isDetailsSeen());
		dao.close();
		assertEquals("222", SettingsScreensTest.text(detail, R.id.name));
		assertEquals("on my way?", SettingsScreensTest.text(detail, R.id.extra));
		detail.findViewById(R.id.call).performClick();
		assertEquals("tel:222", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.msg).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		// Accepting an empty reply shows empty_msg_error in the dialog instead of sending.
		reply.findViewById(R.id.dlgAccept).performClick();
		assertEquals(app.getString(R.string.empty_msg_error), SettingsScreensTest.text(reply, R.id.dlgError));
		SettingsScreensTest.type(reply, R.id.dlgText, "soon");
		reply.findViewById(R.id.dlgAccept).performClick();
		// The reply is sent as a multipart SMS to the event's number, with the typed text as its
		// first part.
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("222", sms.getDestinationAddress());
		assertEquals("soon", sms.getParts().get(0));

		// The item fetched before the tap is checked again, so the resume refresh updates the
		// existing item to msg_read.
		screen.onResume();
		assertEquals(R.drawable.msg_read, resId(message.getImage1()));
		assertEquals(R.drawable.msg_read, resId(((android.widget.ImageView) detail.findViewById(R.id.eventImg)).getDrawable()));
	}

	/** Job 15: an empty log shows noBlocked instead of the list. */
	@Test
	public void blockedEventsEmpty() {
		BlockedEventsActivity screen = Robolectric.buildActivity(BlockedEventsActivity.class).setup().get();
		run();
		// With no events, the noBlocked view is shown and the list view is hidden, though it still
		// exists.
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.noBlocked).getVisibility());
		assertEquals(android.view.View.GONE, screen.getListView().getVisibility());
		assertNotNull(screen.getListView());
	}
}
