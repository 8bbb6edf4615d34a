/*
 * Robolectric tests of the terms and sign-in screen: the terms dialog, the entry password,
 * Facebook registration and skipping to Landing. Every test talks to a local backend stub started
 * in setUp and stopped in tearDown, and async tasks run inline so requests finish on the test
 * thread. The helpers act on whatever dialog Robolectric saw shown last. Because of that, each
 * check must follow the action that opened the dialog it reads.
 */
package com.zendanex.antidistraction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;
import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;

import backendstub.BackendStub;
import com.zendanex.antidistraction.Backends;

@RunWith(RobolectricTestRunner.class)
public class UnregisteredActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Stub that records each consumer registration as a map of request fields; tests read its
	 * consumers list to see what was sent.
	 */
	BackendStub backend;

	@Before
	public void setUp() throws Exception {
		// The skip flag is static, so a value left by another test is cleared before the screen
		// reads it.
		WizardMainActivity.isSkiped = false;
		backend = Backends.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Clicks the view with that id in the latest dialog and returns the dialog so the caller can
	 * check whether it closed; a dialog lacking the id throws.
	 */
	static Dialog click(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		return dialog;
	}

	/**
	 * Idles first so a dialog posted by a callback is shown, then returns its label, or null if
	 * the latest dialog has already been closed.
	 */
	static String shownError() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.dlgLabel)).getText().toString() : null;
	}

	/** Job 2: accepting the terms stores them, enables protection and shows the notice; rejecting closes. */
	@Test
	public void termsAcceptAndReject() {
		// With fresh preferences the terms dialog is the first dialog, so accepting it is a click
		// on that dialog.
		UnregisteredActivity screen = Robolectric.buildActivity(UnregisteredActivity.class).setup().get();
		assertFalse(click(R.id.dlgAccept).isShowing());
		assertTrue(AntiDistractionPreferences.isUserAcceptedTerms(app));
		assertTrue(AntiDistractionPreferences.getEnabledService(app));
		// Accepting replaces the terms with the one-time notice, which becomes the latest dialog.
		assertEquals(app.getString(R.string.single_time_notification_body), shownError());
		assertFalse(screen.isFinishing());

		// Clearing the flag makes the next screen show the terms again, so cancel can be tested.
		AntiDistractionPreferences.setUserAcceptedTerms(false, app);
		screen = Robolectric.buildActivity(UnregisteredActivity.class).setup().get();
		click(R.id.dlgCancel);
		assertTrue(screen.isFinishing());
		assertFalse(AntiDistractionPreferences.isUserAcceptedTerms(app));
	}

	/** Job 2: with a stored password the screen asks for it; a wrong one shows an error, cancel closes. */
	@Test
	public void entryPassword() {
		AntiDistractionPreferences.setUserAcceptedTerms(true, app);
		// The password contains a space. The test expects a wrong entry to keep the prompt open
		// with an error, and an entry padded with spaces to be accepted.
		AntiDistractionPreferences.setPassword("road 1", app);
		UnregisteredActivity screen = Robolectric.buildActivity(UnregisteredActivity.class).setup().get();
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.dlgText)).setText("road");
		click(R.id.dlgAccept);
		assertEquals(app.getString(R.string.wrong_password_error_msg), ((TextView) prompt.findViewById(R.id.dlgError)).getText().toString());
		assertTrue(prompt.isShowing());
		((EditText) prompt.findViewById(R.id.dlgText)).setText(" road 1 ");
		click(R.id.dlgAccept);
		assertFalse(prompt.isShowing());
		assertFalse(screen.isFinishing());

		// The password is still stored, so a new screen prompts again, and cancel closes the
		// screen.
		screen = Robolectric.buildActivity(UnregisteredActivity.class).setup().get();
		click(R.id.dlgCancel);
		assertTrue(screen.isFinishing());
	}

	/**
	 * Accepts the terms, signs in a fake Facebook account with id "42" and the given permissions,
	 * presses login and idles so the async login and backend calls complete.
	 */
	private UnregisteredActivity facebookLogin(String email, String... permissions) {
		AntiDistractionPreferences.setUserAcceptedTerms(true, app);
		SimpleFacebook.setTestAccount("42", "Ann", email, permissions);
		UnregisteredActivity screen = Robolectric.buildActivity(UnregisteredActivity.class).setup().get();
		screen.findViewById(R.id.button_facebook_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Job 3: Facebook sign-in with e-mail registers with the backend and goes on to the wizard. */
	@Test
	public void facebookRegistrationOpensWizard() {
		UnregisteredActivity screen = facebookLogin("ann@x.org", "public_profile", "email");
		Map<String, String> consumer = backend.consumers.get(0);
		// The stub keys fields by letters: op for the operation, i for the id, n for the name, e
		// for the e-mail.
		assertEquals("RegisterFacebookConsumer 42 Ann ann@x.org", consumer.get("op") + " " + consumer.get("i") + " " + consumer.get("n") + " " + consumer.get("e"));
		assertEquals(WizardScreen2Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertTrue(AntiDistractionPreferences.isRegisteredUser(app));
		assertTrue(AntiDistractionPreferences.isRegularRun(app));
		assertEquals("42", AntiDistractionPreferences.getUserId(app));
	}

	/** Job 3: no e-mail permission, no e-mail and a backend error each show their error and register nobody. */
	@Test
	public void facebookRegistrationErrors() {
		// Without the e-mail permission, registration stops with its error and the session is
		// logged out.
		facebookLogin("ann@x.org", "public_profile");
		assertEquals(app.getString(R.string.error_facebook_email_permission_needed), shownError());
		assertFalse(SimpleFacebook.getInstance(null).isLogin());

		facebookLogin(null, "public_profile", "email");
		assertEquals(app.getString(R.string.error_facebook_email_not_found), shownError());
		assertFalse(SimpleFacebook.getInstance(null).isLogin());
		assertTrue(backend.consumers.isEmpty());

		// The stub's key is static; changing it makes the backend reject the request as a
		// web-service error. It is restored at once so later stubs are unaffected.
		String key = BackendStub.signatureKey;
		BackendStub.signatureKey = "other";
		UnregisteredActivity screen = facebookLogin("ann@x.org", "public_profile", "email");
		BackendStub.signatureKey = key;
		assertEquals(app.getString(R.string.webservice_error), shownError());
		// With the stub stopped, the request cannot connect, which shows the internet error
		// instead.
		backend.stop();
		facebookLogin("ann@x.org", "public_profile", "email");
		assertEquals(app.getString(R.string.internet_problem), shownError());
		// The screen from the web-service failure never finishes, and no attempt leaves a
		// registered user.
		assertFalse(screen.isFinishing());
		assertFalse(AntiDistractionPreferences.isRegisteredUser(app));
		assertFalse(SimpleFacebook.getInstance(null).isLogin());
	}

	/** Job 4: skipping opens Landing, which registers the device anonymously with the backend. */
	@Test
	public void skipToLandingRegistersAnonymously() {
		AntiDistractionPreferences.setUserAcceptedTerms(true, app);
		UnregisteredActivity screen = Robolectric.buildActivity(UnregisteredActivity.class).setup().get();
		// Skip finishes this screen and starts Landing, which is then built from that exact
		// intent.
		screen.findViewById(R.id.button_skip_this).performClick();
		assertTrue(screen.isFinishing());
		Robolectric.buildActivity(LandingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AntiDistractionPreferences.isRegularRun(app));
		assertTrue(AntiDistractionPreferences.isAnonymousRegisteredSuccessfully(app));
		// Landing's anonymous registration is sent with the name "Anonymous".
		assertEquals("Anonymous", backend.consumers.get(0).get("n"));
	}
}
