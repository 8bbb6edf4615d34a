/*
 * Menu-item adapter that renders rows with the super-item layout and gives each row the click
 * listener passed in by its creator.
 */
package com.zendanex.antidistraction.adapters;

import android.app.Activity;
import android.view.View;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;

import java.util.List;

public class SuperMenuItemAdapter extends MenuItemAdapter {

    public static final int SUPER_MENU_ITEM_LAYOUT = R.layout.super_menu_item;
    public static final int SUPER_MENU_ITEM = R.id.super_menu_item;
    /**
     * If null, MenuItemAdapter.getView sets no listener on the rows.
     */
    View.OnClickListener onClickListener;

    public SuperMenuItemAdapter(Activity context, List<AntiDistractionMenuItem> list,
            View.OnClickListener onClickListener) {
        super(context, list, SUPER_MENU_ITEM_LAYOUT);
        this.onClickListener = onClickListener;
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return this.onClickListener;
    }
}
