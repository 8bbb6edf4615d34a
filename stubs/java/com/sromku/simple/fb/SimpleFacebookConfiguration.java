/*
 * Stand-in for the simple-fb wrapper's SimpleFacebookConfiguration, used because the wrapper (and
 * the Facebook SDK under it) cannot be had here. Only the members the app calls.
 */
package com.sromku.simple.fb;

import com.facebook.SessionDefaultAudience;

/** The app id and the permissions asked for at login. */
public class SimpleFacebookConfiguration {
	/**
	 * This stub's login reads only permissions; the real wrapper also uses the app id, audience
	 * and all-at-once flag.
	 */
	final String appId;
	final Permission[] permissions;
	final SessionDefaultAudience audience;
	final boolean allAtOnce;

	private SimpleFacebookConfiguration(Builder b) {
		appId = b.appId;
		permissions = b.permissions;
		audience = b.audience;
		allAtOnce = b.allAtOnce;
	}

	public static class Builder {
		private String appId;
		private Permission[] permissions = new Permission[0];
		private SessionDefaultAudience audience = SessionDefaultAudience.FRIENDS;
		private boolean allAtOnce;

		public Builder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			this.permissions = permissions;
			return this;
		}

		public Builder setDefaultAudience(SessionDefaultAudience audience) {
			this.audience = audience;
			return this;
		}

		public Builder setAskForAllPermissionsAtOnce(boolean allAtOnce) {
			this.allAtOnce = allAtOnce;
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return new SimpleFacebookConfiguration(this);
		}
	}
}
