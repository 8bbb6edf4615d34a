/*
 * Uploads stored driving incidents to the server in batches, on a one-shot ten-minute timer that
 * is re-armed after each attempt. One shared instance is created lazily. The timer task,
 * sendRequestToServer and both network callbacks lock that instance and share isRequestInProgress,
 * lastIncidentsList and the retry counter. A cycle fetches up to 20 incidents and joins them into
 * one delimited string. It sends that string through NetworkRequestImp with this manager as the
 * callback, and on success deletes the fetched rows and broadcasts the returned configuration.
 * Failures are retried at once, up to three times, before the timer is re-armed.
 */
package com.zendanex.antidistraction.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.zendanex.core.antidistraction.Parsers.ParserReportEvent;
import com.zendanex.core.antidistraction.communicationLayer.ErrorInfo;
import com.zendanex.core.antidistraction.communicationLayer.NetworkRequestImp;
import com.zendanex.core.antidistraction.communicationLayer.NetworkRequestInterface;
import com.zendanex.core.antidistraction.databse.DataBaseEventManager;
import com.zendanex.core.antidistraction.entities.Incidents;
import com.zendanex.core.antidistraction.entities.ReportEventResponse;
import com.zendanex.core.antidistraction.networkrequests.NetworkRequestFormat;
import com.zendanex.core.antidistraction.networkrequests.ReportEventsRequestFormat;
import com.zendanex.core.antidistraction.networkresponse.NetworkResponseResult;
import com.zendanex.core.antidistraction.util.CoreUtil;
import com.zendanex.core.common.qlogger.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class EventsSynchManager implements NetworkRequestInterface {
	/**
	 * Lazily created single instance; it keeps the context from the first call only.
	 */
	static EventsSynchManager eventSynchManager;
	private Timer syncTimer;
	private TimerTask syncTimerTask;
	/**
	 * Ten minutes in milliseconds (10 × 60 × 1000 = 600000), used as a single delay and not as a
	 * repeating period.
	 */
	private final long UPDATE_SYNC_TIMER_DELAY = 10 * 60 * 1000;
	/**
	 * Maximum number of incidents read from the database for one batch.
	 */
	private final int EVENTS_LIMIT = 20;
	/**
	 * Retries after a failed attempt; with the check in communicationFailedWithError, a cycle
	 * makes at most four attempts.
	 */
	private final int REQUEST_RETRY_LIMIT = 3;
	/**
	 * Counts consecutive failed attempts; it is reset to 0 on any response and after the last
	 * retry.
	 */
	private int requestRetryCounter = 0;
	private Context context;
	DataBaseEventManager dataBaseEventManager;
	EventManager eventManager;
	String TAG = "Event synch manager";
	/**
	 * Field separator, record terminator and the placeholder for a missing coordinate in the
	 * upload format.
	 */
	String seperatorDilameter = "::";
	String endDilameter = ";;";
	String nullDilameter = "NULL";
	/**
	 * True while a report request is outstanding; the timer task does not send while it is true.
	 * Read and written only while holding this manager's lock.
	 */
	static Boolean isRequestInProgress;
	/**
	 * The batch most recently fetched; each fetch replaces it, and the success callback deletes
	 * whatever rows it holds at that moment.
	 */
	ArrayList<Incidents> lastIncidentsList;

	private EventsSynchManager(Context contxt) {
		context = contxt;
		dataBaseEventManager = DataBaseEventManager.getDataBaseAdapterInstance(context);
		eventManager = EventManager.getEventManagerSharedInstance(context);
		isRequestInProgress = false;
                Log.i(TAG, "EventsSynchManager constructor ");
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances; the context argument
	 * of later calls is ignored.
	 */
	public static synchronized EventsSynchManager getEventSynchManagerSharedInstance(
			Context context) {
		if (eventSynchManager == null) {
			eventSynchManager = new EventsSynchManager(context);
		}

		return eventSynchManager;
	}

	/**
	 * Public way to re-arm the timer; the paths that end a cycle call it so that syncing
	 * continues.
	 */
	public void reStart() {	                    
		resetSyncTimer();
	}

	/**
	 * Sends at once without checking isRequestInProgress, unlike the timer task; the failure
	 * callback also uses it for retries.
	 */
	public void makeSynchRequest() {
		sendRequestToServer();
	}

	private void resetSyncTimer() {
                // Cancels any pending task and timer before making new ones, so at most one upload
                // is scheduled; Timer.cancel also ends the old timer's thread.
                if (syncTimerTask!=null)
                {
                    syncTimerTask.cancel();
                }
                if (syncTimer!=null)
                {
                    syncTimer.cancel();
                }
		syncTimerTask = new ScheduleSyncTask();
		syncTimer = new Timer();
		syncTimer.schedule(syncTimerTask, UPDATE_SYNC_TIMER_DELAY);
                Log.i(TAG, "Start sync timer at ="+CoreUtil.getCurrentTimeStampInSeconds());
	}

	/**
	 * Fires once per arming and holds the manager's lock while it checks the flag and sends, so it
	 * cannot run alongside a callback.
	 */
	class ScheduleSyncTask extends TimerTask {

		@Override
		public synchronized void run() {
			synchronized (EventsSynchManager.this) {
                                Log.i(TAG, "sync timer expire at ="+CoreUtil.getCurrentTimeStampInSeconds());
				if (isRequestInProgress) {
                                    Log.i(TAG, "sync request wont send already request in progress =");
				} else {
					eventManager.recordTopSpeed();
					sendRequestToServer();
				}
			}
		}

	}

	/**
	 * Reads up to EVENTS_LIMIT incidents, keeps them in lastIncidentsList and joins their
	 * serialized forms; an empty list gives an empty string.
	 */
	private String fetchEvents() {
                Log.i(TAG, "Fetching events from database");
		lastIncidentsList = dataBaseEventManager
				.getAllEvents(EVENTS_LIMIT);
                Log.i(TAG, "Total events comefrom database ="+lastIncidentsList.size());
		String totalFormatedEvents = "";
		Incidents currentIncident;
		for (int i = 0; i < lastIncidentsList.size(); i++) {
			currentIncident = lastIncidentsList.get(i);
			totalFormatedEvents = totalFormatedEvents
					+ getIncidentServerAcceptableFormat(currentIncident);
		}
                Log.i(TAG, "All incidents are ="+totalFormatedEvents);
		return totalFormatedEvents;
	}

	/**
	 * Decides whether a batch can go out. A registered anonymous user gets the id "Anonymous" plus
	 * the device id. An empty id only re-arms the timer. When 3G syncing is off and Wi-Fi is not
	 * connected, the timer is also re-armed.
	 */
	private synchronized void sendRequestToServer() {
		String userId = AntiDistractionPreferences.getUserId(context);
		boolean isAnonymousRegisterOnServer = AntiDistractionPreferences
				.isAnonymousRegisteredSuccessfully(context);
		if (isAnonymousRegisterOnServer) {
			userId = "Anonymous"
					+ Util.getDeviceId(context);
		}
		if (CoreUtil.isEmpty(userId)) {
			reStart();
		} else {
			boolean allowRequest = true;
			if (!AntiDistractionPreferences.isSynchOn3G(context)) {
				// not allow on 3g
				ConnectivityManager conMan = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				android.net.NetworkInfo wifi = conMan
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				android.net.NetworkInfo m3g = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (wifi.getState() != NetworkInfo.State.CONNECTED) {
					allowRequest = false;
					reStart();
				}
			}
			if (allowRequest) {
                            Log.i(TAG, "Send request to server");
				// Set before the fetch so that the timer task skips while this batch is
				// outstanding; each branch below that does not send clears it again.
				isRequestInProgress = true;
				String events = fetchEvents();
				// With no events, the flag is cleared and the timer re-armed instead of sending an
				// empty request.
				if (lastIncidentsList.size() < 1) {
					reStart();
					isRequestInProgress = false;
                                        Log.i(TAG, "Events count is Zero so no need to send request");
				} else {

					Date requestDate = new Date();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(requestDate);
					calendar.set(2020, 1, 1);
					requestDate = calendar.getTime();
					// The batch is sent only when the network country code is "qa"; otherwise the
					// fetched incidents are deleted unsent and the timer is re-armed.
					if (isCurrentCountryQatar()) {
						ReportEventsRequestFormat rerf= new ReportEventsRequestFormat(requestDate, context, NetworkRequestFormat.RequestTag.ReportEvent, events);
						NetworkRequestImp nri = new NetworkRequestImp(
								rerf,
								ParserReportEvent.class.getName(), this);
						// The result arrives in communicationSuccessFul or
						// communicationFailedWithError, and the flag stays true until then.
						nri.execute();

					} else {
						dataBaseEventManager.removeEventsWithList(lastIncidentsList);
						isRequestInProgress = false;
						reStart();
					}
				}
			}
		}
	}

	/**
	 * Compares the ISO country code of the current mobile network; a missing or different code
	 * gives false.
	 */
	private boolean isCurrentCountryQatar() {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	String countryCode = tm.getNetworkCountryIso();
    	if ("qa".equals(countryCode)){
    		return true;
    	}
    	else{
    		return false;
    	}
	}
        

	/**
	 * Serializes one incident as ten "::"-separated fields ending in ";;": type, value, super flag
	 * as true/false, start and end timestamps, four coordinates and the snooze value. The value
	 * field takes the first of a nonzero integer, a positive double, a non-empty string, or else
	 * the boolean. Coordinates not above zero are written as NULL. Example: type 5, integer 0,
	 * double 12.5, isSuper 1, times 100 and 200, start 25.3/51.5, end 0/0 gives
	 * "5::12.5::true::100::200::25.3::51.5::NULL::NULL::" plus the snooze value and ";;".
	 */
	private String getIncidentServerAcceptableFormat(Incidents incident) {
		String serverFormatedString = "";
                //incidentType
                serverFormatedString += (incident.getIncidentType()+ seperatorDilameter);
		// value
		if (incident.getIntegerValue() != 0) {
			serverFormatedString += (incident.getIntegerValue() + seperatorDilameter);
		} else if (incident.getDoubleValue() > 0) {
			serverFormatedString += (incident.getDoubleValue() + seperatorDilameter);
		} else if (incident.getStringValue() != null && !incident.getStringValue().equals("")) {
			serverFormatedString += (incident.getStringValue() + seperatorDilameter);
		} else {
			serverFormatedString += (incident.isBooleanValue() + seperatorDilameter);
		}
		//isSuper or not
		serverFormatedString += ((incident.getIsSuper()==0?false:true)+ seperatorDilameter);
		//StartTimeStamp
		serverFormatedString += (incident.getStartTimeStamp()+seperatorDilameter);
		//end timeStamp
                serverFormatedString += (incident.getEndTimeStamp()+seperatorDilameter);
		//location latittude
		serverFormatedString += ((incident.getLocationLatitude()>0?incident.getLocationLatitude():nullDilameter)+seperatorDilameter);
                //location longitude
                serverFormatedString += ((incident.getLocationLongitude()>0?incident.getLocationLongitude():nullDilameter)+seperatorDilameter);
		//end till location latitude
		serverFormatedString += ((incident.getEndLocationLatitude()>0?incident.getEndLocationLatitude():nullDilameter)+seperatorDilameter);
		//end till location longitude
		serverFormatedString += ((incident.getEndLocationLongitude()>0?incident.getEndLocationLongitude():nullDilameter)+seperatorDilameter);
		//is snoozed
		serverFormatedString += (incident.getIsSnooze());
		//next event
		serverFormatedString += endDilameter;
		return serverFormatedString;
	}



	/**
	 * Clears the flag, then retries while fewer than three retries were made: counts 0, 1 and 2
	 * each trigger makeSynchRequest and are then incremented. At 3 the counter resets to 0 and the
	 * timer is re-armed instead.
	 */
	@Override
	public synchronized void communicationFailedWithError(
			ErrorInfo error, NetworkRequestFormat.RequestTag requestTag) {
		isRequestInProgress = false;
                Log.i(TAG, "communicationFailedWithError");
		if (requestRetryCounter < REQUEST_RETRY_LIMIT) {
			makeSynchRequest();
			requestRetryCounter++;
                        Log.i(TAG, "communicationFailedWithError with retry="+requestRetryCounter);
		} else {
			requestRetryCounter = 0;
                        Log.i(TAG, "communicationFailedWithError fail all retry");
			reStart();
		}

	}

	/**
	 * Clears the flag and the retry count. If ForceUpdateUtil handles the response as out of date,
	 * nothing else happens and the timer is not re-armed. Otherwise, error code 0 broadcasts the
	 * returned configuration and deletes the sent incidents. Any other code keeps them for the
	 * next cycle, and in both cases the timer is re-armed.
	 */
	@Override
	public synchronized void communicationSuccessFul(
			NetworkResponseResult result, NetworkRequestFormat.RequestTag requestTag) {
                Log.i(TAG, "communicationSuccessFul ");
		isRequestInProgress = false;
		requestRetryCounter = 0;
                if(!ForceUpdateUtil.handleOutDatedErrorCode(context, result.getResponseStatus().getErrorCode(),
                        result.getResponseStatus().getErrorMessage())){
                        if (result.getResponseStatus().getErrorCode() == 0) {
                                ReportEventResponse rer = (ReportEventResponse) result
                                                .getResponseEntity().getObj();
					broadCastBeaconConfigurations(rer);
					dataBaseEventManager.removeEventsWithList(lastIncidentsList);
                                        Log.i(TAG, "communicationSuccessFul with out error");
				}
				reStart();
                       }

	}
	/**
	 * Passes the response entity to receivers of the beacon-config action within this app; a null
	 * response sends nothing.
	 */
	private void broadCastBeaconConfigurations(ReportEventResponse rer) {
                Log.i(TAG, "broadCastBeaconConfigurations");
		if (rer!=null){
                            Log.i(TAG, "broadCastBeaconConfigurations continue");
                        Intent intent = new Intent("com.zendanex.antidistraction.beaconConfigChange");
                        intent.putExtra("com.zendanex.antidistraction.beaconUDID", rer);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

}
