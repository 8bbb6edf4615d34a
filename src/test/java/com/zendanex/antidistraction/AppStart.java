/*
 * Walks the app's launch chain and prints the last screen. Each started activity is built and set
 * up, the main looper is advanced by three seconds of virtual time so timed navigation fires, and
 * the next started activity is taken until none is left. The last screen's visible text is then
 * printed, followed by any dialog still showing.
 */
package com.zendanex.antidistraction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendanex.antidistraction.util.AntiDistractionPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backendstub.BackendStub;

/**
 * The start (README): runs the app in its host as an installer and launcher would. With the backend
 * stand-in running it starts the manifest's launcher activity, lets the splash time pass and prints
 * what the screen shows. -Drun=regular starts with what an earlier run left (terms accepted, regular
 * run); otherwise it is the first run. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendStub backend = Backends.start();
		Application app = RuntimeEnvironment.getApplication();
		if ("regular".equals(System.getProperty("run"))) {
			// Both flags are set before any activity starts, so the launcher activity reads them
			// on creation.
			AntiDistractionPreferences.setUserAcceptedTerms(true, app);
			AntiDistractionPreferences.setRegularRun(true, app);
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// getNextStartedActivity hands out the next activity intent started so far, or null, which
		// ends the loop.
		for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Advancing the clock runs delayed posts due within three seconds, so a splash screen
			// can start the next activity.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text wins over the content description; an empty TextView falls back to its description.
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
