package com.bribedor.qds.connection.facade;

import android.location.Location;

import com.bribedor.qds.connection.adapter.QDSConnectionAdapterBase;
import com.bribedor.qds.connection.adapter.QDSError;
import com.bribedor.qds.model.QDSModelBase;
import com.bribedor.qds.utils.QDSUtility;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/*
 * QDSConnectionFacade - Derived class implementing Base - with String, a
 * specific implementation.
 */
public class QDSConnectionFacade extends QDSConnectionFacadeBase<String> {

	/* Delimiter Constants */
	// '&' sign separates between the different commands
	protected static final String COMMANDS_SEPERATOR    = "&";
	// ':' separates between the command, the data and sometimes the timestamp
	protected static final String DEFAULT_MAIN_DELIM    = ":";
	// '+' sign separates between the different locations (data)
	protected static final String LOCATIONS_DELIM       = "+";
	// ',' separates between a setting key and its value
	protected static final String KEY_VALUE_DELIM       = ",";
	// 2 elements count type - Key and Value
	protected static final byte KEY_VALUE_PAIR_COUNT    = 2;

	/* Command Strings Constants */
	protected static final String COMMAND_OPEN_SESSION  = "$AREQ";
	protected static final String COMMAND_CLOSE_SESSION = "$QUIT";

	/**
	 * $AREP, $CSET and $SREQ are parsed from the server. $RLOC, $CREP and $SREP, like $AREQ and
	 * $QUIT, are only built for sending.
	 */
	protected static final String COMMAND_LOCATION          = "$RLOC";
	protected static final String COMMAND_SETTINGS_CONFIG   = "$CSET";
	protected static final String COMMAND_SETTINGS_GET      = "$SREQ";
	protected static final String COMMAND_OPEN_SESSION_REPLY = "$AREP";
	protected static final String COMMAND_SETTINGS_CONFIG_REPLY = "$CREP";
	protected static final String COMMAND_SETTINGS_GET_REPLY    = "$SREP";

	/**
	 * An open session reply has three tokens: command, "Y"/"N" response and timestamp. Any other
	 * count is ignored.
	 */
	protected static final byte TOKENS_COUNT_SESSION_REPLY_COMMAND = 3;

	// command is the first element of tokens
	protected static final byte INDEX_COMMAND                   = 0;
	// settings keys and values start from the second element of tokens
	protected static final byte INDEX_SETTINGS_START            = 1;
	// in the open session reply command, next element after command is the response
	protected static final byte INDEX_RESPONSE                  = 1;
	// in the open session reply command, third element after command is the timestamp
	protected static final byte INDEX_TIMESTAMP                 = 2;

	// in a key-value pair, first element is key
	protected static final byte INDEX_KEY = 0;
	// in a key-value pair, second element is value
	protected static final byte INDEX_VALUE = 1;

	/* Common Strings Constants */
	protected static final String RESPONSE_SUCCESS      = "Y";
	/**
	 * Sent in outgoing replies. Incoming open session replies are tested only against
	 * RESPONSE_SUCCESS.
	 */
	protected static final String RESPONSE_FAILURE      = "N";


	/* Error codes - for calling the listener with error code */
	protected static final byte ERROR_INCORRECT_COMMAND_FORMAT   = 1;
	/**
	 * These codes are sent back after "N" in reply commands, e.g. "$CREP:N:3&" for a bad value.
	 */
	protected static final byte ERROR_INCORRECT_PARAM_NAME   = 2;
	protected static final byte ERROR_INCORRECT_PARAM_VALUE   = 3;

