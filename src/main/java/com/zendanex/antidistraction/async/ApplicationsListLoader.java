/*
 * Keeps the full application list in allApplications after the first loadList, so the package
 * manager is queried once per loader instance and later calls only filter and tick again. It is
 * meant to be called off the UI thread through ListLoaderTask, and setSearchFilter takes effect at
 * the next call. Results share the cached items, so the ticks set by one call also change items
 * returned earlier.
 */
package com.zendanex.antidistraction.async;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.antidistraction.entities.UISuperApplication;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.core.antidistraction.entities.CoreSuperApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Loads the launchable applications, one item per package and none of the black listed ones,
 * sorted by name and ticked when saved as super applications. As with contacts, the applications
 * are read once and every load returns those same items whose name contains the search filter,
 * with all ticks read again from the preferences.
 */
public class ApplicationsListLoader implements ListLoader {

	Context context;
	String searchFilter;
	List<AntiDistractionMenuItem> allApplications;

	public ApplicationsListLoader(Context context) {
		this(context, null);
	}

	public ApplicationsListLoader(Context context, String searchFilter) {
		this.context = context;
		this.searchFilter = searchFilter;
	}

	public void setSearchFilter(String searchFilter) {
		this.searchFilter = searchFilter;
	}

	/** Packages that may not be super applications (they would lead around the lock screen) */
	public List<String> getBlackListedApps() {
		// Read from resources on each call; loadList calls it only on the first load.
		return Arrays.asList(context.getResources().getStringArray(R.array.black_listed_apps));
	}

	@Override
	public List<AntiDistractionMenuItem> loadList() throws Exception {
		// Null means not loaded yet; a launcher query that finds nothing still caches an empty
		// list.
		if (allApplications == null) {
			PackageManager pm = context.getPackageManager();
			// Only activities with MAIN and LAUNCHER are listed.
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			List<String> blackApps = getBlackListedApps();
			List<String> packages = new ArrayList<String>();
			List<AntiDistractionMenuItem> applications = new ArrayList<AntiDistractionMenuItem>();
			for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
				String packageName = info.activityInfo.packageName;
				// A package with several launcher activities gives one item, taken from the first
				// activity met.
				if (blackApps.contains(packageName) || packages.contains(packageName)) {
					continue;
				}
				packages.add(packageName);
				CoreSuperApplication application = new CoreSuperApplication(packageName);
				application.setApplicationName(info.loadLabel(pm).toString());
				UISuperApplication uiApplication = new UISuperApplication(application);
				uiApplication.setIcon(info.loadIcon(pm));
				applications.add(new AntiDistractionMenuItem(uiApplication));
			}
			// Sorted by AntiDistractionMenuItem's natural ordering.
			Collections.sort(applications);
			// Assigned only after the full build, so an exception part way through leaves the
			// cache null and the next load tries again.
			allApplications = applications;
		}
		// Saved super applications are read again on every call, so changes to them show without
		// querying the packages again.
		List<String> superPackages = new ArrayList<String>();
		for (CoreSuperApplication superApplication : AntiDistractionPreferences.getSuperApplications(context)) {
			superPackages.add(superApplication.getApplicationPackage());
		}
		// A null filter becomes empty, and every name contains the empty string, so all items
		// match. Both sides are lowercased with the English locale, so "Maps" matches the filter
		// "MA".
		String filter = searchFilter == null ? "" : searchFilter.toLowerCase(Locale.ENGLISH);
		List<AntiDistractionMenuItem> result = new ArrayList<AntiDistractionMenuItem>();
		for (AntiDistractionMenuItem item : allApplications) {
			UISuperApplication application = (UISuperApplication) item.getLoad();
			// Every cached item gets its tick, whether the filter keeps it or not.
			item.setSelected(superPackages.contains(application.getCoreSuperApplication().getApplicationPackage()));
			if (item.getText1().toLowerCase(Locale.ENGLISH).contains(filter)) {
				result.add(item);
			}
		}
		return result;
	}
}
