/*
 * Drives the password, emergency-number, auto-reply, lock-speed and enabled-time screens the way
 * PreferenceActivity opens them, and checks both the views and the stored preferences. The text,
 * type and click helpers take either a Dialog or an Activity, so prompts and screens are handled
 * alike. Broadcasts and started services are used to check that MainService is told about speed
 * and schedule changes.
 */
package com.zendanex.antidistraction.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.core.antidistraction.services.MainService;
import com.zendanex.core.util.SHA1Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	Context app = RuntimeEnvironment.getApplication();

	/**
	 * setup() takes the activity through create, start and resume to visible, so its views are
	 * ready when it is returned.
	 */
	static <T extends Activity> T start(Class<T> screen) {
		// as PreferenceActivity starts them
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	static String text(Object owner, int id) {
		// Anything that is not a Dialog is cast to Activity, and the found view must be a
		// TextView, or the cast throws.
		View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((Activity) owner).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static void type(Object owner, int id, String s) {
		View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((Activity) owner).findViewById(id);
		((EditText) v).setText(s);
	}

	static void click(Object owner, int id) {
		View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((Activity) owner).findViewById(id);
		v.performClick();
	}

	/** Job 14: setting a password refuses empty, spaced and unconfirmed ones. */
	@Test
	public void passwordSet() {
		PasswordActivity screen = start(PasswordActivity.class);
		// The first attempt has no password at all and gets the empty-password error.
		click(screen, R.id.setWizardBtn);
		assertEquals(app.getString(R.string.empty_password_error_msg), text(screen, R.id.setWizardErrorMsg));
		type(screen, R.id.setWizardPassword, "a b");
		click(screen, R.id.setWizardBtn);
		assertEquals(app.getString(R.string.password_contain_space_error), text(screen, R.id.setWizardErrorMsg));
		type(screen, R.id.setWizardPassword, "ab");
		type(screen, R.id.setWizardConfirmPassword, "ac");
		click(screen, R.id.setWizardBtn);
		assertEquals(app.getString(R.string.password_confirmation_error), text(screen, R.id.setWizardErrorMsg));
		// After the three refusals nothing is stored, and getPassword is null.
		assertEquals(null, AntiDistractionPreferences.getPassword(app));
		type(screen, R.id.setWizardConfirmPassword, "ab");
		click(screen, R.id.setWizardBtn);
		// The stored value is the SHA-1 of "ab", and the next check makes sure the plain "ab" is
		// not in any setting.
		assertEquals(SHA1Util.stringToSHA1("ab"), AntiDistractionPreferences.getPassword(app));
		assertFalse(AntiDistractionPreferences.extractSettings(app).getAll().containsValue("ab"));
		assertTrue(AntiDistractionPreferences.getEnablePassword(app));
		// Success opens a password_set dialog, and accepting it finishes the screen.
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.password_set), text(done, R.id.dlgLabel));
		click(done, R.id.dlgAccept);
		assertTrue(screen.isFinishing());
	}

	/** Job 14: changing needs the old password; disabling asks for it. */
	@Test
	public void passwordChangedAndDisabled() {
		AntiDistractionPreferences.setPassword("ab", app);
		AntiDistractionPreferences.setEnablePassword(true, app);
		PasswordActivity screen = start(PasswordActivity.class);
		// With a password enabled, the set wizard is hidden and the change wizard is used.
		assertEquals(View.GONE, screen.findViewById(R.id.setWizardLayout).getVisibility());
		type(screen, R.id.changeWizardOldPassword, "xx");
		type(screen, R.id.changeWizardPassword, "cd");
		type(screen, R.id.changeWizardConfirmPassword, "cd");
		click(screen, R.id.changeWizardBtn);
		assertEquals(app.getString(R.string.wrong_old_password_error_msg), text(screen, R.id.changeWizardErrorMsg));
		type(screen, R.id.changeWizardOldPassword, "ab");
		click(screen, R.id.changeWizardBtn);
		assertEquals(SHA1Util.stringToSHA1("cd"), AntiDistractionPreferences.getPassword(app));
		click(ShadowDialog.getLatestDialog(), R.id.dlgAccept);

		// Unchecking asks for the password in a dialog, and the box stays checked until the right
		// one is given.
		click(screen, R.id.enablePassword);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(((CheckBox) screen.findViewById(R.id.enablePassword)).isChecked());
		// "ab" is refused because the password was just changed to "cd".
		type(ask, R.id.dlgText, "ab");
		click(ask, R.id.dlgAccept);
		assertEquals(app.getString(R.string.wrong_password_error_msg), text(ask, R.id.dlgError));
		type(ask, R.id.dlgText, "cd");
		click(ask, R.id.dlgAccept);
		assertFalse(AntiDistractionPreferences.getEnablePassword(app));
		// Disabling leaves an empty string, not the null seen before any password was set.
		assertEquals("", AntiDistractionPreferences.getPassword(app));
		assertFalse(((CheckBox) screen.findViewById(R.id.enablePassword)).isChecked());
		// The set wizard becomes visible again, so a new password can be set.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.setWizardLayout).getVisibility());
	}

	/** Job 14: a password kept in plain text by an earlier version is still accepted, and then kept hashed. */
	@Test
	public void plainPasswordFromEarlierVersion() {
		// "ab" is written under "password_value" directly, bypassing setPassword, so the stored
		// value is plain text.
		AntiDistractionPreferences.extractSettings(app).edit().putString("password_value", "ab").commit();
		PasswordActivity screen = start(PasswordActivity.class);
		type(screen, R.id.changeWizardOldPassword, "ab");
		type(screen, R.id.changeWizardPassword, "ab");
		type(screen, R.id.changeWizardConfirmPassword, "ab");
		click(screen, R.id.changeWizardBtn);
		// Changing the password succeeds with the plain "ab" as the old one, and the
		// password_hanged dialog appears.
		assertEquals(app.getString(R.string.password_hanged), text(ShadowDialog.getLatestDialog(), R.id.dlgLabel));
		// Afterwards no setting holds the plain "ab".
		assertFalse(AntiDistractionPreferences.extractSettings(app).getAll().containsValue("ab"));
	}

	/** Job 12: the number comes from the network's country when none is stored; edited; empty refused. */
	@Test
	public void emergencyNumber() {
		// The first three digits of the operator code are its mobile country code, which the
		// screen maps to 911 when no number is stored.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("31026");
		EmergencyActivity screen = start(EmergencyActivity.class);
		assertEquals("Emergency number: 911", text(screen, R.id.emergencyText));
		// The number worked out from the network is also stored.
		assertEquals(911, AntiDistractionPreferences.getEmergencyNumber(app));
		click(screen, R.id.editEmergency);
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Accepting an empty prompt shows the error and leaves the prompt open.
		click(prompt, R.id.dlgAccept);
		assertEquals(app.getString(R.string.error_invalid_emergency_msg), text(prompt, R.id.dlgError));
		assertTrue(prompt.isShowing());
		type(prompt, R.id.dlgText, "112");
		click(prompt, R.id.dlgAccept);
		assertFalse(prompt.isShowing());
		assertEquals(112, AntiDistractionPreferences.getEmergencyNumber(app));
		assertEquals("Emergency number: 112", text(screen, R.id.emergencyText));
	}

	/** Job 12: an unknown country or no network falls back to 999; a stored number wins. */
	@Test
	public void emergencyNumberFallbacks() {
		// An operator whose country code the screen does not know gives 999.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("99901");
		assertEquals("Emergency number: 999", text(start(EmergencyActivity.class), R.id.emergencyText));
		// A stored number is shown instead of any number worked out from the network.
		AntiDistractionPreferences.setEmergencyNumber(115, app);
		assertEquals("Emergency number: 115", text(start(EmergencyActivity.class), R.id.emergencyText));
	}

	/** Job 10: enabling shows the editor; the message is saved, empty and over 250 characters refused. */
	@Test
	public void autoReply() {
		AutoReplyActivity screen = start(AutoReplyActivity.class);
		// The editor stays hidden until auto-reply is enabled. Enabling shows the default
		// auto_reply_message.
		assertEquals(View.GONE, screen.findViewById(R.id.autoLLayout).getVisibility());
		click(screen, R.id.enableAuto);
		assertTrue(AntiDistractionPreferences.getAutoMessageResponseEnabled(app));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.autoLLayout).getVisibility());
		assertEquals(app.getString(R.string.auto_reply_message), text(screen, R.id.autoText));
		click(screen, R.id.editAuto);
		Dialog prompt = ShadowDialog.getLatestDialog();
		type(prompt, R.id.dlgText, "");
		click(prompt, R.id.dlgAccept);
		assertEquals(app.getString(R.string.empty_auto_reply_error), text(prompt, R.id.dlgError));
		// A new char[251] holds 251 '\0' characters. Replacing them gives a string of 251 'x'
		// characters, one over the limit.
		String tooLong = new String(new char[251]).replace('\0', 'x');
		type(prompt, R.id.dlgText, tooLong);
		click(prompt, R.id.dlgAccept);
		// The too-long text is refused with a toast ending in the limit, " 250", and the prompt
		// stays open.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 250"));
		assertTrue(prompt.isShowing());
		// Dropping one character gives exactly 250, which is accepted, stored and shown.
		type(prompt, R.id.dlgText, tooLong.substring(1));
		click(prompt, R.id.dlgAccept);
		assertEquals(tooLong.substring(1), AntiDistractionPreferences.getAutoMessageResponse(app));
		assertEquals(tooLong.substring(1), text(screen, R.id.autoText));
		assertFalse(prompt.isShowing());
	}

	/** Job 11: the stored speed is checked in a single-choice list; a tap stores another and tells MainService. */
	@Test
	public void lockSpeed() {
		// Collects every speedupdated action, the broadcast that tells MainService the speed
		// changed.
		final List<String> heard = new ArrayList<String>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, new IntentFilter("com.zendanex.antidistraction.speedupdated"));
		SpeedActivity screen = start(SpeedActivity.class);
		ListView list = screen.getListView();
		assertEquals(ListView.CHOICE_MODE_SINGLE, list.getChoiceMode());
		// The default speed is the fourth entry, "20 km/h", so position 3 starts checked.
		assertEquals(3, list.getCheckedItemPosition());
		assertEquals("20 km/h", list.getItemAtPosition(3));
		shadowOf(list).performItemClick(4);
		assertEquals(4, list.getCheckedItemPosition());
		// Tapping position 4 stores 30.
		assertEquals(30, AntiDistractionPreferences.getMinimumSpeed(app));
		// LocalBroadcastManager delivers through the main looper, so the broadcast is heard only
		// after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, heard.size());
	}

	/** Job 11: a stored speed not in the list is replaced by the first value. */
	@Test
	public void lockSpeedUnknownFallsBackToFirst() {
		AntiDistractionPreferences.setMinimumSpeed(17, app);
		// 17 is not a listed speed, so the first entry is checked and its value, 5, replaces the
		// stored one.
		assertEquals(0, start(SpeedActivity.class).getListView().getCheckedItemPosition());
		assertEquals(5, AntiDistractionPreferences.getMinimumSpeed(app));
	}

	/** Job 13: scheduling on tells MainService; a picked time is stored, one equal to the other end refused. */
	@Test
	public void enabledTimes() {
		EnabledTimeActivity screen = start(EnabledTimeActivity.class);
		// The time pickers stay hidden until scheduling is enabled.
		assertEquals(View.GONE, screen.findViewById(R.id.l2).getVisibility());
		click(screen, R.id.enabledTimeChk);
		assertTrue(AntiDistractionPreferences.getTimeSchedulingEnabled(app));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.l2).getVisibility());
		// Enabling scheduling starts MainService.
		Intent told = shadowOf((Application) app).getNextStartedService();
		assertEquals(MainService.class.getName(), told.getComponent().getClassName());
		click(screen, R.id.from_txt_button);
		// Idling lets the time picker dialog appear.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(8, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the start changes to 08:30. The end keeps its default 23:59:59, and the span prints
		// as "HH:mm:ss-HH:mm:ss".
		assertEquals("08:30:00-23:59:59", AntiDistractionPreferences.getEnabledTimeSpan(app).toString());
		// The button shows the hour without a leading zero.
		assertTrue(text(screen, R.id.from_txt_button).startsWith("8:30"));
		assertEquals(MainService.class.getName(), shadowOf((Application) app).getNextStartedService().getComponent().getClassName());

		click(screen, R.id.to_txt_button);
		shadowOf(Looper.getMainLooper()).idle();
		picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Picking 08:30 as the end equals the start, so the enabled_time_same_times_error dialog
		// appears.
		picker.updateTime(8, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(app.getString(R.string.enabled_time_same_times_error), text(ShadowDialog.getLatestDialog(), R.id.dlgLabel));
		// The refused time leaves the span unchanged.
		assertEquals("08:30:00-23:59:59", AntiDistractionPreferences.getEnabledTimeSpan(app).toString());
		// No service is started, and the queue is empty because the earlier starts were already
		// read.
		assertEquals(null, shadowOf((Application) app).getNextStartedService());
	}
}
