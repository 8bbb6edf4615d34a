/*
 * Shared base for handlers that react to location fixes and snooze requests, check whether
 * blocking conditions hold, and record blocked events. startMonitor registers a receiver for
 * location-fix and snooze local broadcasts; the receiver updates latestKnownLocation and
 * snoozedMode and then calls the abstract hooks that subclasses implement.
 * refreshPreferencesValues loads the settings read by
 * isServiceRunningAndSpeedAboveMinimumLockingLimit and isSuperNumber, so it must run before them.
 * addNewBlockedEvent looks up the caller's contact name and stores the event through
 * CoreBlockedEventsDAO.
 */
package com.zendanex.core.antidistraction.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;

import com.zendanex.core.antidistraction.database.CoreBlockedEventsDAO;
import com.zendanex.core.antidistraction.entities.CoreBlockedEvent;
import com.zendanex.core.antidistraction.entities.CoreSuperContact;
import com.zendanex.core.antidistraction.entities.TimeFrag;
import com.zendanex.core.antidistraction.entities.TimeSpan;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;
import com.zendanex.core.antidistraction.util.CoreUtil;

import java.util.Date;
import java.util.List;

public abstract class InterruptionsHandler {
    protected int minSpeed;
    protected boolean serviceEnabled;
    protected boolean schedualingTimeSpanEnabled;
    /**
     * Changed by the snooze receiver; subclasses learn of each change through
     * notifySnoozeModeCanged.
     */
    protected SnoozedMode snoozedMode = SnoozedMode.normal;
    protected int mode = 1;

    /**
     * Assigned only in refreshPreferencesValues; isSuperNumber iterates it, so it must be loaded
     * first.
     */
    protected List<CoreSuperContact> contacts;
    protected TimeSpan enabledTimeSpan;
    protected Location latestKnownLocation;
    protected BroadcastReceiver basicIncomingCommunicationBroadcastReceiver;
    protected Context context;

    public InterruptionsHandler(Context context) {
        this.context = context;
    }

    /**
     * Registers at most one receiver; a repeated call while registered does nothing.
     */
    protected void startMonitor() {
        if (basicIncomingCommunicationBroadcastReceiver == null) {
            basicIncomingCommunicationBroadcastReceiver = new BasicIncomingCommunicationBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.newGpsFixAvailable");
            intentFilter.addAction("com.zendanex.antidistraction.snooze");
            LocalBroadcastManager.getInstance(context).registerReceiver(basicIncomingCommunicationBroadcastReceiver, intentFilter);
        }
    }

