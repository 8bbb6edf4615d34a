/*
 * Wraps an Android LocationManager so that location update requests can be paused and resumed as a
 * group when a LocationUpdateSwitchEvent arrives on the app bus. Each request overload checks that
 * the wrapper is started, forwards the call to the system manager, then records which overload was
 * called and its arguments in one of two maps, keyed by listener wrapper or pending-intent
 * wrapper, and raises a persisted request count through PrefUtil. A switch-off event removes every
 * recorded registration from the system but keeps the records, and a switch-on event replays them
 * by switching on the stored call id. onStartManager must run before any request, removal or
 * pass-through query, since each of those throws IllegalStateException otherwise; the remaining
 * public methods forward straight to the system manager without being recorded.
 */
package com.zendanex.core.batteryconsumption;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.zendanex.core.batteryconsumption.bus.AppBus;
import com.zendanex.core.batteryconsumption.event.LocationUpdateSwitchEvent;
import com.zendanex.core.batteryconsumption.preference.PrefUtil;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Drop in replacement for LocationManager that can stop and restart all registered {@link LocationListener}
 * and {@link PendingIntent} requests on a {@link LocationUpdateSwitchEvent} so as to save battery
 */
public class LocationManagerOptimizedForBattery {

    /**
     * Set only by onStartManager and cleared only by onStopManager; while it is false,
     * checkInternalState refuses every request, removal and pass-through call.
     */
    private boolean isBusEventRegister;
    /**
     * Each entry stores the last request made for a listener so that a switch-on event can replay
     * it. Entries live until the public removeUpdates is called, single updates until their replay;
     * a switch-off leaves them in place.
     */
    private final Map<LocationListenerOptimizedForBattery, RequestUpdateMethodCall> mLocationListeners = new HashMap<LocationListenerOptimizedForBattery, RequestUpdateMethodCall>();
    /**
     * Counterpart of the listener map for pending-intent requests, keyed by the wrapper's
     * caller-supplied id, with the same lifetime rules.
     */
    private final Map<PendingIntentOptimizedForBattery, RequestUpdateMethodCall> mLocationUpdatePendingIntents = new HashMap<PendingIntentOptimizedForBattery, RequestUpdateMethodCall>();

    private Context context;
    private LocationManager locationManager;

    /**
     * The system manager is stored as given and may be null; construction never fails on it, but
     * every later checked call then throws IllegalStateException.
     */
    public LocationManagerOptimizedForBattery(Context context, LocationManager locationManager) {
        this.locationManager = locationManager;
        // Keeps the application context rather than the one passed in, so a wrapper that outlives
        // an Activity does not hold on to it; PrefUtil receives this context for the persisted
        // count.
        this.context = context.getApplicationContext();
    }


    /**
     * Base for listeners that can serve as map keys: subclasses supply the LocationListener
     * callbacks, while equality and hashing rest only on an id drawn at construction, not on any
     * fields a subclass adds.
     */
    public abstract static class LocationListenerOptimizedForBattery implements LocationListener {
        /**
         * Shared by all subclasses and threads; since AtomicLong starts at 0, incrementAndGet
         * hands the first instance id 1.
         */
        private static final AtomicLong nextId = new AtomicLong();
        private final long id;
        public LocationListenerOptimizedForBattery(){
            // Each instance takes the next number, so no two listeners share an id.
            this.id = nextId.incrementAndGet();
        }

        /**
         * Two instances are equal only if they share an id, and because each construction draws a
         * fresh id, an instance in practice equals only itself.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof LocationListenerOptimizedForBattery)) return false;

            LocationListenerOptimizedForBattery that = (LocationListenerOptimizedForBattery) o;

            if (id != that.id) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int by xoring its two halves: for id 5 the high half is
            // 0, so the hash is 5; for id 2^32 + 1 both halves are 1, they cancel, and the hash is
            // 0.
            return (int) (id ^ (id >>> 32));
        }
    }

    /**
     * Pairs a PendingIntent with an id the subclass picks, and that id alone decides map identity:
     * two wrappers built with the same id, even around different intents, count as one key. A
     * request through the second therefore replaces the stored call of the first and does not
     * raise the count.
     */
    public abstract static class PendingIntentOptimizedForBattery {
        private final long id;
        /**
         * Package-private so this class can hand the wrapped intent to the system manager on
         * request, replay and removal.
         */
        PendingIntent pendingIntent;


