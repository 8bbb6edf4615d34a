/*
 * Adapter whose rows toggle a checkbox on click, with a running count of selected items capped by
 * a maximum that the subclass supplies. It registers itself as the click listener of every row.
 * onClick leaves operationIgnored true when a new selection was refused at the cap, and subclasses
 * check that flag after calling super.
 */
package com.zendanex.antidistraction.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.antidistraction.util.UIUtil;

import java.util.List;

public abstract class SelectableMenuItemAdapter extends MenuItemAdapter implements View.OnClickListener
{
	protected boolean operationIgnored;
	/**
	 * Seeded in the constructor from getCurrentNumberOfSelectedItems, then raised or lowered by
	 * one on each accepted click.
	 */
	protected int totalNumberOfSupers = 0;

	public SelectableMenuItemAdapter(Activity context, List<AntiDistractionMenuItem> list, int menuItemUIBlueprintId)
	{
		super(context, list, menuItemUIBlueprintId);
		totalNumberOfSupers = getCurrentNumberOfSelectedItems();
	}

	@Override
	public View.OnClickListener getOnClickListener()
	{
		return this;
	}

	@Override
	public void onClick(View v)
	{
		ViewHolder internalViewHolder = (ViewHolder) v.getTag();
		// The clicked view is the whole row, so its checkbox is found by id and read before any
		// change.
		CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox1);
		boolean oldCheckedState = cb.isChecked();

		// Example: with a maximum of 3 and a count of 3, clicking an unchecked row shows the error
		// and keeps the count at 3, while clicking a checked row drops it to 2.
		if (oldCheckedState == false && totalNumberOfSupers < this.getMaxAllowedNumberOfSelectedItems())
		{
			internalViewHolder.checkbox1View.setChecked(true);
			AntiDistractionMenuItem element = this.list.get(internalViewHolder.position);
			element.setSelected(true);
			operationIgnored = false;
			totalNumberOfSupers++;
		}
		else if (oldCheckedState == false && totalNumberOfSupers >= this.getMaxAllowedNumberOfSelectedItems())
		{
			UIUtil.showErrorMessageAndVibrate(context, getMaxAllowedNumberOfSelectedItemsReachedErrorMessage());
			operationIgnored = true;
		}
		else if (oldCheckedState == true)
		{
			internalViewHolder.checkbox1View.setChecked(false);
			AntiDistractionMenuItem element = this.list.get(internalViewHolder.position);
			element.setSelected(false);
			operationIgnored = false;
			totalNumberOfSupers--;
		}
	}

	public abstract int getMaxAllowedNumberOfSelectedItems();

	public abstract String getMaxAllowedNumberOfSelectedItemsReachedErrorMessage();

	public abstract int getCurrentNumberOfSelectedItems();
}
