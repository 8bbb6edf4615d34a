/*
 * Groups fixed values by topic in nested interfaces: location criteria and timings, lock-check
 * intervals, string separators, SharedPreferences key names and defaults, server settings,
 * broadcast action and extra names, and an emergency-number lookup. Interface fields are
 * implicitly public static final, so nearly all of these are compile-time constants. The exception
 * is the nested CommunicationLayer class, whose three non-final static fields can be reassigned at
 * run time and are shared by all readers. Nested types written without public, such as
 * MainServiceRunningModes, are still public because every member of an interface is.
 */
package com.zendanex.core.antidistraction;

import android.location.Criteria;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public interface Constants {
    /**
     * Constants for parameters used by the Location Manager to receive GPS
     * Data
     */
    public interface Speed {
        /**
         * Accuracy is kept low for position but high for speed, and speed is the only optional
         * reading marked as required, so a provider is chosen for velocity rather than bearing or
         * altitude.
         */
        public static final int CRITERIA_ACCURACY = Criteria.ACCURACY_LOW;
        public static final int CRITERIA_SPEED_ACCURACY = Criteria.ACCURACY_HIGH;
        public static final boolean CRITERIA_IS_BEARING_REQ = false;
        public static final boolean CRITERIA_IS_SPEED_REQ = true;
        public static final boolean CRITERIA_IS_ALT_REQ = false;
        public static final boolean CRITERIA_IS_COST_ALLOWED = false;
        public static final int CRITERIA_POWER = Criteria.POWER_LOW;
        /**
         * A minimum distance of 0 leaves updates paced only by MIN_TIME, one every 3000 ms at
         * most.
         */
        public static final float MIN_DISTANCE = 0;
        public static final long MIN_TIME = 3000; // in Milliseconds
        /**
         * 20000 ms gives roughly six to seven MIN_TIME intervals of 3000 ms before giving up.
         */
        public static final long GAVE_UP_TIME = 20000; // in
                                                       // Milliseconds
        public static final int MIN_ACCEPTABLE_NUMBER_OF_SATALITES_FOR_LOCK = 4;
    };

    public interface Lock {
        public static final int CHECK_LOCK_TIME = 3000; // in Milliseconds
        /**
         * The first check waits 5000 ms, two seconds longer than each later 3000 ms check.
         */
        public static final int INITIAL_CHECK_LOCK_TIME = 5000; // in
                                                                // Milliseconds
                                                                // that is the
                                                                // first
                                                                // Check time
    };

    public interface Separators {
        /**
         * Each separator is several characters long and must be matched as a whole sequence;
         * because "$" and "*" are regular-expression metacharacters, splitting with String.split
         * needs the separator quoted.
         */
        public static final String BLOCKING_DAY_SEPARATOR = "$&*";
        public static final String SUPER_ITEM_SEPARATOR = "$%&";
        public static final String SUPER_ITEM_DETAILS_SEPARATOR = "#@";
    };

    public interface DefaultValues {
        public static final int DOHA_TIME_ZONE = 3;
        public static final int MAXIMUM_ALLOWED_EMERGENCY_CHARS = 15;
        /**
         * Negative, so it can never equal a real snooze length of zero or more.
         */
        public static final int UNLIMITED_SNOOZE_TIME = -1;
        public static final int MAXIMUM_NUMBER_STORED_EVENTS = 200;
    };

    public interface PhoneNumberType {
        public static final int NORMAL = 0;
        public static final int EMERGENCY = 1;
    }

    /** A class, so that a run can point NetworkAdapter's protocol, host and port at another machine. */
    public class CommunicationLayer {
        /**
         * With the default values below, "http", SERVER_IP_PROD, SERVER_PORT_DEFAULT and
         * SERVER_CONTEXT join into this same string. Because it is a fixed literal, it does not
         * follow later changes to SERVER_IP, SERVER_PORT or SERVER_PROTOCOLE.
         */
        public static final String FULL_SERVER_URL = "http://mob.consumer.service.example:80/Backend/rest/device/";

        public static final String SERVER_IP_KHALIL = "172.16.133.26";
        public static final String SERVER_IP_DEV = "mob.dev.enterprise.service.example";
        public static final String SERVER_IP_DEV2 = "mob.dev2.enterprise.service.example";
        public static final String SERVER_IP_PROD = "mob.consumer.service.example";
        /**
         * Not final, since this is a class field rather than an interface field, so assigning it
         * changes the value for all code that reads it afterwards.
         */
        public static String SERVER_IP = SERVER_IP_PROD;
        public static final int SERVER_PORT_KHALIL = 8080;
        public static final int SERVER_PORT_DEFAULT = 80;
        public static int SERVER_PORT = SERVER_PORT_DEFAULT;
        public static final String SERVER_CONTEXT = "/Backend/rest/device/";
        public static String SERVER_PROTOCOLE = "http";
        public static final int CONNECTION_TIMEOUT = 20000;
        /**
         * Both a retry limit and a retry wait are declared; with 3 tries spaced 6000 ms apart,
         * retries span about 18 seconds.
         */
        public static final int MAX_NUMBER_ALLOWED_TRAIL_AFTER_ERROR = 3;
        public static final long ERROR_RETRY_TIME = 6000 ;
    }

    public interface Time {
        /**
         * Values are in milliseconds: 1000 × 60 × 2 = 120000 and 1000 × 60 × 1 = 60000.
         */
        public static final int TWO_MINUTES = 1000 * 60 * 2;
        public static final int ONE_MINUTE = 1000 * 60 * 1;
        public static final String FROM_TO_TIME_SEPARATOR = "-";
        public static final String INTERNAL_TIME_SEPARATOR = ":";
        /**
         * Uses the two separators above: splitting on "-" gives "00:00:00" and "23:59:59", and
         * each half splits on ":" into hours, minutes and seconds.
         */
        public static final String FULL_DAY_TIME_SPAN = "00:00:00-23:59:59";
        /**
         * 24 × 3600 = 86400, the seconds in a whole day.
         */
        public static final int FULL_DAY_SECONDS = 86400;
    }

    /**
     * This nested name hides android.content.SharedPreferences inside Constants and its
     * implementers, so code needing the Android type there must use its full name.
     */
    public interface SharedPreferences {
        /**
         * Each value is a stored preference key. Renaming a string leaves values saved under the
         * old key unread on devices that already hold them.
         */
        public static final String BEACON_THRESHOLD_VALUE = "beacon_threshold_value";
        public static final String SYNC_ON_3G_VALUE = "sync_on_3g_value";

        public static final String LAST_SETTINGS_TIME_STAMP = "last_settings_time_stamp";

        public static final String FORCE_STOP_TIME_STAMP = "force_stop_time_stamp";

        public static final String LAST_KNOWN_LOCATION_LATITUDE = "last_known_location_latitude";

        public static final String LAST_KNOWN_LOCATION_LONGITUDE = "last_known_location_longitude";

        public static final String LAST_KNOWN_TIME_STAMP = "last_known_time_stamp";

        public static final String SUPER_NUMS_KEY = "super_nums";

        public static final String SUPER_APPS_KEY = "super_apps";

        public static final String MAIN_ACTIVITY_CLASS_NAME_KEY = "main_activity_name";

        public static final String ENABLE_AUTO_MESSAGE_RESPONSE_TO_INCOMING_CALL_KEY = "enable_auto_message_response_to_incoming_call";

        public static final String MESSAGE_RESPONSE_TO_INCOMING_CALL_KEY = "message_response_to_incoming_call";

        public static final String BLOCKED_EVENTS_ACTIVITY_CLASS_NAME_KEY = "blocked_events_activity_name";

        public static final String LOCK_ACTIVITY_CLASS_NAME_KEY = "lock_activity_name";

        public static final String NUMBER_OF_SUPER_CALLS_KEY = "number_of_super_calls";

        public static final String TIME_SPENT_TALKING_TO_SUPER_KEY = "time_spent_talking_to_super";

        public static final String SCHEDUALED_TIME_KEY = "schedualed_time";

        public static final String LOCKED_TIME_KEY = "locked_time";

        public static final String LOCKED_DISTANCE_KEY = "locked_distance";
        public static final String MINIMUM_SPEED_KEY = "minimum_speed";

        public static final String SERVICE_MODE_KEY = "service_mode";

        public static final String ENABLE_SCHEDUAL_BY_TIME_KEY = "enable_schedual_by_time";

        public static final String BLOCKING_DAY_KEY = "blocking_days";

        public static final String EMERGENCY_NUMBER_KEY = "emergency_number";

        public static final String ENABLE_PASSWORD_KEY = "enable_password";

        public static final String PASSWORD_VALUE_KEY = "password_value";
        public static final String FORCE_CLOSE_KEY = "force_close";

        public static final String FORCE_CLOSE_COUNTER_KEY = "force_close_counter";
        public static final String TOP_SPEED_KEY = "top_speed";
        public static final String NEW_INSTALL_KEY = "new_install";
        public static final String APP_VERSION_NAME_KEY = "app_version";
        public static final String NUMBER_OF_BLOCKED_CALLS_KEY = "number_of_blocked_calls";
        public static final String NUMBER_OF_AUTOREPLY_KEY = "number_of_autoreply";
        public static final String NUMBER_OF_BLOCKED_MESSAGES_KEY = "number_of_blocked_messages";
        public static final String NUMBER_OF_FORCE_EXIT_KEY = "number_of_force_exit";

        public static final String ENABLE_SERVICE_KEY = "enable_service";
        public static final String GPS_ALERT_DISPLAY = "gps_alert_displayed";
        public static final String USER_ACCEPTED_TERMS = "user_accepted_terms";
        /**
         * The stored key string differs from the constant's name, so searches for saved data must
         * use the string.
         */
        public static final String USER_ID_VALUE = "user_name_value";
        public static final String USER_CHARACTER_ID_VALUE = "user_character_id_value";
        /**
         * As with USER_ID_VALUE, the key string and the constant name differ.
         */
        public static final String REGISTERED_USER = "registered_user_from_facebook";
        public static final String ANONYMOUS_USER_REGISTERED_ON_SERVER = "anonymous_registered";
        public static final String REGULAR_RUN = "regular_run";
        public static final String FACEBOOK_LOGGEDIN_ONCE = "facebook_loggedin_once";
        public static final String USER_IMAGE_VALUE = "user_image_value";
    }

    public interface PreferencesDefaults {
        public static final int DEFAULT_TOP_SPEED = 0;
        /**
         * This text is 97 characters long, within AUTO_REPLY_MESSAGE_MAX_CHARACTERS (250).
         */
        public static final String DEFAULT_MESSAGE_RESPONSE_TO_INCOMING_CALL = "This is an auto genarated message : Iam Currently Driving will call you as soon as i finish driving";
        public static final boolean DEFAULT_MESSAGE_RESPONSE_TO_INCOMING_CALL_ENABLED = false;
        public static final int DEFAULT_NUMBER_OF_BLOCKED_CALLS = 0;
        public static final int DEFAULT_NUMBER_OF_FORCE_EXIT = 0;
        public static final int DEFAULT_NUMBER_OF_AUTOREPLY = 0;
        public static final int DEFAULT_NUMBER_OF_BLOCKED_MESSAGES = 0;
        public static final int DEFAULT_MINIMUM_SPEED = 20;
        /**
         * Refers to MainServiceRunningModes.NORMAL, so the default mode is 1.
         */
        public static final int SERVICE_MODE = Constants.MainServiceRunningModes.NORMAL;

        /**
         * A long of -1 is the default for the emergency-number preference and cannot match any
         * number in COUNTRY_EMERGENCY_MAP, where all values are positive.
         */
        public static final long DEFAULT_EMPTY_EMERGENCY_NUMBER = -1;
        /**
         * Same text as Time.FULL_DAY_TIME_SPAN but declared as its own literal, so changing one
         * leaves the other as it is.
         */
        public static final String ENABLED_TIME_SPANE = "00:00:00-23:59:59";
        public static final boolean DEFAULT_SCHEDULE_BY_TIME_ENABLED = false;
        public static final boolean DEFAULT_SERVICE_ENABLED = false;
        /**
         * Matches the value that COUNTRY_EMERGENCY_MAP gives for key 427.
         */
        public static final int QATAR_EMERGENCY_NUMBER = 999;
        public static final long DEFAULT_LOCKED_TIME = 0;
        public static final long DEFAULT_LOCKED_DISTANCE = 0;
        public static final long DEFAULT_TIME_SPENT_TALKING_TO_SUPER = 0;
        public static final int DEFAULT_NUMBER_OF_SUPER_CALLS = 0;

        /**
         * Caps of three apply separately to the stored numbers and the stored apps.
         */
        public static final int MAX_NUM_SUPER_NUM = 3;
        public static final int MAX_NUM_SUPER_APP = 3;

    }

    interface MainServiceRunningModes {
        /**
         * The two modes are distinct ints, 1 and 2, and neither is 0.
         */
        public static final int NORMAL = 1;
        public static final int STRICT = 2;
    }

    /**
     * Keys are the country codes marked in the comments (310 to 316 for the US, 302 for Canada),
     * each mapped to an emergency dial number, and several keys may share one number. The
     * double-brace block fills an anonymous HashMap subclass, and the unmodifiable wrapper makes
     * any later put throw UnsupportedOperationException. get returns null for an unlisted key, and
     * unboxing that null into an int throws NullPointerException.
     */
    public static final Map<Integer, Integer> COUNTRY_EMERGENCY_MAP = Collections
            .unmodifiableMap(new HashMap<Integer, Integer>() {
                {
                    put(310, 911);// US
                    put(311, 911);
                    put(313, 911);
                    put(316, 911);// end of US
                    put(302, 911);// CAN

                    put(505, 112);// AUS

                    put(460, 119);// CHINA

                    put(250, 112);// RUSSIA
                    put(440, 119);// JAPAN

                    put(208, 112);// FRANCE

                    put(234, 112);// UK
                    put(235, 112);// UK

                    put(262, 112);// GERMANY 262

                    put(427, 999);// QATAR
                    put(420, 999);// SAUDI
                    put(424, 999);// UAE
                    
                    put(416, 112);// JORDAN
                    put(417, 112);// SYRIA
                    put(415, 112);// LEBANESE
                    
                    
                    put(602, 122);//Egypt
                    
                }
            });

    /**
     * 250 characters, well above DefaultValues.MAXIMUM_ALLOWED_EMERGENCY_CHARS (15).
     */
    public static final int AUTO_REPLY_MESSAGE_MAX_CHARACTERS = 250;
    
    public interface Application {
        public static final String APPLICATION_PACKAGE = "com.zendanex.antidistraction";
        /**
         * Concatenating two constants is itself a compile-time constant, giving the package name
         * followed by ".activities.LockActivity".
         */
        public static final String LOCK_SCREEN_FULL_NAME = Application.APPLICATION_PACKAGE + ".activities.LockActivity";
    }
    
    
    public interface Communications {
      /**
       * Action strings must differ from each other, because a receiver matches a broadcast by its
       * exact action text. This value ends in ".die", which is not the constant's name.
       */
      public static final String ACTION_UNLOCK = "com.zendanex.antidistraction.die";
      public static final String ACTION_CALL_NUMBER = "com.zendanex.antidistraction.callnumber";

      public static final String ACTION_SETTINGS_CHANGE = "com.zendanex.antidistraction.settingsChanged";
      
      public static final String ACTION_NEW_BEACON_CONFIG = "com.zendanex.antidistraction.beaconConfigChange";

      public static final String EXTRA_IS_DRIVER = "com.zendanex.antidistraction.isdriver";
      
      public static final String EXTRA_NUMBER = "com.zendanex.antidistraction.numbertocall";
      public static final String EXTRA_NUMBER_TYPE = "com.zendanex.antidistraction.numbertype";

      /**
       * Differs by one letter from ACTION_NEW_SPEED_VALUE_AVAILABLE ("speedupdated" against
       * "speedupdate"), so the two are separate actions and a receiver registered for one does not
       * get the other.
       */
      public static final String ACTION_SPEED_UPDATED = "com.zendanex.antidistraction.speedupdated";
      /**
       * Unlike the other extras, this is a bare "speed" with no package prefix.
       */
      public static final String EXTRA_SPEED = "speed";
      
      public static final String ACTION_DISABLE_SERVICE_PERMINANTLY = "com.zendanex.antidistraction.disableservice";
      
      public static final String ACTION_SERVICE_SHUTDOWN_COMPLETE = "com.zendanex.antidistraction.shutdowncomplete";
      
      public static final String ACTION_NEW_SPEED_VALUE_AVAILABLE = "com.zendanex.antidistraction.speedupdate";
      
      public static final String ACTION_DRIVER_SEAT_CHANGE = "com.zendanex.antidistraction.driverSeatChange";
      
      public static final String ACTION_CALL_INPROGRESS = "com.zendanex.antidistraction.callInProgress";
      
      public static final String ACTION_CALL_FINISHED = "com.zendanex.antidistraction.callFinished";
      
      public static final String ACTION_SAVE_ME = "com.zendanex.antidistraction.saveme";
      
      public static final String ACTION_USER_CLICKED_SNOOZE = "com.zendanex.antidistraction.snooze";
      
      public static final String EXTRA_SNOOZE_TIME = "com.zendanex.antidistraction.snoozeTime";
      
      public static final String EXTRA_BEACON_UDID = "com.zendanex.antidistraction.beaconUDID";
      public static final String EXTRA_BEACON_MAC = "com.zendanex.antidistraction.beaconMac";
      public static final String EXTRA_SOURCE_OF_DATA_ID = "com.zendanex.antidistraction.sourceOfDataID";
 
      
      /**
       * Inside this interface, its own ACTION_CALL_FINISHED and EXTRA_NUMBER hide the outer
       * constants of the same names, even though their string values differ. Code outside must
       * qualify the name to pick one.
       */
      public interface AntiDistractionEventsRadioStationCom{
      public static final String ACTION_CALL_BLOCKED = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallBlocked";
      public static final String ACTION_CALL_FINISHED = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallFinished";
      public static final String ACTION_CALL_STARTED = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phonecallStarted";
      public static final String EXTRA_CALL = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.phoneCall";
      
      public static final String ACTION_MESSAGE_ALLOWED = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.messageAllowed";
      public static final String ACTION_MESSAGE_BLOCKED = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.messageBlocked";
      
      public static final String ACTION_DEVICE_LOCKED = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.deviceLocked";
      public static final String ACTION_DEVICE_UNLOCKED = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.devcieUnlocked";
      
      public static final String ACTION_INTERNET_USAGE = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.internetUsage";
      
      public static final String ACTION_NEW_GPS_FIX_AVAILABLE = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.newGpsFixAvailable";
      public static final String ACTION_NEW_GPS_STATUS_ENABLED = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusEnabled";
      public static final String ACTION_NEW_GPS_STATUS_DISABLED = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.gpsStatusDisabled";
      
      
      public static final String EXTRA_LOCATION = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.location";
      public static final String EXTRA_INTERNT_USAGE_KB = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.internetUsageKB";
      public static final String EXTRA_MESSAGE = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.message";
      
      /**
       * These two values contain a ".snoozeTime." segment, but they are separate strings from
       * EXTRA_SNOOZE_TIME and EXTRA_SNOOZE_TIME_MILLIS.
       */
      public static final String EXTRA_CONTENTS = "com.zendanex.antidistraction.snoozeTime.AntiDistractionEventsRadioStation.contents";
      public static final String EXTRA_NUMBER = "com.zendanex.antidistraction.snoozeTime.AntiDistractionEventsRadioStation.number";
      public static final String EXTRA_SNOOZE_TIME_MILLIS = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.snoozeTime";
      public static final String ACTION_USER_SNOOZED_SERVICE = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.snooze";

      public static final String ACTION_AUTO_REPLY_MSG_SENT = "com.zendanex.antidistraction.AntiDistractionEventsRadioStation.autoReplyMessageSent";

      }
      
    }
    
    public interface IntentsExtraNames {
      public static final String INFO_TYPE = "infoType";;
    }
    
    public interface InfoType {
      /**
       * The four info types use consecutive ints from 0 to 3 and travel under the
       * IntentsExtraNames.INFO_TYPE extra key.
       */
      public static final int HELP = 0;
      public static final int ABOUT_QMIC = 1;
      public static final int ABOUT_MASARAK = 2;
      public static final int ABOUT_APPLCATION = 3;
    }
}
