package com.bribedor.qds.connection.adapter;

/**
 * This interface allows the implementation of a general callback interface for event informations like
 * the reception of a transmitted command. It can be applied for example to each {@link QDSConnectionAdapterBase}
 * implementation.
 *
 */
public interface QDSConnectionAdapterListener<CommandType> {
	
	/**
	 * Callback method for a received command. 
	 * 
	 * @param command The command which has been received.
	 * @param connection The adapter which received the command. This parameter is needed if more than one adapter is 
	 * using the same listener to decide different behavior.
	 */
	public abstract void commandReceived(CommandType command, QDSConnectionAdapterBase<CommandType> connection);
	
	/**
	 * Callback for each receive event in the byte stream. 
	 * 
	 * @param count The amount of consumed bytes.
	 */
	public abstract void bytesConsumed(int count, boolean uplink);
	
	/**
	 * Called when the connection has been closed. 
	 */
	public abstract void connectionClosed();
}
