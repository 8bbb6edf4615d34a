/*
 * Robolectric test of the loader that lists launchable apps for super-app selection. The install
 * helper registers fake launcher entries with the shadow package manager, and stored super apps
 * decide which items come back ticked. The test loads once, then clears the stored choice and
 * filters, checking that the loader returns the items it built before and rereads their ticks.
 */
package com.zendanex.antidistraction.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.core.antidistraction.entities.CoreSuperApplication;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsListLoaderTest {

	/**
	 * Adds a launcher entry for the package with class name package plus ".Main" and a fixed
	 * label; calling twice for one package adds two entries.
	 */
	public static void install(String packageName, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		info.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}

	static String names(List<AntiDistractionMenuItem> items) {
		String s = "";
		for (AntiDistractionMenuItem item : items) {
			s += item.getText1() + (item.isSelected() ? "+ " : " ");
		}
		return s;
	}

	/** Job 9: launchable apps once each, sorted, black listed ones left out; a search gives back the same items, ticks reread. */
	@Test
	public void launchableAppsWithoutBlackListed() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		install("org.maps", "maps");
		install("com.android.settings", "Settings");
		install("org.music", "Music");
		// A second entry for the same package is expected to be listed once, under the first
		// label.
		install("org.music", "Music player");
		CoreSuperApplication music = new CoreSuperApplication("org.music");
		music.setApplicationName("Music");
		// Storing org.music as a super app makes its item come back ticked, shown as "+".
		CoreAntiDistractionPreferences.setSuperApplications(Arrays.asList(music), app);
		ApplicationsListLoader loader = new ApplicationsListLoader(app);
		assertTrue(loader.getBlackListedApps().contains("com.android.settings"));
		List<AntiDistractionMenuItem> all = loader.loadList();
		// "maps" sorts before "Music", so ordering ignores case, and the black-listed settings app
		// is left out.
		assertEquals("maps Music+ ", names(all));

		CoreAntiDistractionPreferences.setSuperApplications(Arrays.<CoreSuperApplication> asList(), app);
		// "MU" finds "Music", so the filter ignores case.
		loader.setSearchFilter("MU");
		List<AntiDistractionMenuItem> found = loader.loadList();
		assertEquals("Music ", names(found));
		// The same item object comes back, and its tick is cleared because the stored list is now
		// empty.
		assertSame(all.get(1), found.get(0));
	}
}
