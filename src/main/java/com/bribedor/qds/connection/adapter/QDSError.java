/*
 * Value object for a step's outcome; the no-argument constructor leaves the code at 0, the message
 * null and the timestamp 0, and the setters let the code and timestamp be filled in after
 * construction.
 */
package com.bribedor.qds.connection.adapter;

/**
 * Result of a communication step: the error code (0 for success), a message and the timestamp
 * the server gave with its reply.
 */
public class QDSError {
	protected int code = 0;
	protected String message = null;
	protected long timestamp = 0;

	public QDSError() { }

	public QDSError(int code) {
		this.code = code;
	}

	public QDSError(int code, String message) {
		this(code);
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
