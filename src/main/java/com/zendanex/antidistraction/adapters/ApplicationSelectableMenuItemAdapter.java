/*
 * Selectable list adapter for applications. The base class first toggles a row's checkbox within
 * the allowed limit. This class then mirrors that choice into the application list saved in
 * preferences and rebuilds the hosting activity's grid from the saved list. The limit and its
 * error text come from shared constants and resources. The current count is read from the
 * activity's full selectable list, so the context must be a SuperApplicationSelectorActivity.
 */
package com.zendanex.antidistraction.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.SuperApplicationSelectorActivity;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.antidistraction.entities.UISuperApplication;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.core.antidistraction.Constants;

import java.util.Iterator;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ApplicationSelectableMenuItemAdapter extends SelectableMenuItemAdapter {

	static final int APPLICATION_SELECTABLE_MENU_ITEM = R.layout.selectable_list_item;

	public ApplicationSelectableMenuItemAdapter(Activity context, List<AntiDistractionMenuItem> list) {
		super(context, list, APPLICATION_SELECTABLE_MENU_ITEM);
	}

	@Override
	public int getMaxAllowedNumberOfSelectedItems() {
		return Constants.PreferencesDefaults.MAX_NUM_SUPER_APP;
	}

	@Override
	public String getMaxAllowedNumberOfSelectedItemsReachedErrorMessage() {
		return this.context.getString(R.string.Maximum_allowed_number_super_apps_reached);
	}

	 @Override
	 public void onClick(View v) {
		 super.onClick(v);
        // operationIgnored is set by super.onClick when a new selection was refused at the limit;
        // in that case nothing is saved and the grid is left alone.
        if (!this.operationIgnored) {
            ViewHolder internalViewHolder = (ViewHolder) v.getTag();
            AntiDistractionMenuItem element = this.list.get(internalViewHolder.position);
            UISuperApplication currentChangedSuperApplication = (UISuperApplication) element.getLoad();
            // Saved entries are matched to the clicked item by application package, not by object
            // identity.
            List<UISuperApplication> savedList = AntiDistractionPreferences.getUISuperApplications(context);
            Iterator<UISuperApplication> it = savedList.iterator();
            boolean elementFound = false;
            while (it.hasNext()) {
                UISuperApplication superApplication = it.next();
                //remove if found in list and unselected, otherwise keep it as it is
                if (currentChangedSuperApplication.getCoreSuperApplication().getApplicationPackage()
                .equals(superApplication.getCoreSuperApplication().getApplicationPackage())) {
                    // A match that is still selected stays in the list, and a deselected match is
                    // removed; break stops at the first match, so a duplicate package further on
                    // is untouched.
                    if (!element.isSelected()) {
                        it.remove();
                    }
                    elementFound = true;
                    break;
                }
            }
            //save the superapplication in case it is not in favorites list saved for the user
            if (!elementFound) {
                savedList.add(currentChangedSuperApplication);
            }
            SuperApplicationSelectorActivity applicationSelectorActivity =
            (SuperApplicationSelectorActivity) this.context;
            // The list must be saved before the new SuperAppGridAdapter is built, because that
            // adapter's constructor reads the list from preferences.
            AntiDistractionPreferences.setUISuperApplications(savedList, context);
            //Update the UI
            applicationSelectorActivity.superAppGrid.invalidate();
            applicationSelectorActivity.superAppGrid.setAdapter(new SuperAppGridAdapter(context));
        }
	}

	/**
	 * The superclass constructor calls this before this class's constructor body runs, so
	 * activity.allSelectableApplications must already be filled when the adapter is created.
	 */
	@Override
	public int getCurrentNumberOfSelectedItems() {
		SuperApplicationSelectorActivity activity = (SuperApplicationSelectorActivity)this.context;
		int totalSelected = 0;
		for (AntiDistractionMenuItem antiDistractionMenuItem: activity.allSelectableApplications) {
			if (antiDistractionMenuItem.isSelected())
				totalSelected++;
		}
		return totalSelected;
	}
}