        /**
         * Protected, so only a subclass chooses the id; keeping ids apart is up to that subclass,
         * unlike the listener base, which draws its own.
         */
        protected PendingIntentOptimizedForBattery(long id, PendingIntent pendingIntent){
            this.id = id;
            this.pendingIntent = pendingIntent;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PendingIntentOptimizedForBattery)) return false;

            PendingIntentOptimizedForBattery that = (PendingIntentOptimizedForBattery) o;

            if (id != that.id) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return (int) (id ^ (id >>> 32));
        }
    }

    /**
     * Every request method follows the same order: check state, ask the system, then record the
     * call, raising the stored request count only for a call not stored before. If the system call
     * throws, nothing is recorded or counted, so nothing is replayed later.
     */
    public void requestLocationUpdates(long minTime, float minDistance, Criteria criteria, PendingIntentOptimizedForBattery optimizedForBatteryPendingIntent) {
        checkInternalState();
        locationManager.requestLocationUpdates(minTime, minDistance, criteria, optimizedForBatteryPendingIntent.pendingIntent);
        // Map.put returns the previous record for an equal key. A repeat request for the same
        // wrapper therefore overwrites the stored parameters, so a later replay uses the newest
        // ones, and the count is left unchanged.
        if (mLocationUpdatePendingIntents.put(optimizedForBatteryPendingIntent, new RequestUpdateMethodCall(RequestUpdateMethodCall.METHOD_REQUEST_LOCATION_UPDATE_WITH_LONG_FLOAT_CRITERIA_PENDING_INTENT, new RequestUpdateMethodCall.Parameters(minTime, minDistance, criteria, optimizedForBatteryPendingIntent.pendingIntent, null, null, null))) == null) requestCall();
    }

    public void requestLocationUpdates(long minTime, float minDistance, Criteria criteria, LocationListenerOptimizedForBattery locationListenerOptimizedForBattery, Looper looper) {
        checkInternalState();
        locationManager.requestLocationUpdates(minTime, minDistance, criteria, locationListenerOptimizedForBattery, looper);
        // Criteria and looper are kept for replay; the provider and intent slots stay null because
        // this overload takes neither.
        if (mLocationListeners.put(locationListenerOptimizedForBattery, new RequestUpdateMethodCall(RequestUpdateMethodCall.METHOD_REQUEST_LOCATION_UPDATE_WITH_LONG_FLOAT_CRITERIA_LOCATION_LISTENER_LOOPER, new RequestUpdateMethodCall.Parameters(minTime, minDistance, criteria, null, locationListenerOptimizedForBattery, looper, null))) == null) requestCall();
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListenerOptimizedForBattery locationListenerOptimizedForBattery) {
        checkInternalState();
        Log.e("LocationManagerOptimizedForBattery","requestLocationUpdates");
        locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListenerOptimizedForBattery);
        if (mLocationListeners.put(locationListenerOptimizedForBattery, new RequestUpdateMethodCall(RequestUpdateMethodCall.METHOD_REQUEST_LOCATION_UPDATE_WITH_STRING_LONG_FLOAT_LOCATION_LISTENER, new RequestUpdateMethodCall.Parameters(minTime, minDistance, null, null, locationListenerOptimizedForBattery, null, provider))) == null) requestCall();
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListenerOptimizedForBattery locationListenerOptimizedForBattery, Looper looper) {
        checkInternalState();
        locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListenerOptimizedForBattery, looper);
        if (mLocationListeners.put(locationListenerOptimizedForBattery, new RequestUpdateMethodCall(RequestUpdateMethodCall.METHOD_REQUEST_LOCATION_UPDATE_WITH_STRING_LONG_FLOAT_LOCATION_LISTENER_LOOPER, new RequestUpdateMethodCall.Parameters(minTime, minDistance, null, null, locationListenerOptimizedForBattery, looper, provider))) == null) requestCall();
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, PendingIntentOptimizedForBattery optimizedForBatteryPendingIntent) {
        checkInternalState();
        locationManager.requestLocationUpdates(provider, minTime, minDistance, optimizedForBatteryPendingIntent.pendingIntent);
        if (mLocationUpdatePendingIntents.put(optimizedForBatteryPendingIntent, new RequestUpdateMethodCall(RequestUpdateMethodCall.METHOD_REQUEST_LOCATION_UPDATE_WITH_STRING_LONG_FLOAT_PENDING_INTENT, new RequestUpdateMethodCall.Parameters(minTime, minDistance, null, optimizedForBatteryPendingIntent.pendingIntent, null, null, provider))) == null) requestCall();
    }

    public void requestSingleUpdate(String provider, LocationListenerOptimizedForBattery locationListenerOptimizedForBattery, Looper looper) {
        checkInternalState();
        locationManager.requestSingleUpdate(provider, locationListenerOptimizedForBattery, looper);
        // Single updates have no interval or distance, so 0 and 0f fill those slots; connect never
        // reads them for the single-update ids.
        if (mLocationListeners.put(locationListenerOptimizedForBattery, new RequestUpdateMethodCall(RequestUpdateMethodCall.METHOD_REQUEST_SINGLE_UPDATE_WITH_STRING_LOCATION_LISTENER_LOOPER, new RequestUpdateMethodCall.Parameters(0, 0f, null, null, locationListenerOptimizedForBattery, looper, provider))) == null) requestCall();
    }

    public void requestSingleUpdate(Criteria criteria, LocationListenerOptimizedForBattery locationListenerOptimizedForBattery, Looper looper) {
        checkInternalState();
        locationManager.requestSingleUpdate(criteria, locationListenerOptimizedForBattery, looper);
        if (mLocationListeners.put(locationListenerOptimizedForBattery, new RequestUpdateMethodCall(RequestUpdateMethodCall.METHOD_REQUEST_SINGLE_UPDATE_WITH_CRITERIA_LOCATION_LISTENER_LOOPER, new RequestUpdateMethodCall.Parameters(0, 0f, criteria, null, locationListenerOptimizedForBattery, looper, null))) == null) requestCall();
    }

    public void requestSingleUpdate(String provider, PendingIntentOptimizedForBattery optimizedForBatteryPendingIntent) {
        checkInternalState();
        locationManager.requestSingleUpdate(provider, optimizedForBatteryPendingIntent.pendingIntent);
        if (mLocationUpdatePendingIntents.put(optimizedForBatteryPendingIntent, new RequestUpdateMethodCall(RequestUpdateMethodCall.METHOD_REQUEST_SINGLE_UPDATE_WITH_STRING_PENDING_INTENT, new RequestUpdateMethodCall.Parameters(0, 0f, null, optimizedForBatteryPendingIntent.pendingIntent, null, null, provider))) == null) requestCall();
    }

    public void requestSingleUpdate(Criteria criteria, PendingIntentOptimizedForBattery optimizedForBatteryPendingIntent) {
        checkInternalState();
        locationManager.requestSingleUpdate(criteria, optimizedForBatteryPendingIntent.pendingIntent);
        if (mLocationUpdatePendingIntents.put(optimizedForBatteryPendingIntent, new RequestUpdateMethodCall(RequestUpdateMethodCall.METHOD_REQUEST_SINGLE_UPDATE_WITH_CRITERIA_PENDING_INTENT, new RequestUpdateMethodCall.Parameters(0, 0f, criteria, optimizedForBatteryPendingIntent.pendingIntent, null, null, null))) == null) requestCall();
    }

    /**
     * Called at the top of every public request, removal and pass-through method. A null manager
     * is reported before an unstarted one.
     */
    private void checkInternalState() {
        if (locationManager == null) {
            throw new IllegalStateException("LocationManager reference can't be null");
        } else if (!isBusEventRegister) {
            throw new IllegalStateException("onCreateLocationManager() must be called before requesting any update");
        }
    }

    /**
     * Persists a count of outstanding requests through PrefUtil. Only the public request and
     * remove paths and the replay of a single update change it.
     */
    private void requestCall() {
        PrefUtil.incrementLocationManagerRequestCount(context);
    }

    /**
     * Mirror of requestCall. It runs only when a stored record leaves a map: through the public
     * removeUpdates or after a single update is replayed.
     */
    private void removeCall() {
        PrefUtil.decrementLocationManagerRequestCount(context);
    }


    /**
     * Registers with the bus before setting the flag; from then on posted switch events reach
     * onLocationManagerSwitchEvent and checked calls are allowed.
     */
    public void onStartManager() {
        AppBus.getInstance().register(this);
        isBusEventRegister = true;
    }

    /**
     * Only detaches from the bus and clears the flag: system registrations and stored records stay
     * as they are. Any removeUpdates after this throws, so callers who want their entries and the
     * count cleared must remove before stopping.
     */
    public void onStopManager() {
        AppBus.getInstance().unregister(this);
        isBusEventRegister = false;
    }

    /**
     * Otto calls this for each posted LocationUpdateSwitchEvent while the manager is registered; a
     * null event is ignored.
     */
    @Subscribe
    public void onLocationManagerSwitchEvent(LocationUpdateSwitchEvent locationUpdateSwitchEvent) {
        Log.w("onLocationManagerSwitchEvent",locationUpdateSwitchEvent+"");
        if (locationUpdateSwitchEvent != null) {
            if (locationUpdateSwitchEvent.isSwitchOn()) {
                connectAllListenersAndPI();
                Log.w("onLocationManagerSwitchEvent","connectAllListenersAndPI");
            } else {
                // Switch-off path: the system stops delivering updates, but both maps keep every
                // record so the next switch-on can restore them.
                disConnectAllListenersANDPI();
                Log.w("onLocationManagerSwitchEvent","disConnectAllListenersANDPI");
            }
        }
    }


    /**
     * Replays the stored calls through connect, which skips requestCall, so the persisted count is
     * not raised a second time. A single update is replayed once and then forgotten, map entry and
     * count, because the system drops it after its one fix.
     */
    private void connectAllListenersAndPI() {
        Iterator<LocationListenerOptimizedForBattery> it = mLocationListeners.keySet().iterator();

        while (it.hasNext()) {
            LocationListenerOptimizedForBattery key = it.next();
            RequestUpdateMethodCall next = mLocationListeners.get(key);
            if (next != null) connect(next);
            // Removal goes through the iterator so the map can shrink mid-loop without a
            // ConcurrentModificationException. For example, a record with id 6 is replayed once,
            // then dropped and counted down, while one with id 3 is replayed and stays.
            if (next != null && next.isSingleUpdate()) {
                it.remove();
                removeCall();
            }
        }

        // Pending-intent records are replayed after all listener records, under the same
        // single-update rule.
        Iterator<PendingIntentOptimizedForBattery> itPi = mLocationUpdatePendingIntents.keySet().iterator();
        while (itPi.hasNext()) {
            PendingIntentOptimizedForBattery next = itPi.next();
            RequestUpdateMethodCall requestUpdateMethodCall = mLocationUpdatePendingIntents.get(next);
            if (requestUpdateMethodCall != null) connect(requestUpdateMethodCall);
            if (requestUpdateMethodCall != null && requestUpdateMethodCall.isSingleUpdate()) {
                itPi.remove();
                removeCall();
            }
        }

    }

    /**
     * Dispatches on methodId to the LocationManager overload that made the original request,
     * reading only the parameter slots that overload takes. An id outside 1 to 9 matches no case
     * and does nothing.
     */
    private void connect(RequestUpdateMethodCall methodCall) {
        switch (methodCall.methodId) {
            case RequestUpdateMethodCall.METHOD_REQUEST_LOCATION_UPDATE_WITH_LONG_FLOAT_CRITERIA_PENDING_INTENT: {
                locationManager.requestLocationUpdates(methodCall.parameters.minTime, methodCall.parameters.minDistance, methodCall.parameters.criteria, methodCall.parameters.intent);
                break;
            }
            case RequestUpdateMethodCall.METHOD_REQUEST_LOCATION_UPDATE_WITH_LONG_FLOAT_CRITERIA_LOCATION_LISTENER_LOOPER: {
                locationManager.requestLocationUpdates(methodCall.parameters.minTime, methodCall.parameters.minDistance, methodCall.parameters.criteria, methodCall.parameters.listener, methodCall.parameters.looper);
                break;
            }
            case RequestUpdateMethodCall.METHOD_REQUEST_LOCATION_UPDATE_WITH_STRING_LONG_FLOAT_LOCATION_LISTENER: {
                locationManager.requestLocationUpdates(methodCall.parameters.provider, methodCall.parameters.minTime, methodCall.parameters.minDistance, methodCall.parameters.listener);
                break;
            }
            case RequestUpdateMethodCall.METHOD_REQUEST_LOCATION_UPDATE_WITH_STRING_LONG_FLOAT_LOCATION_LISTENER_LOOPER: {
                locationManager.requestLocationUpdates(methodCall.parameters.provider, methodCall.parameters.minTime, methodCall.parameters.minDistance, methodCall.parameters.listener, methodCall.parameters.looper);
                break;
            }
            case RequestUpdateMethodCall.METHOD_REQUEST_LOCATION_UPDATE_WITH_STRING_LONG_FLOAT_PENDING_INTENT: {
                locationManager.requestLocationUpdates(methodCall.parameters.provider, methodCall.parameters.minTime, methodCall.parameters.minDistance, methodCall.parameters.intent);
                break;
            }
            case RequestUpdateMethodCall.METHOD_REQUEST_SINGLE_UPDATE_WITH_STRING_LOCATION_LISTENER_LOOPER: {
                locationManager.requestSingleUpdate(methodCall.parameters.provider, methodCall.parameters.listener, methodCall.parameters.looper);
                break;
            }
            case RequestUpdateMethodCall.METHOD_REQUEST_SINGLE_UPDATE_WITH_CRITERIA_LOCATION_LISTENER_LOOPER: {
                locationManager.requestSingleUpdate(methodCall.parameters.criteria, methodCall.parameters.listener, methodCall.parameters.looper);
                break;
            }
            case RequestUpdateMethodCall.METHOD_REQUEST_SINGLE_UPDATE_WITH_STRING_PENDING_INTENT: {
                locationManager.requestSingleUpdate(methodCall.parameters.provider, methodCall.parameters.intent);
                break;
            }
            case RequestUpdateMethodCall.METHOD_REQUEST_SINGLE_UPDATE_WITH_CRITERIA_PENDING_INTENT: {
                locationManager.requestSingleUpdate(methodCall.parameters.criteria, methodCall.parameters.intent);
                break;
            }
        }

    }


    /**
     * Calls the private removeUpdates with false, so the system registration ends while the maps,
     * and thus the iterators, stay untouched. The count is not lowered, since the records still
     * exist.
     */
    private void disConnectAllListenersANDPI() {
        Iterator<LocationListenerOptimizedForBattery> it = mLocationListeners.keySet().iterator();
        while (it.hasNext()) {
            LocationListenerOptimizedForBattery next = it.next();
            removeUpdates(next, false);
        }

        Iterator<PendingIntentOptimizedForBattery> itPi = mLocationUpdatePendingIntents.keySet().iterator();
        while (itPi.hasNext()) {
            PendingIntentOptimizedForBattery next = itPi.next();
            removeUpdates(next, false);
        }
    }

    /**
     * Public removal ends the request for good, unlike a switch-off, which only pauses it.
     */
    public void removeUpdates(PendingIntentOptimizedForBattery optimizedForBatteryPendingIntent) {
        checkInternalState();
        removeUpdates(optimizedForBatteryPendingIntent, true);
    }

    /**
     * The flag chooses between a full removal (true), which also drops the record, and a pause
     * (false), which keeps it for replay.
     */
    private void removeUpdates(PendingIntentOptimizedForBattery optimizedForBatteryPendingIntent, boolean removedFromMap) {
        checkInternalState();
        locationManager.removeUpdates(optimizedForBatteryPendingIntent.pendingIntent);
        if (removedFromMap) {
            // The count drops only if a record was present, so removing an unknown or already
            // removed wrapper still calls the system but leaves the count unchanged.
            if (mLocationUpdatePendingIntents.remove(optimizedForBatteryPendingIntent) != null) removeCall();
        }
    }

    public void removeUpdates(LocationListenerOptimizedForBattery locationListenerOptimizedForBattery) {
        checkInternalState();
        removeUpdates(locationListenerOptimizedForBattery, true);
    }

    private void removeUpdates(LocationListenerOptimizedForBattery locationListener, boolean removedFromMap) {
        Log.e("LocationManagerOptimizedForBattery","removeUpdates");
        checkInternalState();
        locationManager.removeUpdates(locationListener);
        if (removedFromMap) {
            // Same count rule as for pending intents: a listener that was never recorded is still
            // removed from the system, but the count stays as it is.
            if (mLocationListeners.remove(locationListener) != null) removeCall();
        }

    }



    /**
     * Record of one request: which overload was called and the arguments it received, which is
     * enough for connect to issue the same call again.
     */
    private static class RequestUpdateMethodCall {

        /**
         * These ids are matched by the switch in connect, and the single-update ones (6 to 9) by
         * isSingleUpdate. A new request overload needs a new id here and a case there.
         */
        public static final int METHOD_REQUEST_LOCATION_UPDATE_WITH_LONG_FLOAT_CRITERIA_PENDING_INTENT = 1;
        public static final int METHOD_REQUEST_LOCATION_UPDATE_WITH_LONG_FLOAT_CRITERIA_LOCATION_LISTENER_LOOPER = 2;
        public static final int METHOD_REQUEST_LOCATION_UPDATE_WITH_STRING_LONG_FLOAT_LOCATION_LISTENER = 3;
        public static final int METHOD_REQUEST_LOCATION_UPDATE_WITH_STRING_LONG_FLOAT_LOCATION_LISTENER_LOOPER = 4;
        public static final int METHOD_REQUEST_LOCATION_UPDATE_WITH_STRING_LONG_FLOAT_PENDING_INTENT = 5;
        public static final int METHOD_REQUEST_SINGLE_UPDATE_WITH_STRING_LOCATION_LISTENER_LOOPER = 6;
        public static final int METHOD_REQUEST_SINGLE_UPDATE_WITH_CRITERIA_LOCATION_LISTENER_LOOPER = 7;
        public static final int METHOD_REQUEST_SINGLE_UPDATE_WITH_STRING_PENDING_INTENT = 8;
        public static final int METHOD_REQUEST_SINGLE_UPDATE_WITH_CRITERIA_PENDING_INTENT = 9;


        private final int methodId;
        private final Parameters parameters;

        private RequestUpdateMethodCall(int methodId, Parameters parameters) {
            this.methodId = methodId;
            this.parameters = parameters;
        }

        /**
         * Relies on the single-update ids being the highest. For id 5 the test 5 >= 6 fails, so
         * the record stays in its map after replay; for id 8 it passes, so the record is dropped.
         */
        private boolean isSingleUpdate() {
            return methodId >= METHOD_REQUEST_SINGLE_UPDATE_WITH_STRING_LOCATION_LISTENER_LOOPER;
        }


        /**
         * Holds the union of every overload's arguments. Each record fills only the slots its
         * overload uses and leaves the rest null or zero. The listener slot holds the same wrapper
         * instance that was registered, so a replay registers that very object again.
         */
        private static class Parameters {
            long minTime;
            float minDistance;
            Criteria criteria;
            PendingIntent intent;
            LocationListener listener;
            Looper looper;
            String provider;

            private Parameters(long minTime, float minDistance, Criteria criteria, PendingIntent intent, LocationListener listener, Looper looper, String provider) {
                this.minTime = minTime;
                this.minDistance = minDistance;
                this.criteria = criteria;
                this.intent = intent;
                this.listener = listener;
                this.looper = looper;
                this.provider = provider;
            }
        }

    }

    /**
     * This and the test-provider, query and alert methods below only check state and forward to
     * the system manager. They are not recorded, so a switch event neither pauses nor restores
     * what they set up.
     */
    public void setTestProviderStatus(String provider, int status, Bundle extras, long updateTime) {
        checkInternalState();
        locationManager.setTestProviderStatus(provider, status, extras, updateTime);
    }


    public void setTestProviderLocation(String provider, Location loc) {
        checkInternalState();
        locationManager.setTestProviderLocation(provider, loc);
    }


    public void setTestProviderEnabled(String provider, boolean enabled) {
        checkInternalState();
        locationManager.setTestProviderEnabled(provider, enabled);
    }


    public boolean sendExtraCommand(String provider, String command, Bundle extras) {
        checkInternalState();
        return locationManager.sendExtraCommand(provider, command, extras);
    }


    /**
     * A GPS status listener added here stays active across a switch-off, since only the two
     * request maps are paused.
     */
    public boolean addGpsStatusListener(GpsStatus.Listener listener) {
        checkInternalState();
        return locationManager.addGpsStatusListener(listener);
    }


    public boolean addNmeaListener(GpsStatus.NmeaListener listener) {
        checkInternalState();
        return locationManager.addNmeaListener(listener);
    }


    /**
     * Proximity alerts take a raw PendingIntent rather than the wrapper, and they are neither
     * recorded nor counted.
     */
    public void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
        checkInternalState();
        locationManager.addProximityAlert(latitude, longitude, radius, expiration, intent);
    }


    public void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite, boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing, int powerRequirement, int accuracy) {
        checkInternalState();
        locationManager.addTestProvider(name, requiresNetwork, requiresSatellite, requiresCell, hasMonetaryCost, supportsAltitude, supportsSpeed, supportsBearing, powerRequirement, accuracy);
    }


    public void clearTestProviderEnabled(String provider) {
        checkInternalState();
        locationManager.clearTestProviderEnabled(provider);
    }


    public void clearTestProviderLocation(String provider) {
        checkInternalState();
        locationManager.clearTestProviderLocation(provider);
    }


    public void clearTestProviderStatus(String provider) {
        checkInternalState();
        locationManager.clearTestProviderStatus(provider);
    }


    public List<String> getAllProviders() {
        checkInternalState();
        return locationManager.getAllProviders();
    }


    public String getBestProvider(Criteria criteria, boolean enabledOnly) {
        checkInternalState();
        return locationManager.getBestProvider(criteria, enabledOnly);
    }


    public GpsStatus getGpsStatus(GpsStatus status) {
        checkInternalState();
        return locationManager.getGpsStatus(status);
    }


    /**
     * Reads the system's last known fix without starting a request; this wrapper handles the call
     * the same way whether updates are switched on or off.
     */
    public Location getLastKnownLocation(String provider) {
        checkInternalState();
        return locationManager.getLastKnownLocation(provider);
    }


    public LocationProvider getProvider(String name) {
        checkInternalState();
        return locationManager.getProvider(name);
    }


    public List<String> getProviders(boolean enabledOnly) {
        checkInternalState();
        return locationManager.getProviders(enabledOnly);
    }


    public List<String> getProviders(Criteria criteria, boolean enabledOnly) {
        checkInternalState();
        return locationManager.getProviders(criteria, enabledOnly);
    }


    public boolean isProviderEnabled(String provider) {
        checkInternalState();
        return locationManager.isProviderEnabled(provider);
    }


    /**
     * Removal counterparts of the unrecorded add methods; they touch neither the maps nor the
     * persisted count.
     */
    public void removeGpsStatusListener(GpsStatus.Listener listener) {
        checkInternalState();
        locationManager.removeGpsStatusListener(listener);
    }


    public void removeNmeaListener(GpsStatus.NmeaListener listener) {
        checkInternalState();
        locationManager.removeNmeaListener(listener);
    }


    public void removeProximityAlert(PendingIntent intent) {
        checkInternalState();
        locationManager.removeProximityAlert(intent);
    }


    public void removeTestProvider(String provider) {
        checkInternalState();
        locationManager.removeTestProvider(provider);
    }
}
