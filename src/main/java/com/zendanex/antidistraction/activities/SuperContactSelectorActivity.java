/*
 * Lets the user pick contacts from a searchable list and saves the picked ones when the screen
 * pauses. onCreate wires the search box and done button and starts an unfiltered load through
 * executeTask. Each text change calls filterListPerQuery, which reuses one ContactsListLoader with
 * the new query and replaces any running ListLoaderTask. Both paths report to onTaskComplete,
 * which sets finishedLoading and shows the list, or to onTaskError or onCanceled, which end the
 * screen. onPause writes the selected items only while finishedLoading is true, so a pause during
 * a load saves nothing.
 */
package com.zendanex.antidistraction.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseListActivity;
import com.zendanex.antidistraction.adapters.ContactSelectableMenuItemAdapter;
import com.zendanex.antidistraction.adapters.SuperContactGridAdapter;
import com.zendanex.antidistraction.async.AsyncTaskListener;
import com.zendanex.antidistraction.async.ContactsListLoader;
import com.zendanex.antidistraction.async.ListLoaderTask;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.antidistraction.entities.UISuperContact;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class SuperContactSelectorActivity extends BaseListActivity implements View.OnClickListener, TextWatcher,AsyncTaskListener<List<AntiDistractionMenuItem>> {
	public GridView superConsGrid;
	/**
	 * Set only by the first result that onTaskComplete receives. Later filtered results go only to
	 * the list adapter, so onPause reads selection state from this first list.
	 */
	public List<AntiDistractionMenuItem> allSelectableContacts;
	ContactsListLoader pll;
	/**
	 * The running load. It is cancelled before a new one starts, so at most one task launched here
	 * is live.
	 */
	ListLoaderTask llt;
	Dialog currentDialog;
	Button doneButton;
	/**
	 * False from the start of each load until a result arrives. onPause checks it so that it never
	 * iterates allSelectableContacts before that list exists.
	 */
	boolean finishedLoading;
EditText searchView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(com.zendanex.antidistraction.R.layout.activity_super_contact_selector);
		// Keeps the keyboard closed on entry. Together with clearFocus on the search box and
		// requestFocus on the done button, the search box does not start out focused.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		searchView = (EditText) findViewById(R.id.searchBox);
		searchView.addTextChangedListener(this);	
		searchView.clearFocus();
		superConsGrid = (GridView) findViewById(R.id.superAppGrid);
		superConsGrid.setAdapter(new SuperContactGridAdapter(this));
		doneButton= (Button) findViewById(R.id.done_btn);
		doneButton.setOnClickListener(this);
		doneButton.requestFocus();
		finishedLoading=false;
		// Starts the first, unfiltered load. Its result reaches onTaskComplete through this
		// activity as listener.
		executeTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (finishedLoading) {
			List<UISuperContact> superConts = new ArrayList<UISuperContact>();
			for (AntiDistractionMenuItem selectableItem : allSelectableContacts) {
				if (selectableItem.isSelected()) {
					UISuperContact load = (UISuperContact) selectableItem.getLoad();
					superConts.add(load);
				}
			}
			// Stores the selected contacts' payloads, each cast to UISuperContact, then confirms
			// with a toast. This runs on every pause after a completed load, including when the
			// screen finishes.
			AntiDistractionPreferences.setUISuperNumbers(superConts, this);
			UIUtil.showShortTimeToast(this, getString(R.string.contact_list_saved));
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes directly. Saving still happens because finishing passes through onPause.
		finish();
	}

	@Override
	public void onTaskComplete(List<AntiDistractionMenuItem> result) {
		finishedLoading = true;
		if (allSelectableContacts == null) {
			allSelectableContacts = result;
		}
		// A new adapter is built for each result, so a filtered result replaces the shown rows.
		ArrayAdapter<AntiDistractionMenuItem>adapter = new ContactSelectableMenuItemAdapter(this, result);
		setListAdapter(adapter);
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}
	@Override
	public void onTaskError(Exception e) {
		Log.e("SuperContactSelectorActivity", "Unable to load contacts because of " + e.getMessage());
		// The dialog is built inside runOnUiThread so that the UI work runs on the UI thread
		// whichever thread reports the error. Its single button dismisses the dialog and closes
		// the screen.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				currentDialog = UIUtil.creatAlertDialog(SuperContactSelectorActivity.this, getString(R.string.error), getString(R.string.unable_to_load_contacts),false,
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentDialog.dismiss();
						SuperContactSelectorActivity.this.finish();
					}
				}, null); 
				currentDialog.show();
			}
		});
	}


	@Override
	public void onCanceled() {
		SuperContactSelectorActivity.this.finish();
	}
	/**
	 * Runs on every keystroke. Typing "ab" starts a load for "a", then cancels it and starts one
	 * for "ab". The loader object is kept and only its filter changes.
	 */
	public void filterListPerQuery(){
			// Cleared so that a pause while the filtered load runs skips saving.
			finishedLoading=false;
			String searchQuery;
		
			searchQuery = searchView.getText().toString();
			if (pll == null){
				
				pll = new ContactsListLoader(SuperContactSelectorActivity.this,searchQuery);
			}
			else{
				
				pll.setSearchFilter(searchQuery);
			}
			if(llt!=null)
			llt.cancel(true);
			llt = new ListLoaderTask(SuperContactSelectorActivity.this, pll, this,false);
			llt.execute();
	
	}
	
	
	

	@Override
	public void onClick(View v) {
		// The done button only closes the screen. The selection is persisted in onPause.
		SuperContactSelectorActivity.this.finish();		
	}
	public void executeTask() {
		finishedLoading = false;
		// Creates the loader without a search filter only when none exists yet. A loader already
		// created by filtering keeps its current filter.
		if (pll == null) {
			pll = new ContactsListLoader(SuperContactSelectorActivity.this);
		}
		if(llt!=null)
		llt.cancel(true);
		llt = new ListLoaderTask(SuperContactSelectorActivity.this, pll, this);
		llt.execute();
	}

	@Override
	public void afterTextChanged(Editable s) {
		Log.e("SuperContactSelectorActivity.afterTextChanged","Current Text is  "+s);
		
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		Log.e("SuperContactSelectorActivity.beforeTextChanged","Current Text is  "+s);
		// Sets the search text colour to white before each edit.
		searchView.setTextColor(Color.WHITE);
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.e("SuperContactSelectorActivity.onTextChanged","Current Text is  "+s);
		// Each change re-queries through filterListPerQuery. afterTextChanged only logs.
		filterListPerQuery();
		
	}
}
