/*
 * Grid adapter over the super contacts saved in preferences, loaded once in the constructor. Each
 * cell shows a contact's name. Tapping a cell removes that contact from the list, saves the list
 * back, refreshes the grid and calls filterListPerQuery on the hosting activity. The context must
 * therefore be a SuperContactSelectorActivity.
 */
package com.zendanex.antidistraction.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.SuperContactSelectorActivity;
import com.zendanex.antidistraction.entities.UISuperContact;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;

import java.util.Iterator;
import java.util.List;

public class SuperContactGridAdapter extends BaseAdapter {
    Context context;
    List<UISuperContact> superContactsInPreferences;
    Iterator<UISuperContact> iterator;


    public SuperContactGridAdapter(Context c) {
        context = c;
        superContactsInPreferences = AntiDistractionPreferences.getUISuperNumbers(this.context);
        iterator = superContactsInPreferences.iterator();
    }

    @Override
    public int getCount() {
        return superContactsInPreferences.size();
    }

    @Override
    public Object getItem(int position) {
        return superContactsInPreferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a fresh cell; convertView is ignored.
        View MyView = inflater.inflate(R.layout.grid_item, null);
        TextView tv = (TextView) MyView.findViewById(R.id.grid_item_text);
        tv.setText(superContactsInPreferences.get(position).getCoreSuperContact().getName());
        ImageButton button = (ImageButton) MyView.findViewById(R.id.grid_item_image);
        //set listener
        MyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index was captured when this cell was created; after notifyDataSetChanged
                // the cells are rebuilt, so their indices match the shortened list again.
                superContactsInPreferences.remove(position);
                // The list is saved right after removal so that preferences and the grid stay in
                // step.
                AntiDistractionPreferences.setUISuperNumbers
                (superContactsInPreferences, context);
                notifyDataSetChanged();
                parent.invalidate();

                //Update the list of contacts on the screen
                Activity activity = (Activity) context;
                // This fails with ClassCastException unless the context is a
                // SuperContactSelectorActivity.
                SuperContactSelectorActivity superContactActivity = (SuperContactSelectorActivity) activity;
                superContactActivity.filterListPerQuery();
            }
        });
        return MyView;
    }




}
