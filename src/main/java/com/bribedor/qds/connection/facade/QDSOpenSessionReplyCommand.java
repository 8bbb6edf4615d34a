package com.bribedor.qds.connection.facade;

import com.bribedor.qds.connection.adapter.QDSError;

/**
 * 
 * Special container for open session reply command
 * 
 */
public class QDSOpenSessionReplyCommand extends QDSCommand {

	public QDSOpenSessionReplyCommand(QDSError error) {
		super(error, null);
	}

	// Generates a representational string
	@Override
	public String toString() {
		// Only the closing brace is appended, because this subclass adds no fields to the text
		// from QDSCommand.
		return super.toString() + "}";
	}
}
