/*
 * Stand-in for the simple-fb wrapper's OnLogoutListener, used because the wrapper cannot be had
 * here.
 */
package com.sromku.simple.fb.listeners;

/** Told how a logout went. */
public interface OnLogoutListener {
	void onLogout();

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);
}
