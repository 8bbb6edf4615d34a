/*
 * Stand-in for the Facebook SDK's SessionDefaultAudience, used because the Facebook SDK cannot be
 * had here. Only the member the app names.
 */
package com.facebook;

/** Who may see what the app posts for the user. */
public enum SessionDefaultAudience {
	FRIENDS
}
