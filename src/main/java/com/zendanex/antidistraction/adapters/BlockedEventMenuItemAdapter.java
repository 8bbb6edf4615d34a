/*
 * Menu-item adapter for blocked events: it inflates the blocked-event row layout and gives each
 * row the click listener passed in by its creator. If that listener is null,
 * MenuItemAdapter.getView attaches none.
 */
package com.zendanex.antidistraction.adapters;

import android.app.Activity;
import android.view.View;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;

import java.util.List;

public class BlockedEventMenuItemAdapter extends MenuItemAdapter {

	public static final int BLOCKED_MENU_ITEM_LAYOUT = R.layout.blocked_event_menu_item;
	View.OnClickListener onClickListener;

	public BlockedEventMenuItemAdapter(Activity context, List<AntiDistractionMenuItem> list,
			View.OnClickListener onClickListener) {
		super(context, list, BLOCKED_MENU_ITEM_LAYOUT);
		this.onClickListener = onClickListener;
	}

	@Override
	public View.OnClickListener getOnClickListener() {
		return this.onClickListener;
	}
}
