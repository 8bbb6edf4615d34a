/*
 * Lists selectable applications, lets the user tick them, and saves the ticked ones as super
 * applications when the screen pauses. Loading runs through ListLoaderTask with an
 * ApplicationsListLoader, which reports back to onTaskComplete, onTaskError or onCanceled. Typing
 * in the search box starts a new load that uses the text as a filter. finishedLoading gates the
 * save in onPause, and the save reads allSelectableApplications. Done and back both finish the
 * screen, which leads to that save.
 */
package com.zendanex.antidistraction.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseListActivity;
import com.zendanex.antidistraction.adapters.ApplicationSelectableMenuItemAdapter;
import com.zendanex.antidistraction.adapters.SuperAppGridAdapter;
import com.zendanex.antidistraction.async.ApplicationsListLoader;
import com.zendanex.antidistraction.async.AsyncTaskListener;
import com.zendanex.antidistraction.async.ListLoaderTask;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.antidistraction.entities.UISuperApplication;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.UIUtil;
import com.zendanex.core.antidistraction.services.MainService;
import com.zendanex.core.common.qlogger.Log;

import java.util.ArrayList;
import java.util.List;

public class SuperApplicationSelectorActivity extends BaseListActivity
		implements View.OnClickListener, TextWatcher,
		AsyncTaskListener<List<AntiDistractionMenuItem>> {

	EditText searchView;

	/**
	 * Set only from the first completed load, the one started by executeTask. Later filtered loads
	 * change what is shown but not this list.
	 */
	public List<AntiDistractionMenuItem> allSelectableApplications;
	
	Button doneButton;

	/**
	 * True only between a completed load and the start of the next one, and onPause saves nothing
	 * while it is false.
	 */
	boolean finishedLoading;

	ApplicationsListLoader applicationsLoader;

	public GridView superAppGrid;

	Dialog currentDialog;

	ListLoaderTask listLoaderTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_super_application_selector);

		// Keeps the keyboard closed when the screen opens. Focus is taken off the search box and
		// given to the done button.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		searchView = (EditText) findViewById(R.id.searchBox);
		searchView.addTextChangedListener(this);
		searchView.clearFocus();

		superAppGrid = (GridView) findViewById(R.id.superAppGrid);
		superAppGrid.setAdapter(new SuperAppGridAdapter(this));

		doneButton = (Button) findViewById(R.id.done_btn);
		doneButton.setOnClickListener(SuperApplicationSelectorActivity.this);
		doneButton.requestFocus();

		finishedLoading = false;
		executeTask();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// While a load is still running, the stored selection is left as it was.
		if (!finishedLoading)
			return;

		List<UISuperApplication> superApplications = new ArrayList<UISuperApplication>();

		for (AntiDistractionMenuItem selectableApplication : allSelectableApplications) {
			if (selectableApplication.isSelected()) {
				// Each item's load must be a UISuperApplication, or this cast throws.
				UISuperApplication superApplication = (UISuperApplication) selectableApplication
						.getLoad();
				superApplications.add(superApplication);
			}
		}

		AntiDistractionPreferences.setUISuperApplications(superApplications,
				this);
		
		// When the wizard was skipped, pausing here also starts MainService.
		if(WizardMainActivity.isSkiped){
			Intent intent = new Intent(this, MainService.class);
			startService(intent);
		}

		UIUtil.showShortTimeToast(this, getString(R.string.application_list_saved));
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onTaskComplete(List<AntiDistractionMenuItem> results) {

		// Only the first result list is kept for saving, while the adapter is replaced with every
		// new result.
		if (allSelectableApplications == null) {
			allSelectableApplications = results;
		}

		ArrayAdapter<AntiDistractionMenuItem> adapter = new ApplicationSelectableMenuItemAdapter(
				this, results);

		setListAdapter(adapter);

		getListView().setCacheColorHint(Color.TRANSPARENT);

		finishedLoading = true;
	}

	@Override
	public void onTaskError(Exception e) {
		Log.e("SuperApplicationSelectorActivity",
				"Unable to load contacts because of " + e.getMessage());
		// runOnUiThread builds and shows the dialog on the UI thread, whichever thread calls this.
		// Its button dismisses the dialog and closes the screen.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				currentDialog = UIUtil.creatAlertDialog(
						SuperApplicationSelectorActivity.this,
						getString(R.string.error),
						getString(R.string.unable_to_load_applications), false,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								currentDialog.dismiss();
								finish();
							}
						}, null);

				currentDialog.show();
			}
		});

	}

	@Override
	public void onCanceled() {
		finish();
	}

	public void filterListPerQuery() {
		// Once the first load completed, every edit starts a new load for the current text;
		// saving in onPause waits for it.
		finishedLoading = false;
		String searchFilter = searchView.getText().toString();

		// The loader is created once and then only gets the new filter, and the previous task is
		// asked to cancel with interruption before a new one starts.
		if (applicationsLoader == null) {
			applicationsLoader = new ApplicationsListLoader(this, searchFilter);
		} else {
			applicationsLoader.setSearchFilter(searchFilter);
		}

		if (listLoaderTask != null) {
			listLoaderTask.cancel(true);
		}

		listLoaderTask = new ListLoaderTask(this, applicationsLoader, this,
				false);
		listLoaderTask.execute();
	}

	public void executeTask() {
		// Cleared before the load starts, so onPause does not save until the first list arrives.
		finishedLoading = false;
		if (applicationsLoader == null) {
			applicationsLoader = new ApplicationsListLoader(this);
		}

		if (listLoaderTask != null) {
			listLoaderTask.cancel(true);
		}

		listLoaderTask = new ListLoaderTask(this, applicationsLoader, this);
		listLoaderTask.execute();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Edits made before the first load completes start no filtered load.
		if (allSelectableApplications != null) {
			filterListPerQuery();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Before each change, the search text color is set to white.
		searchView.setTextColor(Color.WHITE);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
