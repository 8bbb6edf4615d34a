/*
 * Defines the shared connect, execute and disconnect cycle that concrete adapters complete by
 * implementing connectSession, disconnectSession, executeCommandLogic, isSessionOriented and
 * getServerError. executeCommand is the entry point: it opens a connection when needed, runs the
 * subclass logic only while the connected flag is set, and for non-session adapters closes the
 * connection again after each command. The connected flag is the state shared between these steps
 * and is changed only through setConnected. Subclasses report incoming commands through
 * commandReceived, which forwards them, together with this adapter, to the single optional
 * listener.
 */
package com.bribedor.qds.connection.adapter;

import com.bribedor.qds.utils.QDSUtility;

/**
 * This class is the abstract base class for all adapter classes, which are used to communicate
 * with the server using different connection types.
 * 
 *
 */
public abstract class QDSConnectionAdapterBase<CommandType> {
	
	
	/**
	 * Should only be used from {@link #setConnected(boolean)}.
	 * Try to access the connection state via {@link #isConnected()} and {@link #setConnected(boolean)}.
	 */
	protected boolean connected = false;
	
	/**
	 * A listener which handles the reception of a command. Can be set using {@link #setListener(QDSConnectionAdapterListener)}.
	 */
	protected QDSConnectionAdapterListener<CommandType> listener = null;

	/**
	 * Calls the listener method for received commands of the listener.
	 * The listener may not be set. In this case nothing will happen.
	 * 
	 * @param command The command which has been received.
	 */
	protected void commandReceived(CommandType command){
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionAdapterBase.commandReceived of "+command);
		if(listener != null){
			listener.commandReceived(command, this);
		}
	}

	/**
	 * Disconnects the adapter. This method will call {@link #disconnectSession()} 
	 * and {@link #setConnected(boolean)} with FALSE as parameter.
	 * Should be called at the end of a communication session.
	 */
	public void disconnect(){
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionAdapterBase.disconnect called");
		// The subclass session is closed first, and the flag is cleared only once
		// disconnectSession returns normally.
		disconnectSession();
		setConnected(false);
	}
	
	/**
	 * Connects the adapter. 
	 * This method will call {@link #connectSession()} 
	 * and, if it succeeds, {@link #setConnected(boolean)} with TRUE as parameter.
	 * Should only be called from {@link #executeCommand(Object)}.
	 */
	protected void connect(){
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionAdapterBase.connect called");
		// A failed connectSession leaves the flag unchanged, so executeCommand then sees no
		// connection and returns getServerError.
		if(connectSession()){
			setConnected(true);
		}
	}
	
	/**
	 * Returns true if this instance is connected to a server.
	 */
	protected boolean isConnected(){
		// Read without synchronization, while writes go through the synchronized setConnected.
		return connected;
	}
	
	
	/**
	 * Sets the connection flag. {@link #isConnected()} will access this flag afterwards and return accordingly.
	 * 
	 * @param connected true, if the connection should be established, false otherwise.
	 */
	protected synchronized void setConnected(boolean connected){
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSConnectionAdapterBase.setConnected called with connected = "+connected);
		this.connected = connected;
	}
	
	/**
	 * Executes an command using the current connection adapter. 
	 * Synchronized to have only one communication at one time
	 * Behavior depends on the state of {@link #isSessionOriented()} and {@link #isConnected()}.
	 * <ul>
	 * <li>If not session oriented or not connected. Then the adapter connects by calling {@link #connect()}.</li>
	 * <li>If connected. Then {@link #executeCommandLogic(Object)} will be called and the returned error will be passed 
	 * through.</li>
	 * <li>If not session oriented. Then the adapter disconnects after the command.</li>
	 * <li>If the connection failed. Then {@link #getServerError()} is returned.</li>
	 * </ul>
	 * 
	 * @param command The command to be transmitted.
	 * @return The according error depending the result of the communication and the server response.
	 */
	public synchronized QDSError executeCommand(CommandType command) {
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionAdapterBase.executeCommand called with command = "+command);
		// If not session oriented or not connected
		if(!isSessionOriented() || !isConnected()){
			// A non-session adapter opens a fresh connection for every command. A session-oriented
			// one connects only when its flag is false, for example on the first command or after
			// disconnect.
			connect();
		}
		
		// The flag is checked again after connect because connectSession may have failed and left
		// it false.
		QDSError result;
		// If the connection was established 
		if(isConnected()){
			result = executeCommandLogic(command);
			
			// Non-session adapters tear the connection down right after the command, so every call
			// starts disconnected; session adapters stay connected until disconnect is called.
			if(!isSessionOriented()){
				// Disconnect if the communication is no session oriented
				disconnect();
			}
			
		// If no connection could be established
		} else {
			// No command is sent in this case, and the adapter-specific server error becomes the
			// result.
			result = getServerError();
		}
		QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSConnectionAdapterBase.executeCommand result = "+result);
		return result;
	}

	/**
	 * Setter for a single listener.
	 * 
	 * @param listener The new listener for receiving commands and event informations.
	 */
	public void setListener(QDSConnectionAdapterListener<CommandType> listener) {
		this.listener = listener;
	}
	
	
	/**
	 * Establishs a connection session if the adapter is in not already in a session.
	 * This method is used in {@link #connect()}.
	 * 
	 * @return TRUE, if the connection session was established, FALSE otherwise.
	 */
	protected abstract boolean connectSession();
	
	/**
	 * Disconnects the session.
	 * This method is used in {@link #disconnect()}.
	 */
	protected abstract void disconnectSession();
	
	/**
	 * Executes the communication logic according to the underlying connection type.
	 * This method is used in {@link #executeCommand(Object)} depending on the state of the adapter
	 * (session oriented or not and connected).
	 * 
	 * @param command The command to be transmitted.
	 * @return The error informations. Must not be NULL.
	 */
	protected abstract QDSError executeCommandLogic(CommandType command);
	
	/**
	 * @return The timout in milliseconds.
	 * Its used for indicating the time when a communication break is acceptable.
	 */
	protected abstract long getTimeoutInMillis();
	
	/**
	 * @return True, if the communication channel is a session, otherwise FALSE.
	 */
	public abstract boolean isSessionOriented();
	
	/**
	 * @return The server error according to the adapter type.
	 * Used in the {@link #executeCommand(Object)} if the connection
	 * could not be established. Must not return NULL.
	 */
	public abstract QDSError getServerError();
}
