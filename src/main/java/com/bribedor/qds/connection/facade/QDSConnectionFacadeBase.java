package com.bribedor.qds.connection.facade;

import android.location.Location;

import com.bribedor.qds.connection.adapter.QDSConnectionAdapterBase;
import com.bribedor.qds.connection.adapter.QDSConnectionAdapterListener;
import com.bribedor.qds.connection.adapter.QDSError;
import com.bribedor.qds.model.QDSModelBase;
import com.bribedor.qds.utils.QDSUtility;

import java.util.List;
import java.util.Map;

/**
 * 
 * Implementation of the Adapter Facade pattern.
 * 
 * This implementation provides high level interface for usage of the Adapter.
 * 
 * 
 */
public abstract class QDSConnectionFacadeBase<CommandType> implements QDSConnectionAdapterListener<CommandType> {

	protected QDSConnectionAdapterBase<CommandType> adapter = null;
	protected QDSModelBase model = null;
	/**
	 * This flag matters only when the adapter is session oriented. It starts false, so a
	 * session-oriented adapter accepts only the open session command at first.
	 */
	protected boolean sessionInitialized = false;
	protected QDSConnetionFacadeListener listener;

	// event codes
	public static final int EVENT_OPEN_SESSION_REPLY = 100;
	/**
	 * Raised by sendRawCommand when sending returns a non-zero error code, including the bandwidth
	 * limit case.
	 */
	public static final int EVENT_COMMAND_SENDING_ERROR = 101;
	/**
	 * Raised by receivedOtherCommand for raw packages that could not be recognized.
	 */
	public static final int EVENT_COMMAND_RECEIVING_ERROR = 102;
	public static final int EVENT_SETTINGS_UPDATED = 500;
	/**
	 * Raised by sendRawCommand when a command other than open session is attempted without an open
	 * session.
	 */
	public static final int EVENT_SESSION_NOT_INITIALIZED = 600;

	/**
	 * Constructor for the facade
	 * 
	 * @param model
	 */
	protected QDSConnectionFacadeBase(QDSModelBase model) {
		// This constructor leaves the adapter null. The subclass must set it before any session or
		// send method is used.
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSConnectionFacadeBase.Constructor(QDSModelBase model) called");
		this.model = model;
	}

	/**
	 * Constructor for the facade
	 * 
	 * @param model
	 * @param adapter
	 */
	public QDSConnectionFacadeBase(QDSModelBase model, QDSConnectionAdapterBase<CommandType> adapter) {
		this(model);
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSConnectionFacadeBase.Constructor(QDSModelBase model, QDSConnectionAdapterBase<CommandType> adapter) called");
		this.adapter = adapter;
		// A null adapter is accepted here. Registering the facade as the adapter's listener routes
		// commandReceived and bytesConsumed back to this instance.
		if (adapter != null) {
			adapter.setListener(this);
		}
	}

	// Methods to be overridden

	/**
	 * Gets the command raw data from the data package, which represents open session command
	 * 
	 * @param deviceID
	 * @param pkgVersion
	 * @param otherParams
	 * @return
	 */
	protected abstract CommandType getOpenSessionCommandRawData(String deviceID, String pkgVersion, Object[] otherParams);

	/**
	 * Gets the command raw data from the data package, which represents close session command
	 * 
	 * @param otherParams
	 * @return
	 */
	protected abstract CommandType getCloseSessionCommandRawData(Object[] otherParams);

	/**
	 * Gets the command raw data from the data package, which represents transmission of location command
	 * 
	 * @param locations
	 * @param otherParams
	 * @return
	 */
	protected abstract CommandType getLocationCommandRawData(List<Location> locations, Object[] otherParams);

	/**
	 * Gets the command raw data from the data package, which represents reply command for settings config command
	 * 
	 * @param error
	 * @param otherParams
	 * @return
	 */
	protected abstract CommandType getSettingsConfigReplyCommandRawData(QDSError error, Object[] otherParams);

	/**
	 * Gets the command raw data from the data package, which represents reply command for settings get command
	 * 
	 * @param error
	 * @param settings
	 * @param otherParams
	 * @return
	 */
	protected abstract CommandType getSettingsGetReplyCommandRawData(QDSError error, Map<String, String> settings, Object[] otherParams);

	/**
	 * Gets command from data package received from the connected platform
	 * 
	 * @param dataPackage
	 * @return
	 */
	protected abstract QDSCommand getCommandFromReceivedRawType(CommandType dataPackage);

