/*
 * Robolectric tests of the setup wizard: character and nickname registration, the screen-to-screen
 * path ending at Landing, lock speed on the gauge, terms and password on the first screen, and
 * choosing super apps. Screens are chained by taking each started intent and building the next
 * activity from it, so extras pass along as in the app. Async tasks run inline, and the backend
 * stub is started only where a test registers. setUp marks the terms accepted so screens open
 * without the terms dialog, except where a test clears it.
 */
package com.zendanex.antidistraction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.async.ApplicationsListLoaderTest;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.core.antidistraction.entities.CoreSuperApplication;
import com.zendanex.core.antidistraction.services.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import backendstub.BackendStub;
import com.zendanex.antidistraction.Backends;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The skip flag is static and read by wizard screens, so it starts cleared.
		WizardMainActivity.isSkiped = false;
		AntiDistractionPreferences.setUserAcceptedTerms(true, app);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The skip flag is static: other tests' wizard screens must not find it set */
	@After
	public void tearDown() {
		WizardMainActivity.isSkiped = false;
	}

	/** The activity the app started last, created from that intent */
	<T extends Activity> T next(Class<T> type) {
		// Takes the oldest started intent not yet read, checks its target and builds that activity
		// from it; fails if nothing was started.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Label of the latest dialog, read whether or not that dialog is still showing.
	 */
	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlgLabel)).getText().toString();
	}

	/**
	 * Builds the name screen directly with a picture name and character type 4, fills name and
	 * e-mail, presses next and idles so the registration reply is handled.
	 */
	WizardSelectNameActivity nameScreen(String character, String name, String email) {
		Intent intent = new Intent(app, WizardSelectNameActivity.class).putExtra("characterName", character)
				.putExtra("characterType", 4);
		WizardSelectNameActivity screen = Robolectric.buildActivity(WizardSelectNameActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.characterNameInput)).setText(name);
		((EditText) screen.findViewById(R.id.emailEditText)).setText(email);
		screen.findViewById(R.id.nextButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Job 5: WizardScreen1 -> character -> name, e-mail and car -> RegisterConsumer -> WizardScreen2. */
	@Test
	public void nicknameRegistration() throws Exception {
		BackendStub backend = Backends.start();
		// Next on the first screen opens character selection.
		Robolectric.setupActivity(WizardScreen1Activity.class).findViewById(R.id.nextButton).performClick();
		WizardCharacterSelectionActivity characters = next(WizardCharacterSelectionActivity.class);
		characters.findViewById(R.id.qatari_man).performClick();
		characters.findViewById(R.id.nextButton).performClick();
		WizardSelectNameActivity name = next(WizardSelectNameActivity.class);
		((EditText) name.findViewById(R.id.characterNameInput)).setText("Ann");
		((EditText) name.findViewById(R.id.emailEditText)).setText(" ann@x.org ");
		name.findViewById(R.id.nextButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The stub keeps its consumers after stopping, so the sent fields can still be read below.
		backend.stop();
		next(WizardScreen2Activity.class);
		// the finished name screen closes the character screen behind it
		shadowOf(characters).receiveResult(name.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(characters.isFinishing());
		// Choosing this character stores id 4.
		assertEquals(4, AntiDistractionPreferences.getUserCharacterId(app));
		Map<String, String> consumer = backend.consumers.get(0);
		// Fields n, e, r, c and m. The e-mail typed with spaces around it arrives trimmed, and the
		// character id goes as 4.
		assertEquals("Ann ann@x.org 4 Toyota Sedan", consumer.get("n") + " " + consumer.get("e") + " " + consumer.get("r")
				+ " " + consumer.get("c") + " " + consumer.get("m"));
	}

	/** Job 5 rules: no character chosen; bad or missing e-mail sends nothing; a taken nickname; no server. */
	@Test
	public void nicknameRefused() throws Exception {
		// Next without a character shows a dialog and starts nothing; accepting that dialog closes
		// it for the next step.
		WizardCharacterSelectionActivity characters = Robolectric.setupActivity(WizardCharacterSelectionActivity.class);
		characters.findViewById(R.id.nextButton).performClick();
		assertEquals(app.getString(R.string.Select_any_character), dialogText());
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.dlgAccept).performClick();
		// Locale.setDefault is JVM-wide, so it is restored in finally. The chosen picture name
		// takes the locale at click time, giving the "_ar_" name even though next is pressed after
		// restoring.
		Locale.setDefault(new Locale("ar"));
		try {
			characters.findViewById(R.id.indian_women).performClick();
		} finally {
			Locale.setDefault(Locale.ENGLISH);
		}
		characters.findViewById(R.id.nextButton).performClick();
		assertEquals("indian_woman_ar_bubble.png", next(WizardSelectNameActivity.class).characterName);

		BackendStub backend = Backends.start();
		// An address without a dot after the "@" is refused with an invalid-e-mail dialog.
		nameScreen("qatari_man_en_bubble.png", "Ann", "ann@x");
		assertEquals(app.getString(R.string.error_invalid_email), dialogText());
		// A blank address counts as empty, and neither refusal sent anything to the stub.
		nameScreen("qatari_man_en_bubble.png", "Ann", " ");
		assertEquals(app.getString(R.string.error_empty_email), dialogText());
		assertTrue(backend.consumers.isEmpty());
		// A registered nickname in lower case is seeded, and the test expects "Ann" to clash with
		// it regardless of case.
		Map<String, String> taken = new HashMap<String, String>();
		taken.put("op", "RegisterConsumer");
		taken.put("n", "ann");
		backend.consumers.add(taken);
		nameScreen("qatari_man_en_bubble.png", "Ann", "ann@x.org");
		assertEquals(app.getString(R.string.Duplicate_name), dialogText());
		backend.stop();
		// With the stub stopped, a new name fails with the internet error.
		nameScreen("qatari_man_en_bubble.png", "Bob", "bob@x.org");
		assertEquals(app.getString(R.string.internet_problem), dialogText());
		// None of the refused attempts opened a screen or stored a character.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, AntiDistractionPreferences.getUserCharacterId(app));
	}

	/** Job 6: WizardScreen2 -> 3 -> 4 -> 5, whose next ends the wizard at Landing; the screens left behind close. */
	@Test
	public void wizardEndsAtLanding() {
		// The controller is kept so screen two's lifecycle can be driven after the others finish.
		ActivityController<WizardScreen2Activity> two = Robolectric.buildActivity(WizardScreen2Activity.class).setup();
		two.get().findViewById(R.id.nextButton).performClick();
		next(WizardScreen3Activity.class).findViewById(R.id.nextButton).performClick();
		next(WizardScreen4Activity.class).findViewById(R.id.nextButton).performClick();
		WizardScreen5Activity five = next(WizardScreen5Activity.class);
		five.findViewById(R.id.nextButton).performClick();
		assertEquals(LandingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(five.isFinishing());
		// Screen two stays open when Landing starts and is expected to close itself on its next
		// resume.
		assertFalse(two.get().isFinishing());
		two.pause().resume();
		assertTrue(two.get().isFinishing());
	}

	/** Job 11 from the WizardScreen1 gauge: 20 at first; a tap around the needle picks one of the five speeds. */
	@Test
	public void lockSpeedFromGauge() {
		WizardScreen1Activity screen = Robolectric.setupActivity(WizardScreen1Activity.class);
		// Index 3 of the speed list is "20", the speed stored before any tap.
		String[] speeds = app.getResources().getStringArray(R.array.speedValues);
		assertEquals("20", speeds[3]);
		assertEquals(20, AntiDistractionPreferences.getMinimumSpeed(app));
		// Each row is a horizontal offset from the needle, an upward offset and the expected index
		// into the speed list. For example, {100, 0, 4} is a tap level and to the right, giving
		// the last speed, and {-100, 0, 0} is level and to the left, giving the first.
		int[][] taps = { { 100, 0, 4 }, { 100, 100, 3 }, { 36, 100, 2 }, { -50, 100, 1 }, { -100, 0, 0 } };
		// Records the needle's screen coordinates, which the taps are measured from.
		screen.onWindowFocusChanged(true); // the needle's place on screen, once laid out
		for (int[] tap : taps) {
			int[] needle = screen.originalNeedleCoord;
			screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
					needle[0] + tap[0], needle[1] - tap[1], 0));
			// Compared as text because the list holds strings and the stored speed is an int.
			assertEquals(speeds[tap[2]], "" + AntiDistractionPreferences.getMinimumSpeed(app));
		}
	}

	/** Job 2 on WizardScreen1: terms, one-time notice and Qatar notice accepted in turn; then the entry password. */
	@Test
	public void termsAndPasswordOnScreen1() {
		AntiDistractionPreferences.setUserAcceptedTerms(false, app);
		Robolectric.setupActivity(WizardScreen1Activity.class);
		// Accepting each dialog brings up the next, in this order: terms, one-time notice, Qatar
		// notice.
		for (int id : new int[] { R.string.terms, R.string.single_time_notification_body, R.string.qatar_only }) {
			assertEquals(app.getString(id), dialogText());
			ShadowDialog.getLatestDialog().findViewById(R.id.dlgAccept).performClick();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AntiDistractionPreferences.isUserAcceptedTerms(app) && AntiDistractionPreferences.getEnabledService(app));

		// With a password stored, the first screen prompts for it. The same text field is reused
		// for both tries because a wrong entry keeps the prompt open.
		AntiDistractionPreferences.setPassword("1234", app);
		Robolectric.setupActivity(WizardScreen1Activity.class);
		EditText password = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dlgText);
		password.setText("123");
		ShadowDialog.getLatestDialog().findViewById(R.id.dlgAccept).performClick();
		assertEquals(app.getString(R.string.wrong_password_error_msg),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlgError)).getText().toString());
		password.setText(" 1234 ");
		ShadowDialog.getLatestDialog().findViewById(R.id.dlgAccept).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Chosen packages in stored order, each followed by a space.
	 */
	static String supers() {
		String s = "";
		for (CoreSuperApplication application : AntiDistractionPreferences.getSuperApplications(RuntimeEnvironment.getApplication())) {
			s += application.getApplicationPackage() + " ";
		}
		return s;
	}

	/** Job 9: installed apps listed, at most 3 chosen and saved; the grid removes one; leaving saves and restarts the service; a search typed during another is applied. */
	@Test
	public void superApps() {
		// Apps are installed out of order; the list is expected sorted by label, so index 0 to 3
		// are Aa, Bb, Cc and Dd.
		for (String name : new String[] { "Dd", "Aa", "Cc", "Bb" }) {
			ApplicationsListLoaderTest.install("org." + name.toLowerCase(Locale.ENGLISH), name);
		}
		ActivityController<SuperApplicationSelectorActivity> controller = Robolectric.buildActivity(
				SuperApplicationSelectorActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		SuperApplicationSelectorActivity screen = controller.get();
		ListAdapter list = screen.getListAdapter();
		assertEquals(4, list.getCount());
		for (int i = 0; i < 4; i++) {
			list.getView(i, null, screen.getListView()).performClick();
		}
		// The fourth pick exceeds the limit of three, so it is refused with a toast and only the
		// first three are stored.
		assertEquals(app.getString(R.string.Maximum_allowed_number_super_apps_reached), ShadowToast.getTextOfLatestToast());
		assertEquals("org.aa org.bb org.cc ", supers());
		GridView grid = screen.superAppGrid;
		assertEquals(3, grid.getAdapter().getCount());
		// Clicking the first grid entry removes org.aa from the chosen apps.
		grid.getAdapter().getView(0, null, grid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("org.bb org.cc ", supers());
		// With two chosen, the fourth list item, Dd, can be added.
		screen.getListAdapter().getView(3, null, screen.getListView()).performClick();
		WizardMainActivity.isSkiped = true;
		screen.findViewById(R.id.done_btn).performClick();
		// Pausing saves the list, shows the saved toast and starts the main service.
		controller.pause();
		assertEquals("org.bb org.cc org.dd ", supers());
		assertEquals(app.getString(R.string.application_list_saved), ShadowToast.getTextOfLatestToast());
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// typed while the load for "a" still runs
		EditText search = screen.findViewById(R.id.searchBox);
		// Only the last filter must win. "a" would list Aa, but after "c" the one item left is Cc.
		search.setText("a");
		search.setText("c");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, screen.getListAdapter().getCount());
		assertEquals("Cc", ((AntiDistractionMenuItem) screen.getListAdapter().getItem(0)).getText1());
	}
}
