/*
 * Tests PreferenceActivity's enableService switch, reusing LandingActivityTest's image and toggle
 * helpers, then its Facebook login and logout and its sync-on-3G switch. Login goes through
 * SimpleFacebook's test account to a BackendStub and clears the statistics counters. Logout resets
 * the user preferences and restarts the app at SplashActivity, clearing the activity stack.
 */
package com.zendanex.antidistraction.activities;

import static com.zendanex.antidistraction.activities.LandingActivityTest.image;
import static com.zendanex.antidistraction.activities.LandingActivityTest.toggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sromku.simple.fb.SimpleFacebook;
import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.core.antidistraction.services.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backendstub.BackendStub;
import com.zendanex.antidistraction.Backends;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {
	Application app = RuntimeEnvironment.getApplication();

	private PreferenceActivity open() {
		// Terms are accepted before the activity is built, as in LandingActivityTest's setUp.
		AntiDistractionPreferences.setUserAcceptedTerms(true, app);
		return Robolectric.buildActivity(PreferenceActivity.class).setup().get();
	}

	/** Job 7: the enableService switch starts MainService or stops it, showing on, switching and off. */
	@Test
	public void protectionOnAndOff() {
		View enable = open().findViewById(R.id.enableService);
		// With protection off, the switch starts on the off image.
		assertEquals(R.drawable.off, image(enable));
		shadowOf(app).clearStartedServices();
		toggle(enable, R.drawable.on_off_middle, true);
		assertEquals(R.drawable.on, image(enable));
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		toggle(enable, R.drawable.on_off_middle, false);
		assertEquals(R.drawable.off, image(enable));
	}

	/** Job 19: Facebook login registers with the backend, logout resets and restarts at Splash; sync on 3G toggles. */
	@Test
	public void facebookLoginLogoutAndSyncOn3G() throws Exception {
		BackendStub backend = Backends.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The test account's id "42" is the id the backend should receive on login.
		SimpleFacebook.setTestAccount("42", "Ann", "ann@x.org", "public_profile", "email");
		// A nonzero counter shows that login resets the statistics to 0.
		AntiDistractionPreferences.setNumberOfBlockedCalls(3, app);
		PreferenceActivity screen = open();
		View facebook = screen.findViewById(R.id.facebook);
		assertEquals(R.drawable.facebook_login, image(facebook));
		facebook.performClick();
		// Idling delivers the login results. The backend is stopped before its recorded consumers
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		backend.stop();
		// The first consumer record carries the operation name under "op" and the Facebook id
		// under "i".
		assertEquals("RegisterFacebookConsumer 42", backend.consumers.get(0).get("op") + " " + backend.consumers.get(0).get("i"));
		assertEquals(R.drawable.facebook_logout, image(facebook));
		assertTrue(AntiDistractionPreferences.isRegularRun(app));
		assertEquals(0, AntiDistractionPreferences.getNumberOfBlockedCalls(app));

		View sync3G = screen.findViewById(R.id.sync3G);
		assertEquals(R.drawable.off, image(sync3G));
		// Each tap flips both the image and the stored sync-on-3G flag.
		sync3G.performClick();
		assertEquals(R.drawable.on, image(sync3G));
		assertTrue(AntiDistractionPreferences.isSynchOn3G(app));
		sync3G.performClick();
		assertEquals(R.drawable.off, image(sync3G));
		assertFalse(AntiDistractionPreferences.isSynchOn3G(app));

		// This sets up a logged-in, registered state with a nonzero counter, so every reset done
		// by logout can be seen.
		AntiDistractionPreferences.setRegisteredUser(true, app);
		AntiDistractionPreferences.setUserId("42", app);
		AntiDistractionPreferences.setNumberOfBlockedCalls(3, app);
		// The button now shows the logout image, so this tap logs out.
		facebook.performClick();
		assertFalse(SimpleFacebook.getInstance(screen).isLogin());
		assertFalse(AntiDistractionPreferences.isRegisteredUser(app));
		assertFalse(AntiDistractionPreferences.isRegularRun(app));
		// Logout leaves the user id as an empty string and keeps the flag that Facebook was logged
		// in once.
		assertEquals("", AntiDistractionPreferences.getUserId(app));
		assertEquals(0, AntiDistractionPreferences.getNumberOfBlockedCalls(app));
		assertTrue(AntiDistractionPreferences.isFacebookLoggedInOnce(app));
		// The restart intent is read from the application's queue of started activities. It
		// carries FLAG_ACTIVITY_CLEAR_TOP, and the settings screen finishes itself.
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}
}
