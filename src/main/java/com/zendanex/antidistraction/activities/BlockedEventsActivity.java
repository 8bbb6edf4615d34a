package com.zendanex.antidistraction.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseListActivity;
import com.zendanex.antidistraction.adapters.BlockedEventMenuItemAdapter;
import com.zendanex.antidistraction.async.AsyncTaskListener;
import com.zendanex.antidistraction.async.BlockedEventsListLoader;
import com.zendanex.antidistraction.async.ListLoader;
import com.zendanex.antidistraction.async.ListLoaderTask;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.antidistraction.entities.UIBlockedEvent;
import com.zendanex.antidistraction.util.UIUtil;
import com.zendanex.core.common.qlogger.Log;

import java.util.List;

/** An activity for listing the blocked events */
public class BlockedEventsActivity extends BaseListActivity implements View.OnClickListener,
		AsyncTaskListener<List<AntiDistractionMenuItem>> {

	/** The array adapter displaying all blocked events */
	ArrayAdapter<AntiDistractionMenuItem> adapter;

	/** List of menu items containing the blocked event */
	List<AntiDistractionMenuItem> blockedEvents;

	/** The menu item which is currently selected */
	AntiDistractionMenuItem selectedItem;
	/** The current dialog being displayed */
	Dialog currentDialog;
	
	/** The blocked event which is currently selected */
	UIBlockedEvent currentlySelectedBlockedEvent;
	
	/** true if loading the data has completed */
	boolean finishedLoading;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blocked_events);
		// Stays false until onTaskComplete runs.
		finishedLoading = false;

		// init blocked events list loader
		ListLoader pll = new BlockedEventsListLoader(this);
		// Loads in the background. Results arrive in onTaskComplete, errors in onTaskError and
		// cancellation in onCanceled.
		ListLoaderTask llt = new ListLoaderTask(this, pll, this);
		llt.execute();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set only by onClick, so this runs when returning from the details screen. That screen
		// marks the event seen in storage; this updates the list's copy to match without
		// reloading.
		if (currentlySelectedBlockedEvent!= null) {
			for (AntiDistractionMenuItem item : blockedEvents) {
				UIBlockedEvent current = (UIBlockedEvent) item.getLoad();
                if (currentlySelectedBlockedEvent.getCoreBlockedEvent().getId() == current.getCoreBlockedEvent().getId()) {
					if (!current.getCoreBlockedEvent().isDetailsSeen()) {
						current.getCoreBlockedEvent().setDetailsSeen(true);
						current.invalidateTypeImage();
						// selectedItem is the clicked item; its image is refreshed from the
						// recomputed type image.
						selectedItem.setImage1(current.getTypeImage());
						adapter.notifyDataSetChanged();
					}
				}
			}
			// Cleared so later resumes do not repeat the update.
			currentlySelectedBlockedEvent = null;
		}
	}

	
	/** Listener for button clicks
	 * 
	 * @param view the view which was clicked
	 */
	@Override
	public void onClick(View view) {
		BlockedEventMenuItemAdapter blockedAdapter = (BlockedEventMenuItemAdapter) adapter;
		// The adapter resolves which menu item the clicked row view belongs to.
		selectedItem = blockedAdapter.getSelectedAntiDistractionMenuItem(view);
		currentlySelectedBlockedEvent = (UIBlockedEvent) selectedItem.getLoad();
		Intent intent = new Intent(getApplicationContext(), BlockedEventActivity.class);
		// The id goes under "blockedId", the key BlockedEventActivity reads.
		intent.putExtra("blockedId", currentlySelectedBlockedEvent.getCoreBlockedEvent().getId());
		startActivity(intent);
	}

	@Override
	public void onTaskComplete(List<AntiDistractionMenuItem> menuItems) {
		// refresh list
		this.blockedEvents = menuItems;
		// An empty list sets no adapter. It shows the noBlocked text and hides the list.
		if (blockedEvents.size() > 0) {
			adapter = new BlockedEventMenuItemAdapter(this, blockedEvents, this);
			setListAdapter(adapter);
			// A transparent cache color hint keeps the list background visible while scrolling.
			getListView().setCacheColorHint(Color.TRANSPARENT);
		} else {
			TextView tt = (TextView) findViewById(R.id.noBlocked);
			tt.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
		}
		finishedLoading = true;
	}

	@Override
	public void onTaskError(Exception e) {
		Log.e("BlockedEventsActivity", "Unable to load contacts because of " + e.getMessage());

		// The dialog is built through runOnUiThread, so this callback works whatever thread calls
		// it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentDialog = UIUtil.creatAlertDialog(BlockedEventsActivity.this, getString(R.string.error),
						getString(R.string.unable_to_load_blocked_events), false, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// dismiss prombt
								currentDialog.dismiss();
								// Closing the error also leaves the screen, since there is nothing
								// to show.
								finish();
							}
						}, null);
				currentDialog.show();
			}

		});
	}

	/** If loading is canceled finish activity (return to main menu) */
	@Override
	public void onCanceled() {
		// Cancelling the load closes the screen.
		finish();
	}

}
