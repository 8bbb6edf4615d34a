/*
 * Robolectric tests of the splash screen, checking where it routes a launch, how it reacts to a
 * stored version and an update check, and how it sets up push. The shared launch helper builds the
 * activity and lets three seconds of main-looper time pass. It then takes the first started intent
 * that has an explicit component and checks that the splash finishes exactly when it navigates.
 * Preferences written through the shared application survive between launches inside one test, so
 * calls that set a flag before a second launch must come first.
 */
package com.zendanex.antidistraction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.arellomobile.android.push.PushManager;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.ForceUpdateUtil;
import com.zendanex.antidistraction.util.PushWooshPref;
import com.zendanex.core.antidistraction.entities.CoreSuperApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	Application app = RuntimeEnvironment.getApplication();

	/** Launches the splash and lets its time pass; returns the activity it opened, or null. */
	private String launch() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Runs everything posted to the main looper within three seconds, so any delayed
		// navigation fires; a splash that waits longer would look as if it stayed.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next;
		// Drains the queue of started intents and skips those without a component. The first
		// explicit one is the screen opened, and each call consumes what it reads.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null) {
				assertTrue(splash.get().isFinishing());
				// The short class name is relative to the app package, which is why callers
				// compare with ".activities.X".
				return next.getComponent().getShortClassName();
			}
		}
		assertFalse(splash.get().isFinishing());
		return null;
	}

	/** Job 1: a first run opens the terms screen, a regular run Landing; the core service learns the screens. */
	@Test
	public void launchRoutesFirstAndRegularRun() {
		// Fresh preferences make this a first run, and that launch also records the main and lock
		// screens checked below.
		assertEquals(".activities.UnregisteredActivity", launch());
		assertEquals(LandingActivity.class.getName(), AntiDistractionPreferences.getMainActivitieClassName(app));
		assertEquals(LockActivity.class.getName(), AntiDistractionPreferences.getLockActivitieClassName(app));
		// Same application object, so the second launch sees the regular-run flag and routes to
		// Landing.
		AntiDistractionPreferences.setRegularRun(true, app);
		assertEquals(".activities.LandingActivity", launch());
	}

	/** Job 30: while the stored out-of-date version is the installed one, the splash stays. */
	@Test
	public void updateRequiredKeepsSplash() {
		// A saved code equal to the installed one keeps the splash open, so the helper returns
		// null and the splash is not finishing.
		ForceUpdateUtil.setSavedVersionCode(app, Integer.toString(ForceUpdateUtil.getCurrentVersionCodeFromManifest(app)));
		assertNull(launch());
		// Any saved code that differs from the installed one lets the launch proceed to the terms
		// screen.
		ForceUpdateUtil.setSavedVersionCode(app, "0");
		assertEquals(".activities.UnregisteredActivity", launch());
	}

	/** Job 1 rule: a new app version shows the wizard again, drops black-listed super apps and resets the lock speed. */
	@Test
	public void versionChangeResetsWizardSuperAppsAndSpeed() {
		// Stored version "0.9" differs from "1.0", so even a regular run is sent back to the terms
		// screen. The minimum speed of 30 is expected back at 20, and of the two super apps only
		// the non-black-listed one stays.
		AntiDistractionPreferences.setCurrentApplicationVersion("0.9", app);
		AntiDistractionPreferences.setRegularRun(true, app);
		AntiDistractionPreferences.setMinimumSpeed(30, app);
		AntiDistractionPreferences.setSuperApplications(Arrays.asList(new CoreSuperApplication("com.android.settings"), new CoreSuperApplication("org.maps")), app);
		assertEquals(".activities.UnregisteredActivity", launch());
		assertEquals("1.0", AntiDistractionPreferences.getCurrentApplicationVersion(app));
		assertEquals(20, AntiDistractionPreferences.getMinimumSpeed(app));
		List<CoreSuperApplication> apps = AntiDistractionPreferences.getSuperApplications(app);
		assertEquals(1, apps.size());
		assertEquals("org.maps", apps.get(0).getApplicationPackage());
	}

	/** Job 34: the splash registers for push, sends the device tag once, and shows a received push. */
	@Test
	public void pushRegistrationTagAndMessage() {
		// Push state is static, so it is cleared so tags or messages from other tests do not
		// count.
		PushManager.reset();
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("355000");
		// Async tasks run inline on the calling thread, so registration and tag sending finish
		// during setup and idling.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Delivers callbacks posted to the main looper before the tag and its synced flag are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("355000", PushManager.getTags().get("Device_Name"));
		assertTrue(PushWooshPref.isDeviceNameTagSynced(app));
		// The received message is expected as a toast with the text prefixed by "push message is
		// ".
		PushManager.sendMessage(app, "{\"title\":\"Drive safe\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("push message is {\"title\":\"Drive safe\"}", ShadowToast.getTextOfLatestToast());
	}
}