    /**
     * The field is cleared only when unregistering succeeds; exceptions are swallowed.
     */
    protected void stopMonitor() {
        if (basicIncomingCommunicationBroadcastReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(basicIncomingCommunicationBroadcastReceiver);
                basicIncomingCommunicationBroadcastReceiver = null;
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Caches every preference the checks below read, so call it again after settings change.
     */
    public void refreshPreferencesValues() {
        serviceEnabled = CoreAntiDistractionPreferences.getEnabledService(this.context);
        minSpeed = CoreAntiDistractionPreferences.getMinimumSpeed(this.context);
        enabledTimeSpan = CoreAntiDistractionPreferences.getEnabledTimeSpan(this.context);
        schedualingTimeSpanEnabled = CoreAntiDistractionPreferences.getTimeSchedulingEnabled(this.context);
        mode = CoreAntiDistractionPreferences.getServiceMode(context);
        contacts = CoreAntiDistractionPreferences.getSuperNumbers(context);

    }

    protected boolean isServiceRunningAndSpeedAboveMinimumLockingLimit() {
        Date date = new Date(CoreUtil.getCurrentTimeStampInMillis());

        int latestKnownSpeed = 0;
        if (latestKnownLocation != null) {
            // Speed is floored to whole km/h, so 29.9 becomes 29 and fails a minSpeed of 30.
            // Before any fix, the speed stays 0.
            latestKnownSpeed = (int) Math.floor(CoreUtil.getSpeedKiloPerHour(latestKnownLocation.getSpeed()));
        }

        // True when the service is enabled, speed reaches minSpeed, and either scheduling is off
        // or the current time falls in the enabled span. For example, enabled with speed 50,
        // minSpeed 20 and scheduling off gives true whatever the span reports.
        return serviceEnabled && (latestKnownSpeed >= minSpeed && (enabledTimeSpan.isWithinTimeSpan(TimeFrag.parse(date)) || schedualingTimeSpanEnabled == false));

    }

    /**
     * A null or empty number is never a super number. Each contact is first compared exactly and
     * then with PhoneNumberUtils.compare.
     */
    public boolean isSuperNumber(String num) {
        if (num != null && !"".equals(num)) {
            for (CoreSuperContact contact : contacts) {
                // check if exactly same
                if (num.equals(contact.getNumber()))
                    return true;
                else {
                    // check if the numbers match loosely
                    if (PhoneNumberUtils.compare(num, contact.getNumber())) {
                        return true;
                    }
                }
            }

            // The emergency number is checked only after no contact matched, and only when it is
            // positive. It is compared as its decimal string; for example, 112 becomes "112".
            long emergencyNumber = CoreAntiDistractionPreferences.getEmergencyNumber(context);
            if (emergencyNumber > 0) {
                return (num.equals("" + emergencyNumber) || PhoneNumberUtils.compare(num, "" + emergencyNumber));
            }
        }
        return false;


    }

    /**
     * Stores a blocked event with the contact's display name, or an empty name when the lookup
     * finds no row.
     */
    protected void addNewBlockedEvent(String incomingNumber, String extraInfo, CoreBlockedEvent.BlockedEventType type) {
        String name = "";
        {
            // PhoneLookup filters contacts by the number, and only DISPLAY_NAME is read from the
            // first matching row.
            String[] elements = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(incomingNumber));
            Cursor cursor = context.getContentResolver().query(
                    uri, elements, null, null,
                    null);

            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            // The cursor is closed on both paths before the DAO is opened.
            cursor.close();
        }

        // add the blocked event to the database
        CoreBlockedEvent blocked = new CoreBlockedEvent(context);
        blocked.setMilliSeconds(CoreUtil.getCurrentTimeStampInMillis());
        blocked.setName(name);
        blocked.setPhoneNumber(incomingNumber);
        blocked.setSeen(false);
        blocked.setType(type);
        blocked.setExtraInfo(extraInfo);
        // The DAO is opened for this single insert and closed right after; the event is stored
        // unseen with the current time.
        CoreBlockedEventsDAO blockedEventsDAO = new CoreBlockedEventsDAO(context);
        blockedEventsDAO.open();
        blockedEventsDAO.createBlockedEvent(blocked);
        blockedEventsDAO.close();

    }


    /**
     * Called after each non-null location fix has been stored in latestKnownLocation.
     */
    protected abstract void notifyLatestKnownLocationChanged();

    /**
     * Called twice per snooze: once on entry with snoozed, and once when the timer ends with
     * normal.
     */
    protected abstract void notifySnoozeModeCanged();


    public static enum SnoozedMode {
        normal, snoozed
    }


    /**
     * Broadcast receiver for location fixes and snooze requests.
     */
    private class BasicIncomingCommunicationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getAction().equals("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.newGpsFixAvailable")) {

                // Stores the broadcast's Location object as is. A fix without the extra sets the
                // field to null and skips the hook.
                latestKnownLocation = intent.getParcelableExtra("com.zendanex.antidistraction.AntiDistractionEventsRadioStation.location");
                if (latestKnownLocation != null)
                    notifyLatestKnownLocationChanged();
            } else if (intent.getAction().equals("com.zendanex.antidistraction.snooze")) {
                // A missing snoozeTime yields -1, and the request is ignored.
                final int snoozeTime = intent.getIntExtra("com.zendanex.antidistraction.snoozeTime", -1);
                if (snoozeTime != -1) {
                    snoozedMode = SnoozedMode.snoozed;
                    notifySnoozeModeCanged();
                    // Handler() binds to this thread's looper, so the runnable runs on the same
                    // thread after snoozeTime ms. Each snooze posts its own timer without removing
                    // earlier ones.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            snoozedMode = SnoozedMode.normal;
                            notifySnoozeModeCanged();
                        }

                    }, snoozeTime);


                }
            }
        }
    }
}
