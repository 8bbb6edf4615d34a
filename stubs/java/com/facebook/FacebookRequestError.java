/*
 * Stand-in for the Facebook SDK's FacebookRequestError, used because the Facebook SDK cannot be had
 * here.
 */
package com.facebook;

/** Why a Graph request failed. */
public class FacebookRequestError {
	private final int errorCode;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return errorCode + ": " + errorMessage;
	}
}
