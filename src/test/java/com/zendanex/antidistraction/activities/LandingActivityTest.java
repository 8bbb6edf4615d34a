/*
 * Tests the landing screen's go button, which turns protection on by starting MainService and off
 * by sending a local disableservice broadcast. Each test gets its own BackendStub, stopped in
 * tearDown, and runs AsyncTask work inline. The image and toggle helpers are also used by
 * PreferenceActivityTest. They read which drawable resource a view shows and check the half-second
 * window in which a switch stays disabled.
 */
package com.zendanex.antidistraction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.ImageView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.core.antidistraction.services.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backendstub.BackendStub;
import com.zendanex.antidistraction.Backends;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	BackendStub backend;
	List<String> disables = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// The started backend gives any network call the screen makes a listener on the address
		// Constants now holds.
		backend = Backends.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Terms are marked accepted before any activity is built, the same precondition
		// PreferenceActivityTest's open() sets.
		AntiDistractionPreferences.setUserAcceptedTerms(true, app);
		// The receiver records the action of every disableservice broadcast. Only the count is
		// checked, after the list is cleared.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				disables.add(intent.getAction());
			}
		}, new IntentFilter("com.zendanex.antidistraction.disableservice"));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	static int image(android.view.View view) {
		// ImageViews are judged by their drawable, other views by their background. Either way the
		// result is the resource id that drawable was created from.
		return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	/** Taps a protection switch: it shows the switching image, disabled, until its half second has passed. */
	static void toggle(android.view.View button, int switching, boolean on) {
		button.performClick();
		// Straight after the tap the switching image is shown and the enabled-service preference
		// has already changed, before any delay runs.
		assertEquals(switching, image(button));
		assertEquals(on, AntiDistractionPreferences.getEnabledService(RuntimeEnvironment.getApplication()));
		// Idling 499 ms, then 1 ms more, pins the re-enable to exactly 500 ms: still disabled at
		// 499, enabled at 500.
		ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
		assertFalse(button.isEnabled());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertTrue(button.isEnabled());
	}

	/** Job 7: the go button starts MainService or sends disableservice, showing on, switching and off. */
	@Test
	public void protectionOnAndOff() {
		Button go = Robolectric.buildActivity(LandingActivity.class).setup().get().findViewById(R.id.go_btn);
		assertEquals(R.drawable.go, image(go));
		// Services and broadcasts from building the screen are dropped, so only the two toggles'
		// effects are counted.
		shadowOf(app).clearStartedServices();
		disables.clear();
		toggle(go, R.drawable.power_grey, true);
		assertEquals(R.drawable.power_green, image(go));
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		toggle(go, R.drawable.power_grey, false);
		assertEquals(R.drawable.go, image(go));
		// Only the off toggle sends disableservice. The on toggle starts MainService and
		// broadcasts nothing.
		assertEquals(1, disables.size());
	}
}
