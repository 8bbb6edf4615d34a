/*
 * Lets the user switch time-based scheduling on or off and pick the from and to times of the
 * enabled span. Both are saved through AntiDistractionPreferences, and a start request goes to
 * MainService after each saved change. Tapping a time button while the checkbox is ticked records
 * that button's id in latestSelectedAction and opens TimePickerFragment, whose result comes back
 * to onTimeSet on this activity. A picked time is saved only once both buttons show a time instead
 * of the click-to-set placeholder; until then it is held in fromTempHolder or toTempHolder. Equal
 * from and to times raise an error dialog instead of being saved. Leaving with scheduling on but a
 * time unset raises a warning whose accept button turns scheduling off.
 */
package com.zendanex.antidistraction.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseFragmentActivity;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.UIUtil;
import com.zendanex.core.antidistraction.entities.TimeFrag;
import com.zendanex.core.antidistraction.entities.TimeSpan;
import com.zendanex.core.antidistraction.services.MainService;

import java.text.DateFormat;
import java.util.Calendar;

public class EnabledTimeActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener {

	private static final String TAG = "EnabledTimeActivity";

	CheckBox enabled;
	Button fromEditText;
	Button toEditText;
	/**
	 * View id of the time button that opened the picker, so onTimeSet knows which end the chosen
	 * time belongs to; 0 until a button is tapped.
	 */
	int latestSelectedAction = 0;
	/**
	 * Most recently shown alert, either the same-times error or the back-press warning; onClick
	 * treats dlgAccept and dlgCancel taps as dialog buttons only while this is non-null.
	 */
	private Dialog currentDialog;
	/**
	 * Time picked for one end while the other button still showed the placeholder; it is applied
	 * over the stored span once both ends are set.
	 */
	private TimeFrag fromTempHolder;
	private TimeFrag toTempHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enabled_time);

		intilizeUI();
	}

	private void intilizeUI() {

		fromEditText = (Button) findViewById(R.id.from_txt_button);
		fromEditText.setOnClickListener(this);
		toEditText = (Button) findViewById(R.id.to_txt_button);
		toEditText.setOnClickListener(this);

		enabled = (CheckBox) findViewById(R.id.enabledTimeChk);

		TimeSpan ts = AntiDistractionPreferences.getEnabledTimeSpan(this);

		ts.getFrom().toString();
		ts.getTo().toString();

		// Uses the device's time format, so 17:30 shows as 5:30 PM when the user prefers the
		// 12-hour clock.
		String formattedFrom = formatTimeToUserPref(ts.getFrom().getHour(), ts.getFrom().getMinute());
		String fomattedTo = formatTimeToUserPref(ts.getTo().getHour(), ts.getTo().getMinute());

		fromEditText.setText(formattedFrom);
		toEditText.setText(fomattedTo);

		if (AntiDistractionPreferences.getTimeSchedulingEnabled(this)) {
			enabled.setChecked(true);
		} else {
			enabled.setChecked(false);
			// Container l2 is hidden whenever scheduling is off, here and in onCheckedChanged.
			findViewById(R.id.l2).setVisibility(View.GONE);
		}
		// The listener is attached after the initial setChecked, so restoring the saved state
		// neither writes it back nor notifies MainService.
		enabled.setOnCheckedChangeListener(this);
	}

	/**
	 * Builds today's date with the given hour and minute and formats only its time part with the
	 * device's time format.
	 */
	private String formatTimeToUserPref(int hourOfDay, int minute) {
		java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(this);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		return df.format(c.getTime());
	}

	@Override
	public void onClick(View v) {
		// The picker opens only while scheduling is ticked; otherwise taps on a time button do
		// nothing.
		if (toEditText.getId() == v.getId() && enabled.isChecked()) {
			latestSelectedAction = toEditText.getId();
			DialogFragment newFragment = new TimePickerFragment();
			newFragment.show(getSupportFragmentManager(), getString(R.string.from));
		} else if (fromEditText.getId() == v.getId() && enabled.isChecked()) {
			latestSelectedAction = fromEditText.getId();
			DialogFragment newFragment = new TimePickerFragment();
			newFragment.show(getSupportFragmentManager(), getString(R.string.to));
		}
		// The same listener serves the alert built in onBackPressed. Its accept button turns
		// scheduling off, notifies MainService and closes the screen; cancel only closes the
		// alert.
		if (currentDialog != null) {
			if (v.getId() == R.id.dlgAccept) {
				AntiDistractionPreferences.setTimeSchedulingEnabled(false, this);
				notifyEnabledTimeChanged(); // times has been changed resume
											// listening to notifications
				currentDialog.dismiss();
				finish();
			} else if (v.getId() == R.id.dlgCancel) {
				currentDialog.dismiss();
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		AntiDistractionPreferences.setTimeSchedulingEnabled(checked, this);
		notifyEnabledTimeChanged(); // times has been changed resume listening to notifications
		if (checked) {
			findViewById(R.id.l2).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.l2).setVisibility(View.GONE);
		}
	}

	/**
	 * Opens a TimePickerDialog preset to the current time, not the stored one. It casts its host
	 * to EnabledTimeActivity so the result reaches onTimeSet, so it only works when shown by that
	 * activity.
	 */
	public static class TimePickerFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			return new TimePickerDialog(getActivity(), (EnabledTimeActivity) getActivity(), hour, minute,
					android.text.format.DateFormat.is24HourFormat(getActivity()));
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(this);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		String timeStr = df.format(c.getTime());
		// Example: a from of 09:00 picked while the to button shows the placeholder is kept in
		// fromTempHolder. A later to of 17:30 then loads the stored span, sets to 17:30, copies
		// 09:00 from the holder and saves 09:00 to 17:30.
		if (latestSelectedAction == fromEditText.getId()) {
			// The button text changes before validation, so it shows the picked time even when
			// equal times are rejected below.
			fromEditText.setText(timeStr);
			if (canSaveToPreferences()) {
				TimeSpan timeSpan = AntiDistractionPreferences.getEnabledTimeSpan(this);
				timeSpan.setFrom(hourOfDay, minute, 0);
				if (toTempHolder != null) {
					timeSpan.setTo(toTempHolder.getHour(), toTempHolder.getMinute(), toTempHolder.getSecond());
				}
				// Equal ends are not saved. The alert's button reopens the picker, and because
				// latestSelectedAction is unchanged, its result again replaces the from time.
				if (timeSpan.getFrom().equals(timeSpan.getTo())) {
					currentDialog = UIUtil.creatAlertDialog(this, getString(R.string.enabled_time_wrong_data),
							getString(R.string.enabled_time_same_times_error), false, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogFragment newFragment = new TimePickerFragment();
									newFragment.show(getSupportFragmentManager(), getString(R.string.from));
									currentDialog.dismiss();
								}
							}, null);
					currentDialog.show();
				} else {
					AntiDistractionPreferences.setEnabledTimeSpan(timeSpan, this);
					notifyEnabledTimeChanged(); // times has been changed resume listening to notifications
				}
			} else {
				// store temp values
				fromTempHolder = new TimeFrag(hourOfDay, minute, 0);
			}

		} else if (latestSelectedAction == toEditText.getId()) {

			toEditText.setText(timeStr);
			if (canSaveToPreferences()) {
				TimeSpan timeSpan = AntiDistractionPreferences.getEnabledTimeSpan(this);
				timeSpan.setTo(hourOfDay, minute, 0);
				// Mirrors the from branch: the held from time, if any, overrides the stored one
				// before the equality check.
				if (fromTempHolder != null) {
					timeSpan.setFrom(fromTempHolder.getHour(), fromTempHolder.getMinute(), fromTempHolder.getSecond());
				}
				if (timeSpan.getFrom().equals(timeSpan.getTo())) {
					currentDialog = UIUtil.creatAlertDialog(this, getString(R.string.enabled_time_wrong_data),
							getString(R.string.enabled_time_same_times_error), false, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogFragment newFragment = new TimePickerFragment();
									newFragment.show(getSupportFragmentManager(), getString(R.string.to));
									currentDialog.dismiss();
								}
							}, null);
					currentDialog.show();
				} else {
					AntiDistractionPreferences.setEnabledTimeSpan(timeSpan, this);
					notifyEnabledTimeChanged(); // times has been changed resume listening to notifications
				}

			} else {
				// store temp values
				toTempHolder = new TimeFrag(hourOfDay, minute, 0);
			}

		}

	}

	/**
	 * True only when neither button's text equals the click_to_set string, that is, both ends have
	 * been chosen or loaded.
	 */
	private boolean canSaveToPreferences() {
		String clickToSet = getString(R.string.click_to_set);
		return !(clickToSet.equals(fromEditText.getText()) || clickToSet.equals(toEditText.getText()));
	}

	@Override
	public void onBackPressed() {
		// Leaving is allowed when scheduling is off or both times are set; otherwise the warning's
		// yes and no buttons are handled by onClick, with this activity as listener.
		if (!enabled.isChecked()) {
			finish();
		} else {
			if ((canSaveToPreferences() && enabled.isChecked())) {
				finish();
			} else {

				currentDialog = UIUtil.creatAlertDialog(this, getString(R.string.warning),
						getString(R.string.from_to_times_not_set), false, this, this, getString(R.string.yes),
						getString(R.string.no), false);
				currentDialog.show();

			}

		}

	}

	/**
	 * Calls startService on MainService with no extras after each settings change; an already
	 * running service receives another start command rather than a second instance being created.
	 */
	private void notifyEnabledTimeChanged() {
		// notify main service
		Intent intent = new Intent(this, MainService.class);
		startService(intent);
	}

}
