/*
 * Lists selectable minimum speeds from two parallel string arrays, labels and numeric values that
 * share indices, and checks the row matching the stored minimum speed. A stored value not found
 * among the values is replaced by the first value. Tapping a row stores its value and sends a
 * local speed-updated broadcast, and leaving the screen shows a saved toast.
 */
package com.zendanex.antidistraction.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseListActivity;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.UIUtil;

public class SpeedActivity extends BaseListActivity implements AdapterView.OnItemClickListener{
	
	ArrayAdapter<String>arrayAdapter;
	String[]speeds;
	String[]speedsValues;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed);
		// Create The Listview
		speeds = getResources().getStringArray(R.array.speedList);
		speedsValues = getResources().getStringArray(R.array.speedValues);
		int selectedSpeed = AntiDistractionPreferences.getMinimumSpeed(this);
		int selectedIndex=-1;
		// The comparison is on strings; for example, a stored 20 matches the entry "20" but not
		// "20.0".
		for (int i=0;i<speedsValues.length;i++) {
			if(speedsValues[i].equals(String.valueOf(selectedSpeed)))
			{
				selectedIndex=i;
				break;
			}
		}
		arrayAdapter  = new ArrayAdapter<String>(getApplicationContext(), R.layout.speed_list_item, speeds);
		setListAdapter(arrayAdapter);
		if(selectedIndex >-1){
			getListView().setItemChecked(selectedIndex, true);
		}else {
			//default value 
			AntiDistractionPreferences.setMinimumSpeed(Integer.parseInt(speedsValues[0]), this);
			getListView().setItemChecked(0, true);
		}
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setOnItemClickListener(this); 
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes speedsValues because the adapter shows speeds in the same order;
			// each value must parse as an integer.
			AntiDistractionPreferences.setMinimumSpeed(Integer.parseInt(speedsValues[position]), this);
			Intent intent = new Intent("com.zendanex.antidistraction.speedupdated");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	@Override
	protected void onPause() {
		super.onPause();
		UIUtil.showShortTimeToast(this, getString(R.string.lock_speed_save));
	}
	
}
