/*
 * Drives the statistics, help/about and web-page screens and checks what they show, e-mail and
 * load. The mail helper unwraps the chooser each screen starts. The page helper opens
 * WebViewActivity the way the landing screen does and returns the URL its WebView loaded.
 * ANDROID_ID is fixed before every test, so the device id in the feedback body and in the URLs is
 * always "dev7".
 */
package com.zendanex.antidistraction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The feedback body and both ranking URLs expect this value as the device id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev7");
	}

	/** The intent inside the e-mail chooser the screen started */
	static Intent mail(Activity screen) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call reads the
		// next screen started, not the same one again.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real mail intent as its EXTRA_INTENT. Its EXTRA_TEXT holds the
		// body the tests compare.
		return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Job 16: the counters are shown, sent by e-mail and reset. */
	@Test
	public void statistics() {
		// 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s, which is the "1h : 2m : 5s" expected
		// below.
		AntiDistractionPreferences.setTotalTimeInMillisWhileLocked(3725000L, app);
		// 1500 m is shown as "1.5 km".
		AntiDistractionPreferences.setDistanceInMetersWhileLocked(1500L, app);
		AntiDistractionPreferences.setNumberOfForceExits(2, app);
		// 25 m/s times 3.6 is 90 km/h, the top speed expected on screen and in the mail.
		AntiDistractionPreferences.setTopSpeedInMeterPerSecond(25, app);
		AntiDistractionPreferences.setNumberOfBlockedMessages(4, app);
		AntiDistractionPreferences.setNumberOfBlockedCalls(5, app);
		// 61000 ms is 1 min 1 s, shown as "0h : 1m : 1s".
		AntiDistractionPreferences.setTimeSpentInTalkingToSuperInMillis(61000L, app);
		AntiDistractionPreferences.setNumberOfSuperCalls(6, app);
		AntiDistractionPreferences.setNumberOfAutoReplies(7, app);
		StatisticsActivity screen = Robolectric.buildActivity(StatisticsActivity.class,
				new Intent(app, StatisticsActivity.class)).setup().get();
		assertEquals("1h : 2m : 5s", SettingsScreensTest.text(screen, R.id.timeElapsedWhileLockedTxt));
		assertEquals("90 km/h", SettingsScreensTest.text(screen, R.id.topSpeedTxt));
		screen.findViewById(R.id.sendEmail).performClick();
		assertEquals("Time locked while driving: 1h : 2m : 5s\nDistance driven while locked: 1.5 km\nForced exits: 2 times\n"
				+ "Top speed: 90 km/h\nMessages blocked: 4\nCalls blocked: 5\nTime talking to super contacts: 0h : 1m : 1s\n"
				+ "Calls with super contacts: 6\nAuto-replies sent: 7", mail(screen).getStringExtra(Intent.EXTRA_TEXT));
		// Reset zeroes both the views and the stored counters, as the check on the blocked-calls
		// preference shows.
		screen.findViewById(R.id.reset).performClick();
		assertEquals("0h : 0m : 0s", SettingsScreensTest.text(screen, R.id.timeElapsedWhileLockedTxt));
		assertEquals("0.0 km", SettingsScreensTest.text(screen, R.id.distanceDoneWhileLockedTxt));
		assertEquals("0", SettingsScreensTest.text(screen, R.id.autoRepliesTxt));
		assertEquals(0, AntiDistractionPreferences.getNumberOfBlockedCalls(app));
	}

	/** Job 17: help, the two about pages and the feedback e-mail with device, OS and app version. */
	@Test
	public void helpAboutAndFeedback() {
		HelpAndAboutSelectorActivity menu = Robolectric.buildActivity(HelpAndAboutSelectorActivity.class,
				new Intent(app, HelpAndAboutSelectorActivity.class)).setup().get();
		// The two arrays are parallel: tapping items[i] must open a GenaricAboutActivity showing
		// texts[i].
		int[] items = { R.id.help, R.id.antidistraction, R.id.qmic };
		int[] texts = { R.string.help_details, R.string.abouta_details, R.string.aboutq_details };
		for (int i = 0; i < items.length; i++) {
			menu.findViewById(items[i]).performClick();
			// Each tap starts one activity, and it is read before the next tap, so the pages stay
			// matched to their items.
			Intent page = shadowOf(menu).getNextStartedActivity();
			GenaricAboutActivity about = Robolectric.buildActivity(GenaricAboutActivity.class, page).setup().get();
			assertEquals(app.getString(texts[i]), SettingsScreensTest.text(about, R.id.detailText));
		}
		menu.findViewById(R.id.feedback).performClick();
		String body = mail(menu).getStringExtra(Intent.EXTRA_TEXT);
		// The body is passed as the assertion message, so a failure prints the whole text. Only
		// its ending, the device, OS and app-version lines, is pinned.
		assertTrue(body, body.endsWith("\n\nDevice: dev7\nOS version: " + Build.VERSION.RELEASE + "\nApp version: 1.0"));
	}

	/**
	 * The activity takes its title from the "webViewName" extra, which the assertion checks. The
	 * same title also selects which URL is loaded.
	 */
	static String page(String title) {
		Context app = RuntimeEnvironment.getApplication();
		// as LandingActivity opens the ranking and the leaderboard
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("webViewName", title);
		WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(title, screen.getTitle());
		return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** Job 18: the ranking and leaderboard pages for this user and device. */
	@Test
	public void rankingAndLeaderboard() {
		String site = "https://mob.consumer.roadapp.example/RoadApp/faces/public/";
		// With no user id stored, n is "Anonymous" plus the device id. The ranking path carries
		// the language segment, here "en".
		assertEquals(site + "en/ranking.xhtml?n=Anonymousdev7&d=dev7",
				page(app.getString(R.string.title_activity_web_view_ranking)));
		AntiDistractionPreferences.setUserId("ann", app);
		// Once a user id is stored it replaces the anonymous name. The leaderboard URL has no
		// language segment.
		assertEquals(site + "prize.xhtml?n=ann&d=dev7", page(app.getString(R.string.title_activity_web_view_leader_board)));
	}

	/** Job 18: in Arabic the ranking page is the Arabic one. */
	@Test
	@Config(qualifiers = "ar")
	public void rankingInArabic() {
		// The "ar" qualifier runs this test with an Arabic locale, so the ranking URL switches to
		// the Arabic path.
		assertTrue(page(app.getString(R.string.title_activity_web_view_ranking)).contains("/ar/ranking.xhtml"));
	}
}
