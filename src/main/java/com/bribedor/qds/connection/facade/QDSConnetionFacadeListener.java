package com.bribedor.qds.connection.facade;

import com.bribedor.qds.connection.adapter.QDSError;

/**
 * 
 * Interface of a listener, which is notified about events appearing at the Facade level.
 * 
 * 
 */
public interface QDSConnetionFacadeListener  {

	// parameter otherParam content depends on the event received and thus it is not determined here. It is recommended to determine documented structures for
	// otherParam, if the user will be implementing
	// its own adapter facades and other methods that will be susceptible of use of this interface
	public void eventReceived(int eventCode, String errorDescription, QDSError error, Object command, Object[] locations, Object[] otherParams);
}
