/*
 * Selectable list adapter for contacts. After the base class toggles a row's checkbox within the
 * allowed limit, it mirrors that choice into the contact list saved in preferences and rebuilds
 * the hosting activity's grid from the saved list. Saved entries are matched by phone number. The
 * selected count is read from the activity's full selectable contact list, so the context must be
 * a SuperContactSelectorActivity.
 */
package com.zendanex.antidistraction.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.SuperContactSelectorActivity;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.antidistraction.entities.UISuperContact;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.core.antidistraction.Constants;

import java.util.Iterator;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ContactSelectableMenuItemAdapter extends SelectableMenuItemAdapter
{
	static final int CONTACT_SELECTABLE_MENU_ITEM = R.layout.selectable_list_item;

	public ContactSelectableMenuItemAdapter(Activity context, List<AntiDistractionMenuItem> list)
	{
		super(context, list, CONTACT_SELECTABLE_MENU_ITEM);
	}

	@Override
	public int getMaxAllowedNumberOfSelectedItems()
	{
		return Constants.PreferencesDefaults.MAX_NUM_SUPER_NUM;
	}

	@Override
	public String getMaxAllowedNumberOfSelectedItemsReachedErrorMessage()
	{
		return context.getString(R.string.Maximum_allowed_number_super_contacts_reached);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);

        // True only when the base class refused a new selection because the limit was reached;
        // then nothing is saved.
        if (operationIgnored == false) {
        	ViewHolder internalViewHolder = (ViewHolder) v.getTag();
        	AntiDistractionMenuItem element = this.list.get(internalViewHolder.position);
            UISuperContact currentChangedSuperContact = (UISuperContact) element.getLoad();
            List<UISuperContact> savedList = AntiDistractionPreferences.getUISuperNumbers(context);
            Iterator<UISuperContact> it = savedList.iterator();
            boolean elementFound = false;
            while (it.hasNext()) {
                UISuperContact superContact = it.next();
                //remove if found in list and unselected, otherwise keep it as it is
                if (currentChangedSuperContact.getCoreSuperContact().getNumber().equals(superContact.getCoreSuperContact().getNumber())) {
                    // A match that is still selected is kept, and a deselected match is removed;
                    // only the first entry with the same number is examined.
                    if (!element.isSelected()) {
                        it.remove();
                    }
                    elementFound = true;
                    break;
                }
            }
            //save the super contact in case it is not in favorites list saved for the user
            if (!elementFound) {
                savedList.add(currentChangedSuperContact);
            }
            SuperContactSelectorActivity superContactSelectorActivity = (SuperContactSelectorActivity) context;
            // Saving comes before building the new SuperContactGridAdapter, whose constructor
            // loads the list from preferences.
            AntiDistractionPreferences.setUISuperNumbers(savedList, context);
            //Update the UI
            superContactSelectorActivity.superConsGrid.invalidate();
            superContactSelectorActivity.superConsGrid.setAdapter(new SuperContactGridAdapter(context));
        }
	}

	/**
	 * This runs from the superclass constructor, so activity.allSelectableContacts must be
	 * populated before the adapter is constructed.
	 */
	@Override
	public int getCurrentNumberOfSelectedItems()
	{
		SuperContactSelectorActivity activity = (SuperContactSelectorActivity) this.context;
		int totalSelected = 0;
		for (AntiDistractionMenuItem antiDistractionMenuItem : activity.allSelectableContacts)
		{
			if (antiDistractionMenuItem.isSelected()) totalSelected++;
		}
		return totalSelected;
	}
}