	/*
	 * ConnectionClosed - called when adapter closes connection. Updates the
	 * model and the listener that session is closed
	 */
	@Override
	public void connectionClosed() {
		// Runs on an adapter-initiated close, so the session flag is cleared and event 600 carries
		// the adapter's server error.
		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.CRITICAL,
				"QDSConnectionFacade.connectionClosed called"
				);
		// update the model that session is closed, because failure occurred.
		// and connect was not closed by user
		setSessionInitialized(false);
		// notify listener (our client) that the server disconnected
		callListenerEventReceived(
				EVENT_SESSION_NOT_INITIALIZED,
				null, adapter.getServerError(), null, null, null);
	}

	/*
	 * QDSConnectionFacade - Default Constructor
	 */
	protected QDSConnectionFacade(QDSModelBase model) {

		super(model);

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.LOW,
				"QDSConnectionFacade.Constructor(QDSModelBase model) called"
				);
	} // QDSConnectionFacade - Constructor

	public QDSConnectionFacade(QDSModelBase model, 
			QDSConnectionAdapterBase<String> adapter) {
		super(model, adapter);
		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.LOW,
				"QDSConnectionFacade.Constructor(QDSModelBase model, QDSConnectionAdapterBase<String> adapter) called"
				);
	}

	/**
	 * Keys are checked before values, so an unknown key reports code 2 even when values are also
	 * bad. Settings are saved and event 500 is sent only when both checks pass.
	 */
	@Override
	protected QDSError checkAndSaveSettingsParams(
			Map<String, String> settings, Object[] otherParams) {

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.checkAndSaveSettingsParams called with settings = " + settings + ", otherParams = " + otherParams
				);

		// declare the result to be returned to the adapter
		QDSError result = new QDSError();

		// if the model is not allowing the settings (keys)
		if(!model.isSettingKeysListAllowed(settings.keySet())) {
			// if not allowed, set the error code and return the result
			result.setCode(ERROR_INCORRECT_PARAM_NAME);
		}
		// else - if the settings (keys) are allowed and the model allows the settings list values
		else if(model.isSettingsDictionaryValuesCorrect(settings)) {
			// Code 0 means success. The reply builders below send "Y" only for code 0 or a null
			// error.
			result.setCode(0);
			// save the new settings to settings container
			model.saveSettings(settings);
			// notify the listener of the settings change
			callListenerEventReceived(EVENT_SETTINGS_UPDATED,
					null, null, null, null, null);

		}
		// else (some of the values are incorrect)
		else {
			result.setCode(ERROR_INCORRECT_PARAM_VALUE);
		}

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.checkAndSaveSettingsParams result = " + result
				);

		// return the result
		return result;
	} // checkAndSaveSettingsParams

	@Override
	protected QDSError checkSettingsRequestParams(List<String> settingKeys,
			Object[] otherParams) {

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.checkSettingsRequestParams called with settingKeys = " + settingKeys + ", otherParams = " + otherParams
				);

		// The same key check as for saving settings, applied to a list of keys.
		QDSError result = new QDSError(model.isSettingKeysListAllowed(settingKeys) ? 
				0 : ERROR_INCORRECT_PARAM_NAME);

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.checkSettingsRequestParams result = " + result
				);

		return result;
	} // checkSettingsRequestParams

	@Override
	protected Map<String, String> getSettingsFromKeys(List<String> settingKeys,
			Object[] otherParams) {

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getSettingsFromKeys called with settingKeys = " + settingKeys + ", otherParams = " + otherParams
				);

		Map<String, String> result = model.getSettingsFromKeys(settingKeys);

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getSettingsFromKeys result = " + result
				);

		return result;
	}

	/**
	 * Parses one received command string into a command object. The string must end with exactly
	 * one '&', because its last character is dropped whatever it is. Blank input, an unknown
	 * command name, or an open session reply without exactly three tokens all yield null. A
	 * settings command that fails validation also yields null, after the listener gets event 102.
	 */
	@Override
	protected QDSCommand getCommandFromReceivedRawType(String dataPackage) {

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getCommandFromReceivedRawType called with dataPackage = " + dataPackage
				);

		// set the result to null
		QDSCommand result = null;

		// if the received command string is not null and not empty
		if (dataPackage != null && dataPackage.trim().length() != 0) {

			// remove the last char from the command, since it's the ampersand ('&')
			dataPackage = dataPackage.substring(0, dataPackage.length() - 1);

			// create tokens from the command string (by delims of ':')
			String[] tokens = dataPackage.split(DEFAULT_MAIN_DELIM);

			// if the tokens array is not null and the length is bigger than 0
			if (tokens != null && tokens.length > 0) {

				// first token is command name
				String commandName = tokens[INDEX_COMMAND];
				// String.split always returns at least one element for non-empty input, so
				// tokens[INDEX_COMMAND] exists here. Split also drops trailing empty tokens, so
				// "$CSET:" parses with no settings at all.
				QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.HIGH, "commandName = "+commandName);

				// if command is open session reply command command
				if (commandName.equals(COMMAND_OPEN_SESSION_REPLY) 
						&& tokens.length == TOKENS_COUNT_SESSION_REPLY_COMMAND) {
					// On a failure reply, the listener is notified inside
					// getErrorFromOpenSessionReplyTokens before this command object is built.
					result = new QDSOpenSessionReplyCommand(getErrorFromOpenSessionReplyTokens(tokens));
				}
				// if command is settings config command
				else if (commandName.equals(COMMAND_SETTINGS_CONFIG)) {
					try {
						// IllegalArgumentException from the model check is turned into listener
						// event 102. The method then returns null, so nothing is applied.
						result = new QDSSettingsConfigCommand(getSettingsFromSettingsConfigTokens(tokens));
					} catch (IllegalArgumentException e) {
						// notify the listener of the incorrect command
						callListenerEventReceived(
								EVENT_COMMAND_RECEIVING_ERROR,
								e.getMessage(),
								new QDSError(
										ERROR_INCORRECT_COMMAND_FORMAT
								),
								COMMAND_SETTINGS_CONFIG,
								null, null);
					}
				} // if (commandName.equals(COMMAND_SETTINGS_CONFIG))
				// else if command is settings get request command
				else if (commandName.equals(COMMAND_SETTINGS_GET)) {
					try {
						result = new QDSSettingsGetCommand(getSettingKeysFromSettingsGetTokens(tokens));
					} catch (IllegalArgumentException e) {
						// notify the listener of the incorrect command
						callListenerEventReceived(
								EVENT_COMMAND_RECEIVING_ERROR,
								e.getMessage(),
								new QDSError(
										ERROR_INCORRECT_COMMAND_FORMAT
								),
								COMMAND_SETTINGS_GET,
								null, null);
					}
				} // else if (commandName.equals(COMMAND_SETTINGS_GET))
			} // if (tokens != null && tokens.length > 0)

			QDSUtility.writeDebugLog(
					QDSUtility.QDSLogPriority.MEDIUM,
					"QDSConnectionFacade.getCommandFromReceivedRawType result = " + result
					);

		} // if (dataPackage != null && dataPackage.trim().length() != 0)

		// return the result to caller
		return result;
	} // getCommandFromReceivedRawType

	private QDSError getErrorFromOpenSessionReplyTokens(String[] tokens) {

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getErrorFromOpenSessionReplyTokens called with tokens = " + tokens
				);

		// declare new response error object to be returned
		QDSError result = new QDSError();

		// set the adapter error code (int), according to the response error code
		result.setCode(RESPONSE_SUCCESS.equals(tokens[INDEX_RESPONSE]) ? 0 : 1);

		// try to set the timestamp of the error
		try {
			// If the timestamp cannot be parsed, the error keeps its code and has no timestamp.
			// The failure is only logged.
			result.setTimestamp(QDSUtility.getTimeFromTimestamp(tokens[INDEX_TIMESTAMP]));
		} catch (ParseException e) {
			QDSUtility.writeDebugLog(
					QDSUtility.QDSLogPriority.HIGH,
					"QDSConnectionFacade.getErrorFromOpenSessionReplyTokens - exception thrown of = " + e.getMessage()
					);
		}

		// Any response other than exactly "Y" is treated as failure (code 1) and reported as
		// "Cannot Open Session".
		if((result != null) && (result.getCode() != 0)) {
			callListenerEventReceived(EVENT_COMMAND_RECEIVING_ERROR,
					"Cannot Open Session",
					result,
					COMMAND_OPEN_SESSION_REPLY,
					null, null);
		}

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getErrorFromOpenSessionReplyTokens result = " + result
				);

		return result;
	} // getErrorFromOpenSessionReplyTokens

	/**
	 * Builds a settings map from tokens after the command, e.g. "$CSET:a,1:b,2" gives {a=1, b=2}.
	 * Tokens that do not split into exactly two parts, such as "a" or "a,1,2", are skipped
	 * silently. On a repeated key the last value wins. Throws if the model rejects the resulting
	 * map.
	 */
	private Map<String, String> getSettingsFromSettingsConfigTokens(String[] tokens) throws IllegalArgumentException {

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getSettingsFromSettingsConfigTokens called with tokens = " + tokens
				);

		// create the dictionary to be returned
		HashMap<String, String> result = new HashMap<String, String>(
				tokens.length - INDEX_SETTINGS_START);

		// for every setting key and value pair in the command
		for(int i = INDEX_SETTINGS_START ; i < tokens.length ; ++i) {

			// set the currentToken to the current token (setting name + value)
			String currentToken = tokens[i];

			// create tokens of the param name + value (split by delim of ',')
			String[] currentTokens = currentToken.split(KEY_VALUE_DELIM);

			// if currentTokens holds two keys and values (setting key and its value)
			if(currentTokens.length == KEY_VALUE_PAIR_COUNT) {
				// add the setting's key and value to the dictionary
				result.put(currentTokens[INDEX_KEY], currentTokens[INDEX_VALUE]);
			} // if(currentTokens.length == KEY_VALUE_PAIR_COUNT)
		} // for i = INDEX_SETTINGS_START to i < tokens.length


		// if the model does not allow the dictionary
		if(!model.isSettingsDictionaryAllowed(result)) {
			// throw an illegalArgumentException to be caught outside and return the error to the listener
			throw new IllegalArgumentException("Invalid settings received");
		}

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getSettingsFromSettingsConfigTokens result = " + result
				);

		return result;
	} // getSettingsFromSettingsConfigTokens

	/**
	 * Every token after the command becomes a key, kept in order and with duplicates. An empty
	 * token from "::" is included as an empty key.
	 */
	private List<String> getSettingKeysFromSettingsGetTokens(String[] tokens)
			throws IllegalArgumentException {

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getSettingKeysFromSettingsGetTokens called with tokens = " + tokens
				);

		// create a new keys list to be returned
		Vector<String> result = new Vector<String>(tokens.length - INDEX_SETTINGS_START);

		for(int i = INDEX_SETTINGS_START ; i < tokens.length ; ++i) {
			// set the currentToken to the current token (setting name)
			String currentToken = tokens[i];
			result.add(currentToken);
		}

		// if the model does not allow the requested settings
		if(!model.isSettingKeysListAllowed(result)) {
			// throw an illegalArgumentException to be caught outside and 
			// return the error to the listener
			throw new IllegalArgumentException("Invalid setting requested");
		}

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getSettingKeysFromSettingsGetTokens result = " + result
				);

		return result;
	} // getSettingKeysFromSettingsGetTokens

	/**
	 * Device id and version are inserted as they are, e.g. "D1" and "2" give "$AREQ:D1:2&". A ':'
	 * or '&' inside them would shift token boundaries.
	 */
	@Override
	protected String getOpenSessionCommandRawData(String deviceID,
			String version, Object[] otherParams) {

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getOpenSessionCommandRawData called with deviceID = " + deviceID + ", version = " + version + ", otherParams = " + otherParams
				);

		// Create the command with the passed params. command + device id + version

		String result = COMMAND_OPEN_SESSION + DEFAULT_MAIN_DELIM + 
				deviceID + DEFAULT_MAIN_DELIM + version + COMMANDS_SEPERATOR;

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getOpenSessionCommandRawData result = " + result
				);

		return result;
	} // getOpenSessionCommandRawData

	@Override
	protected String getCloseSessionCommandRawData(Object[] otherParams) {

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getCloseSessionCommandRawData called with otherParams = " + otherParams
				);

		// Always exactly "$QUIT&", with no data.
		String result = COMMAND_CLOSE_SESSION + COMMANDS_SEPERATOR;

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getCloseSessionCommandRawData result = " + result
				);

		return result;
	} // getCloseSessionCommandRawData

	/*
	 * getSingleLocationRawType - generate the raw string of a single location.
	 * Not an override - the base class does not declare this method.
	 */
	protected String getSingleLocationRawType(Location location) {

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getSingleLocationRawType called with location = " + QDSUtility.getLocationToString(location)
				);

		// Field order is timestamp, longitude, latitude, accuracy, altitude, a fixed vertical
		// accuracy of 1.0, bearing, and speed converted by getSpeedInKPH. Fields use ':' like the
		// command itself, so whole locations are separated by '+'.
		String result = QDSUtility.getTimestampFromTime(location.getTime()) + DEFAULT_MAIN_DELIM +
				location.getLongitude() + DEFAULT_MAIN_DELIM +
				location.getLatitude() + DEFAULT_MAIN_DELIM +
				location.getAccuracy() + DEFAULT_MAIN_DELIM +
				location.getAltitude() + DEFAULT_MAIN_DELIM +
				// default vertical accuracy
				1.0 + DEFAULT_MAIN_DELIM +
				location.getBearing() + DEFAULT_MAIN_DELIM + 
				QDSUtility.getSpeedInKPH(location.getSpeed());

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getSingleLocationRawType result = " + result
				);

		return result;
	} // getSingleLocationRawType

	@Override
	protected String getLocationCommandRawData(List<Location> locations,
			Object[] otherParams) {

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getLocationCommandRawData called with locations = " + QDSUtility.getLocationsToString(locations) + ", otherParams = " + otherParams
				);

		// Locations are joined with '+' and no leading delimiter, e.g. "$RLOC:<loc1>+<loc2>&". An
		// empty list gives "$RLOC:&".
		String result = COMMAND_LOCATION + DEFAULT_MAIN_DELIM;

		// add the locations to the return value

		boolean firstLocation = true;

		// for every location in the params
		for(Location location : locations) {

			// if the location is not the first one
			if(!firstLocation) {
				// add the location delimiter
				result += LOCATIONS_DELIM;
			}
			// else - if the location is the first one
			else {
				// set first location to false - so all next locations will have delimiter
				// before them
				firstLocation = false;
			}
			// create a string from the location and add to result
			result += getSingleLocationRawType(location);

		} // for(Location location : locations)

		// add the commands separator to result
		result += COMMANDS_SEPERATOR;

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getLocationCommandRawData result = " + result
				);

		return result;
	} // getLocationCommandRawData

	@Override
	protected String getSettingsConfigReplyCommandRawData(QDSError error,
			Object[] otherParams) {

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getSettingsConfigReplyCommandRawData called with error = " + error + ", otherParams = " + otherParams
				);

		String result = COMMAND_SETTINGS_CONFIG_REPLY + DEFAULT_MAIN_DELIM;

		// If result of Config is error or failure
		if (error != null && error.getCode() != 0) {
			// A null error counts as success. Failure looks like "$CREP:N:2&", success like
			// "$CREP:Y&".
			result += RESPONSE_FAILURE + DEFAULT_MAIN_DELIM + error.getCode();
		}
		else {
			result += RESPONSE_SUCCESS;
		}

		result += COMMANDS_SEPERATOR;

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getSettingsConfigReplyCommandRawData result = " + result
				);

		return result;
	} // getSettingsConfigReplyCommandRawData

	@Override
	protected String getSettingsGetReplyCommandRawData(QDSError error,
			Map<String, String> settings, Object[] otherParams) {

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getSettingsGetReplyCommandRawData called with error = " + error + ", settings = " + settings + ", otherParams = " + otherParams
				);

		String result = COMMAND_SETTINGS_GET_REPLY + DEFAULT_MAIN_DELIM;

		// On failure the settings map is ignored, giving e.g. "$SREP:N:2&".
		if (error != null && error.getCode() != 0) {
			result += RESPONSE_FAILURE + DEFAULT_MAIN_DELIM + error.getCode();
		}
		else {
			// On success the map must be non-null. Pairs appear in keySet iteration order, e.g.
			// "$SREP:Y:a,1:b,2&". An empty map gives "$SREP:Y:&", and a null value is written as
			// "null".
			result += RESPONSE_SUCCESS + DEFAULT_MAIN_DELIM;

			boolean firstSetting = true;

			for (String settingKey : settings.keySet()) {
				// if not first element
				if (!firstSetting) {
					// add the params delimiter to result
					result += DEFAULT_MAIN_DELIM;
				}
				// else - if first element
				else {
					// settings separator will be added starting from the 
					// second setting - the first one does not need a prefix
					// set the flag to false
					firstSetting = false;
				}

				// add the settingKey, key-value delimiter and value to result
				result += settingKey + KEY_VALUE_DELIM +
						settings.get(settingKey);

			}
		}

		result += COMMANDS_SEPERATOR;

		QDSUtility.writeDebugLog(
				QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacade.getSettingsGetReplyCommandRawData result = " + result
				);

		return result;
	} // getSettingsGetReplyCommandRawData
} // class QDSConnectionFacade
