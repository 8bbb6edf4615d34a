/*
 * Stand-in for the simple-fb wrapper's OnProfileListener, used because the wrapper cannot be had
 * here.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

/** Told the profile asked for; override what you need. */
public class OnProfileListener {
	public void onComplete(Profile response) {
	}

	public void onThinking() {
	}

	public void onException(Throwable throwable) {
	}

	public void onFail(String reason) {
	}
}