	/**
	 * Gets settings from the supplied key collection
	 * 
	 * @param settingKeys
	 * @param otherParams
	 * @return
	 */
	protected abstract Map<String, String> getSettingsFromKeys(List<String> settingKeys, Object[] otherParams);

	/**
	 * Checks the parameters supplied for settings config request, saves and processes them if necessary
	 * and also determines whether the settings are successfully applied or not
	 * 
	 * @param settings
	 * @param otherParams
	 * @return
	 */
	protected abstract QDSError checkAndSaveSettingsParams(Map<String, String> settings, Object[] otherParams);

	/**
	 * Checks the parameters supplied for get settings request and processes them if necessary
	 * and also determines whether the settings are successfully got or not
	 * 
	 * @param settingKeys
	 * @param otherParams
	 * @return
	 */
	protected abstract QDSError checkSettingsRequestParams(List<String> settingKeys, Object[] otherParams);

	/**
	 * Gets other params needed to be attached to settings config reply
	 * 
	 * @param settings
	 * @param otherParams
	 * @return
	 */
	public Object[] getSettingsConfigReplyOtherParams(Map<String, String> settings, Object[] otherParams) {
		// By default no extra params are attached to the settings config reply. Override this to
		// add them.
		return null;
	}

	/**
	 * Gets other params needed to be attached to settings get reply
	 * 
	 * @param settingKeys
	 * @param otherParams
	 * @return
	 */
	public Object[] getSettingsGetReplyOtherParams(List<String> settingKeys, Object[] otherParams) {
		// By default no extra params are attached to the settings get reply. Override this to add
		// them.
		return null;
	}

