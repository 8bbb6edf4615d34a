/*
 * Runs one-off migration steps when the stored application version name differs from the
 * manifest's. It clears the regular-run flag and removes super apps whose packages are now
 * blacklisted. It then stores the new version name so the steps do not repeat for this version,
 * and resets the minimum speed to its default.
 */
package com.zendanex.antidistraction.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zendanex.antidistraction.async.ApplicationsListLoader;
import com.zendanex.core.antidistraction.Constants;
import com.zendanex.core.antidistraction.entities.CoreSuperApplication;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;

import java.util.ArrayList;
import java.util.List;

public class VersionUpdateHandler {
    public static void handleUpdate(Context context) {
        String currentApplicationVersion = CoreAntiDistractionPreferences
                .getCurrentApplicationVersion(context);
        // If the manifest lookup returns null the strings never match, so these steps then run on
        // every call.
        if (!currentApplicationVersion.equals(getCurrentVersionFromManifest(
                context))) {
            //wizard complete update for first launch
            AntiDistractionPreferences.setRegularRun(false, context);
            //updating super apps
            ApplicationsListLoader applicationsListLoader =
                    new ApplicationsListLoader(context);
            List<String> blackApps = applicationsListLoader.getBlackListedApps();
            List<CoreSuperApplication> currentSuperApps =
                    CoreAntiDistractionPreferences.getSuperApplications(context);
            List<CoreSuperApplication> updatedSuperApps = new ArrayList<>();
            // Surviving apps keep their original order; only packages on the blacklist are
            // dropped.
            for (CoreSuperApplication superApp : currentSuperApps) {
                if (!blackApps.contains(superApp.getApplicationPackage())) {
                    updatedSuperApps.add(superApp);
                }
            }
            CoreAntiDistractionPreferences.setSuperApplications(updatedSuperApps, context);
            //setting new application version
            CoreAntiDistractionPreferences.setCurrentApplicationVersion(
                    getCurrentVersionFromManifest(context),
                    context);
            CoreAntiDistractionPreferences.setMinimumSpeed(Constants.PreferencesDefaults.DEFAULT_MINIMUM_SPEED, context);
        }
    }


    /**
     * Uses the versionName string, not the numeric version code, and returns null if the package
     * cannot be found.
     */
    private static String getCurrentVersionFromManifest(Context context) {
        String version = null;
        try {
            ComponentName comp = new ComponentName(context, context.getClass());
            PackageInfo pinfo = context.getPackageManager()
                    .getPackageInfo(comp.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
