/*
 * Tracks when the server reports this app version as out of date and pushes the user to update.
 * The first error-code-2 response stores the current manifest version code and the server message
 * in a private preferences file. While the installed code still equals the stored one,
 * checkApplicationUpdate keeps alerting; once they differ, it clears the file and removes the
 * notification. The alert is a dialog when the app's task is on top and an ongoing notification
 * otherwise, and both lead to the store listing.
 */
package com.zendanex.antidistraction.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.LandingActivity;
import com.zendanex.antidistraction.activities.WizardCharacterSelectionActivity;
import com.zendanex.core.batteryconsumption.util.StringUtil;

import java.util.List;

public class ForceUpdateUtil {
    /**
     * Returns true only when it acts, which is for error code 2 with no saved version code. If a
     * code is already saved it returns false and does nothing, so a repeated out-of-date response
     * falls through to the caller's usual handling. A null context also returns false.
     */
    public static boolean handleOutDatedErrorCode(Context context, int errorCode, String message) {
        boolean handled = false;
        if (context == null) {
            return handled;
        }
        // error code 2 means the app version is out of date
        if (errorCode == 2
                && !isSavedVersionCodeSet(context)) {
            setSavedVersionCode(context, Integer.toString(
                    getCurrentVersionCodeFromManifest(context)));
            setUpdateErrorMessage(context, message);
            alertUserToUpdateTheApp(context);
            handled = true;
        }
        return handled;
    }

    /**
     * On a match it alerts again. Otherwise clear() wipes every key in this preferences file, both
     * the saved code and the message, and the update notification is cancelled by its fixed id.
     */
    public static void checkApplicationUpdate(Context context) {
        if(applicationNeedUpdate(context)) {
            alertUserToUpdateTheApp(context);
        } else {
            savePreference(getPreferenceEditor(context)
                    .clear());
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Constants.UPDATE_NOTIFICATION_ID);
        }
    }

    /**
     * Example: code 41 is saved when the error arrives, so this is true while the manifest still
     * says 41 and false after an update to 42. With no saved code it is always false.
     */
    public static boolean applicationNeedUpdate(Context context) {
        boolean applicationNeedUpdate = false;
        if(isSavedVersionCodeSet(context) && getSavedVersionCode(context).equals(Integer.toString(
                getCurrentVersionCodeFromManifest(context)))) {
            applicationNeedUpdate = true;
        }
        return applicationNeedUpdate;
    }

    /**
     * The dialog shows the saved server message, while the notification uses a fixed string. Both
     * dialog buttons call closeApplication, so the context must be an Activity, and the first
     * button also opens the store. The ongoing notification uses a fixed id, so repeated calls
     * replace it instead of stacking.
     */
    private static void alertUserToUpdateTheApp(Context context) {
        if(isRunningInForeground(context)) {
            UIUtil.creatAlertDialog(context, context.getString(R.string.error),
                    getUpdateErrorMessage(context), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeApplication(context);
                            context.startActivity(getAppOnGooglePlayIntent(context));
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeApplication(context);
                        }
                    }).show();
        } else {
            Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(context.getString(R.string.error))
                    .setContentText(context.getString(R.string.error_update_app))
                    .setContentIntent(PendingIntent.getActivity(context, 0,
                            getAppOnGooglePlayIntent(context)
                            , PendingIntent.FLAG_UPDATE_CURRENT))
                    .setWhen(System.currentTimeMillis()).setOngoing(true).getNotification();
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(Constants.UPDATE_NOTIFICATION_ID, notification);
        }
    }

    /**
     * True when at least one activity resolves the intent with default-category matching.
     */
    public static boolean isAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Looks only at the top task from getRunningTasks(1) and compares its top activity's package
     * with this app's, ignoring case; an empty list gives false.
     */
    public static boolean isRunningInForeground(Context context) {
        boolean isRunningInForeground = false;
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(1);
        if(!taskList.isEmpty()) {
            ComponentName componentInfo = taskList.get(0).topActivity;
            String packageName = componentInfo.getPackageName();
            isRunningInForeground = packageName.equalsIgnoreCase(context.getPackageName());
        }
        return isRunningInForeground;
    }

    /**
     * Prefers the market: scheme, and if nothing handles it, falls back to the web listing URL
     * with the same package id.
     */
    public static Intent getAppOnGooglePlayIntent(Context context) {
        final String appPackageName = context.getPackageName();
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + appPackageName));

        if(!isAvailable(context, goToMarket)) {
            goToMarket = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName));
        }
        return goToMarket;
    }

    /**
     * Null when nothing has been saved.
     */
    public static String getSavedVersionCode(Context context) {
        return getPreference(context).getString(Constants.KEY_VERSION_CODE_GENERATE_OUT_OF_DATE_ERROR,
                null);
    }

    /**
     * A code counts as set when StringUtil.isBlink reports it as not blank.
     */
    public static boolean isSavedVersionCodeSet(Context context) {
        return !StringUtil
                .isBlink(getSavedVersionCode(context));
    }

    /**
     * Returns 0 if the package lookup fails, and that 0 is then what gets saved and compared.
     */
    public static int getCurrentVersionCodeFromManifest(Context context){
        int version = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            version = pInfo.versionCode;
        } catch (Exception ignored) {
        }
        return version;
    }

    public static void setSavedVersionCode(Context context, String versionCodeValue) {
        savePreference(getPreferenceEditor(context).
                putString(Constants.KEY_VERSION_CODE_GENERATE_OUT_OF_DATE_ERROR, versionCodeValue));
    }

    public static String getUpdateErrorMessage(Context context) {
        return getPreference(context).getString(Constants.KEY_UPDATE_ERROR_MESSAGE,
                context.getString(
                        R.string.error_update_app));
    }

    public static void setUpdateErrorMessage(Context context, String errorMessage) {
        savePreference(getPreferenceEditor(context)
                .putString(Constants.KEY_UPDATE_ERROR_MESSAGE, errorMessage));

    }

    /**
     * Every read and write here goes through one private preferences file, which
     * checkApplicationUpdate clears as a whole.
     */
    private static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(Constants.PREF_NAME, Constants.MODE);
    }

    private static SharedPreferences.Editor getPreferenceEditor(Context context) {
        return getPreference(context).edit();
    }

    /**
     * apply writes to disk asynchronously, but the next read already sees the new values.
     */
    private static void savePreference(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /**
     * Restarts at the landing screen after a regular run, or at the character wizard otherwise,
     * with CLEAR_TOP and an EXIT_ME extra. It then finishes the calling activity, so the cast
     * needs an Activity context.
     */
    public static void closeApplication(Context context) {
        Intent intent;
        Class<?> clazz;
        if (AntiDistractionPreferences.isRegularRun(context)) {
            clazz = LandingActivity.class;
        } else {
            clazz = WizardCharacterSelectionActivity.class;
        }
        intent = new Intent(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT_ME", true);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Preference file name, its two keys, private mode, and the notification id shared by notify
     * and cancel.
     */
    private interface Constants {
        String PREF_NAME = "force_update_pref";
        String KEY_VERSION_CODE_GENERATE_OUT_OF_DATE_ERROR = "3245A!#@$!";
        String KEY_UPDATE_ERROR_MESSAGE = "3241A@#5111";
        int MODE = Activity.MODE_PRIVATE;
        int UPDATE_NOTIFICATION_ID= 1545;
    }
}