	/**
	 * Method that is called when open session command reply is received. Calls the appropriate listener methods for this
	 * scenario. Passes the parameters supplied by it.
	 * 
	 * @param error
	 * @param otherParams
	 */
	public void receivedOpenSessionReplyCommand(QDSError error, Object[] otherParams) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.receivedOpenSessionReplyCommand called with error = " + error + ", otherParams = "
				+ otherParams);
		// This event carries only the error and the other params. The command and locations
		// arguments are null.
		callListenerEventReceived(EVENT_OPEN_SESSION_REPLY, null, error, null, null, otherParams);
	}

	/**
	 * Method, which calls eventReceived method of the listener if there is one attached
	 * 
	 * @param eventCode
	 * @param errorDescription
	 * @param error
	 * @param command
	 * @param locations
	 * @param otherParams
	 */
	protected void callListenerEventReceived(int eventCode, String errorDescription, QDSError error, Object command, Object[] locations, Object[] otherParams) {
		// Events are dropped without notice until setListener has been called.
		if (listener != null) {
			listener.eventReceived(eventCode, errorDescription, error, command, locations, otherParams);
		}
	}

	/**
	 * Method that is called when settings config command is received. The settings are checked and saved and reply is sent afterwards.
	 * 
	 * @param settings
	 * @param otherParams
	 */
	public void receivedSettingsConfigCommand(Map<String, String> settings, Object[] otherParams) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.receivedSettingsConfigCommand called with settings = " + settings + ", otherParams = "
				+ otherParams);
		QDSError error = checkAndSaveSettingsParams(settings, otherParams);
		// The settings are checked and saved before the reply is built. The reply is sent even
		// when the check fails, and it carries that error. Like every reply, it is rejected when
		// no session is open.
		sendSettingsConfigReply(error, getSettingsConfigReplyOtherParams(settings, otherParams));
	}

	/**
	 * Method that is called when settings get command is received. The requested settings are collected and reply is sent afterwards.
	 * 
	 * @param settingKeys
	 * @param otherParams
	 */
	public void receivedSettingsGetCommand(List<String> settingKeys, Object[] otherParams) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.receivedSettingsGetCommand called with settingKeys = " + settingKeys + ", otherParams = "
				+ otherParams);
		QDSError error = checkSettingsRequestParams(settingKeys, otherParams);
		// The values are collected even when the check above returned an error. Both the error and
		// the values go into the same reply.
		Map<String, String> replySettings = getSettingsFromKeys(settingKeys, otherParams);
		sendSettingsGetReply(error, replySettings, getSettingsGetReplyOtherParams(settingKeys, otherParams));
	}

	/**
	 * This method gets the command received from specified adapter's event. It directs the methods to be called depending on the type of command or it sends an error if the command is not
	 * recognized.
	 */
	@Override
	public void commandReceived(CommandType dataPackage, QDSConnectionAdapterBase<CommandType> adapter) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.HIGH, "QDSConnectionFacadeBase.commandReceived called with command = " + dataPackage + ", adapter = " + adapter);

		// A null result, or any type not handled below, falls through to the unrecognized branch.
		QDSCommand command = getCommandFromReceivedRawType(dataPackage);
		if (command instanceof QDSOpenSessionReplyCommand) {
			QDSOpenSessionReplyCommand openSessionReplyCommand = (QDSOpenSessionReplyCommand) command;
			receivedOpenSessionReplyCommand(openSessionReplyCommand.getError(), openSessionReplyCommand.getOtherParams());
		} else if (command instanceof QDSSettingsConfigCommand) {
			QDSSettingsConfigCommand settingsConfigCommand = (QDSSettingsConfigCommand) command;
			receivedSettingsConfigCommand(settingsConfigCommand.getSettings(), settingsConfigCommand.getOtherParams());
		} else if (command instanceof QDSSettingsGetCommand) {
			QDSSettingsGetCommand settingsGetCommand = (QDSSettingsGetCommand) command;
			receivedSettingsGetCommand(settingsGetCommand.getSettingKeys(), settingsGetCommand.getOtherParams());
		} else {
			// unrecognized command. Notifies the listener with the error
			if (dataPackage != null) {
				receivedOtherCommand(dataPackage);
			}
		}
	}

	/**
	 * Method, which is called when the adapter receives a command raw data that is not recognized
	 * 
	 * @param dataPackage
	 */
	public void receivedOtherCommand(CommandType dataPackage) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.HIGH, "QDSConnectionFacadeBase.receivedOtherCommand called with command = " + dataPackage);

		// The raw package is passed as the command argument so the listener can see what failed to
		// parse.
		QDSError error = new QDSError(30);
		callListenerEventReceived(EVENT_COMMAND_RECEIVING_ERROR, "Unrecognized command", error, dataPackage, null, null);
	}

	/**
	 * Sends the prepared raw data of the specified command.
	 * 
	 * @param commandRawData
	 * @param isOpenSessionCommand
	 * @return
	 */
	protected QDSError sendRawCommand(CommandType commandRawData, boolean isOpenSessionCommand) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.CRITICAL, "QDSConnectionFacadeBase.sendRawCommand called with command = " + commandRawData);

		QDSError error = null;
		// The open session command skips the session check so that it can create the session.
		// Every other command needs an open session, or an adapter that is not session oriented.
		if (isOpenSessionCommand || isSessionInitialized()) {
			// The bandwidth limit is checked before the adapter is called. When the limit is
			// reached, nothing is sent, error code 10 is returned, and the listener gets a sending
			// error.
			if (model.isDailyBandwidthLimitReached()) {
				// exit from method if limit is reached and is not updated for new day
				error = new QDSError(10);
			} else {
				// Sends the command and saves the error
				error = adapter.executeCommand(commandRawData);
			}
			// A null error and an error with code 0 both count as success, and the listener is not
			// notified of either.
			if (error != null && error.getCode() != 0) {
				// in case there is an error, notifies the listeners
				callListenerEventReceived(EVENT_COMMAND_SENDING_ERROR, "", error, commandRawData, null, null);
			}
			QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.HIGH, "QDSConnectionFacadeBase.sendRawCommand result = " + error);
		} else {
			// When no session is open, the command is never passed to the adapter. The caller has
			// still built the raw data before this method was called.
			QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.CRITICAL, "QDSConnectionFacadeBase.sendRawCommand - session is not open");

			// Sending other command when session is not open
			callListenerEventReceived(EVENT_SESSION_NOT_INITIALIZED, null, adapter.getServerError(), null, null, null);
			// Code 20 goes back to the caller, while the listener gets the adapter's server error
			// with EVENT_SESSION_NOT_INITIALIZED.
			error = new QDSError(20);
		}

		return error;
	}

	/**
	 * This method triggers the sending of open session command raw data and sets the resulting error and information.
	 * 
	 * @param deviceID
	 * @param pkgVersion
	 * @param otherParams
	 * @return
	 */
	public QDSError sendOpenSessionCommand(String deviceID, String pkgVersion, Object[] otherParams) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.sendOpenSessionCommand called with deviceID = " + deviceID + ", version = " + pkgVersion
				+ ", otherParams = " + otherParams);

		QDSError error = sendRawCommand(getOpenSessionCommandRawData(deviceID, pkgVersion, otherParams), true);
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.sendOpenSessionCommand result = " + error);

		return error;
	}

	/**
	 * This method triggers the sending of close session command raw data and sets the resulting error and information.
	 * 
	 * @param otherParams
	 * @return
	 */
	public QDSError sendCloseSessionCommand(Object[] otherParams) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.sendCloseSessionCommand called with otherParams = " + otherParams);

		QDSError error = sendRawCommand(getCloseSessionCommandRawData(otherParams), false);
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.sendCloseSessionCommand result = " + error);

		return error;
	}

	/**
	 * Calls send data command method and sets the resulting error and information.
	 * 
	 * @param locations
	 * @param otherParams
	 * @return
	 */
	public synchronized QDSError sendLocationCommand(List<Location> locations, Object[] otherParams) {
		// Only location sending holds the facade's monitor. The other send methods can run at the
		// same time as it.
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM,
				"QDSConnectionFacadeBase.sendLocationCommand called with locations = " + QDSUtility.getLocationsToString(locations) + ", otherParams = " + otherParams);

		QDSError error = sendRawCommand(getLocationCommandRawData(locations, otherParams), false);
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.sendLocationCommand result = " + error);

		return error;
	}

	/**
	 * Calls the method for sending reply for the settings config command and sets the resulting error and information.
	 * 
	 * @param replyError
	 * @param otherParams
	 * @return
	 */
	public QDSError sendSettingsConfigReply(QDSError replyError, Object[] otherParams) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.sendSettingsConfigReply called with error = " + replyError + ", otherParams = " + otherParams);

		QDSError error = sendRawCommand(getSettingsConfigReplyCommandRawData(replyError, otherParams), false);
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.sendSettingsConfigReply result = " + error);

		return error;
	}

	/**
	 * Calls the method for sending reply for the settings get command and sets the resulting error and information.
	 * 
	 * @param replyError
	 * @param settings
	 * @param otherParams
	 * @return
	 */
	public QDSError sendSettingsGetReply(QDSError replyError, Map<String, String> settings, Object[] otherParams) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.sendSettingsGetReply called with error = " + replyError + ", settings = " + settings
				+ ", otherParams = " + otherParams);

		QDSError error = sendRawCommand(getSettingsGetReplyCommandRawData(replyError, settings, otherParams), false);
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.sendSettingsGetReply result = " + error);

		return error;
	}

	/**
	 * The method that sets the listener instance.
	 * 
	 * @param listener
	 */
	public void setListener(QDSConnetionFacadeListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds the consumed bytes to the bandwidth accounting of the model.
	 * 
	 * @param bytes
	 * @param sending
	 */
	@Override
	public void bytesConsumed(int bytes, boolean sending) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSConnectionFacadeBase.bytesConsumed called with bytesCount = " + bytes + ", uplink = " + sending);

		// The sending flag selects uplink or downlink accounting, as the log text shows.
		model.addBytesToConsumedBandwidth(bytes, sending);
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.CRITICAL, "QDSConnectionFacadeBase.bytesConsumed - bandwidth Summary = " + model.getBandwidthSummaryMessage());
	}

	/**
	 * Returns whether the session is initialized. Always true if the adapter is not session oriented.
	 * 
	 * @return
	 */
	public boolean isSessionInitialized() {
		// The adapter must be set before any command is sent. For adapters that are not session
		// oriented, the sessionInitialized flag is ignored and this always returns true.
		if (!adapter.isSessionOriented()) {
			return true;
		}
		return sessionInitialized;
	}

	/**
	 * Sets flag that indicates session opening
	 * 
	 * @param sessionInitialized
	 */
	public void setSessionInitialized(boolean sessionInitialized) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.setSessionInitialized called with sessionInitialized = " + sessionInitialized);
		this.sessionInitialized = sessionInitialized;
	}

	/**
	 * Opens the session by sending the open session command.
	 * 
	 * @param deviceID
	 * @param version
	 * @param otherParams
	 * @return
	 */
	public QDSError openSession(String deviceID, String version, Object[] otherParams) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.openSession called with deviceID = " + deviceID + ", version = " + version
				+ ", otherParams = " + otherParams);

		// This does not set sessionInitialized. This class changes the flag only through
		// setSessionInitialized, so something must call setSessionInitialized(true) before other
		// commands can be sent to a session-oriented adapter.
		return sendOpenSessionCommand(deviceID, version, otherParams);
	}

	/**
	 * Closes the session and also closes the underlying adapter's connection.
	 * 
	 * @param otherParams
	 */
	public void closeSession(Object[] otherParams) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionFacadeBase.closeSession called with otherParams = " + otherParams);

		sendCloseSessionCommand(otherParams);

		// The flag is cleared only after the close command has been sent. Clearing it first would
		// make sendRawCommand reject the close command for session-oriented adapters. The flag is
		// cleared and the adapter disconnected even if sending the close command failed.
		setSessionInitialized(false);
		adapter.disconnect();
	}
}
