/*
 * Stand-in for the simple-fb wrapper's SimpleFacebook, used because the wrapper (and the Facebook
 * SDK and login screens under it) cannot be had here. Only the members the app calls. The user who
 * signs in is the account a run or test sets with setTestAccount; with none, login fails.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Entry point of the sign-in wrapper; one instance and one session for the whole process. */
public class SimpleFacebook {
	private static SimpleFacebookConfiguration configuration;
	private static final SimpleFacebook instance = new SimpleFacebook();
	private static final Session session = new Session();

	private static String accountId, accountName, accountEmail;
	private static List<String> accountPermissions;

	/** Sets the app id and permissions every later login uses. */
	public static void setConfiguration(SimpleFacebookConfiguration configuration) {
		SimpleFacebook.configuration = configuration;
	}

	/**
	 * Sets the account the user signs in with at the next login (id null: none, so login fails) and
	 * the permissions (e.g. "public_profile", "email") the user grants of those asked for. Closes the
	 * current session.
	 */
	public static void setTestAccount(String id, String name, String email, String... grantedPermissions) {
		accountId = id;
		accountName = name;
		accountEmail = email;
		accountPermissions = Arrays.asList(grantedPermissions);
		session.closeAndClearTokenInformation();
	}

	public static SimpleFacebook getInstance(Activity activity) {
		// The activity is ignored; the real wrapper keeps it for its login screens.
		return instance;
	}

	/** Signs the account in at once; the listener is told before this returns. */
	public void login(OnLoginListener listener) {
		listener.onThinking();
		if (configuration == null || accountId == null) {
			listener.onFail(configuration == null ? "Not configured" : "Login cancelled");
			return;
		}
		List<String> granted = new ArrayList<String>();
		for (Permission permission : configuration.permissions) {
			if (accountPermissions.contains(permission.getValue())) {
				granted.add(permission.getValue());
			}
		}
		if (granted.isEmpty()) {
			listener.onNotAcceptingPermissions(Permission.Type.READ);
			return;
		}
		session.open(accountId, UUID.randomUUID().toString(), granted);
		listener.onLogin();
	}

	public void logout(OnLogoutListener listener) {
		listener.onThinking();
		session.closeAndClearTokenInformation();
		listener.onLogout();
	}

	public boolean isLogin() {
		return session.isOpened();
	}

	public Session getSession() {
		return session;
	}

	public List<String> getGrantedPermissions() {
		return session.getPermissions();
	}

	/** Tells the listener the signed-in user's id, name and (if granted) e-mail. */
	public void getProfile(OnProfileListener listener) {
		listener.onThinking();
		if (!session.isOpened()) {
			listener.onFail("Not logged in");
			return;
		}
		// The fields come from the test account, not a Graph API call, so only id, name and email
		// are ever set.
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("id", accountId);
		fields.put("name", accountName);
		if (accountEmail != null && session.getPermissions().contains("email")) {
			fields.put("email", accountEmail);
		}
		listener.onComplete(new Profile(new GraphObject(new JSONObject(fields))));
	}

	/** Login finishes inside login(), so there is no login screen's result to take. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	/** Holds no activity, so there is nothing to release. */
	public void clean() {
	}
}
