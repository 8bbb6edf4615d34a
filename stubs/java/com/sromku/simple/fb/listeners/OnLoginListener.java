/*
 * Stand-in for the simple-fb wrapper's OnLoginListener, used because the wrapper cannot be had here.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

/** Told how a login went. */
public interface OnLoginListener {
	void onLogin();

	/** The user granted none of the permissions asked for. */
	void onNotAcceptingPermissions(Permission.Type type);

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);
}
