/*
 * Base ArrayAdapter that draws AntiDistractionMenuItem rows from one layout id chosen by the
 * subclass. It fills whichever of four text views, two images and a checkbox that layout has, and
 * skips the ones it lacks. Each row keeps a ViewHolder as its tag, holding the row's current
 * position. Click handlers and getSelectedAntiDistractionMenuItem use that position to find the
 * item in the list. Subclasses supply only the layout and the click listener.
 */
package com.zendanex.antidistraction.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.antidistraction.entities.Loadable;

import java.util.List;

public abstract class MenuItemAdapter extends ArrayAdapter<AntiDistractionMenuItem>
{

	protected Activity context;
	protected List<AntiDistractionMenuItem> list;
	int menuItemUIBlueprintId;

	public MenuItemAdapter(Activity context, List<AntiDistractionMenuItem> list, int menuItemUIBlueprintId)
	{
		super(context, menuItemUIBlueprintId, list);

		this.context = context;
		this.list = list;
		this.menuItemUIBlueprintId = menuItemUIBlueprintId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// Inflation and the findViewById lookups happen only for a new row; a recycled convertView
		// reuses the holder stored in its tag.
		if (view == null)
		{
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(menuItemUIBlueprintId, null);
			// Do some initialization
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text1View = (TextView) view.findViewById(R.id.text1);
			viewHolder.text2View = (TextView) view.findViewById(R.id.text2);
			viewHolder.text3View = (TextView) view.findViewById(R.id.text3);
			viewHolder.text4View = (TextView) view.findViewById(R.id.text4);
			viewHolder.image1View = (ImageView) view.findViewById(R.id.image1);
			viewHolder.image2View = (ImageView) view.findViewById(R.id.image2);
			viewHolder.checkbox1View = (CheckBox) view.findViewById(R.id.checkbox1);
			viewHolder.position = position;
			view.setTag(viewHolder);
		}

		// The listener is attached on every call, recycled rows included; a null listener skips
		// this step.
		View.OnClickListener onClick = this.getOnClickListener();
		if (onClick != null)
			view.setOnClickListener(onClick);

		ViewHolder holder = (ViewHolder) view.getTag();
		String text1 = list.get(position).getText1();
		String text2 = list.get(position).getText2();
		String text3 = list.get(position).getText3();
		String text4 = list.get(position).getText4();
		boolean selected = list.get(position).isSelected();
		Drawable drwable = list.get(position).getImage1();
		Drawable drwable2 = list.get(position).getImage2();

		if (holder.checkbox1View != null)
			holder.checkbox1View.setChecked(selected);

		// The position must be refreshed here because a recycled view may have been built for a
		// different row.
		holder.position = position;
		if (holder.text1View != null)
			holder.text1View.setText(text1);

		if (holder.text2View != null) {
			// The marker text for a missed call is replaced by the localized string before
			// display.
			if ("__miss_call__".equals(text2))
				text2 = this.getContext().getString(R.string.missed_call);
			holder.text2View.setText(text2);
		}

		if (holder.text3View != null)
			holder.text3View.setText(text3);

		if (holder.text4View != null)
			holder.text4View.setText(text4);

		if (holder.image1View != null)
			holder.image1View.setImageDrawable(drwable);

		if (holder.image2View != null)
			holder.image2View.setImageDrawable(drwable2);

		return view;
	}

	/**
	 * The view must carry the ViewHolder tag set by getView, and the position it holds is an index
	 * into list.
	 */
	public AntiDistractionMenuItem getSelectedAntiDistractionMenuItem(View view)
	{
		int position = ((ViewHolder) view.getTag()).position;
		return this.list.get(position);
	}

	public Loadable getSelectedAntiDistractionMenuItemLoad(View view)
	{
		return getSelectedAntiDistractionMenuItem(view).getLoad();
	}

	/**
	 * Caches a row's child views; a field stays null when the layout has no view with that id.
	 */
	public static class ViewHolder  {
		protected TextView text1View;
		protected TextView text2View;
		protected TextView text3View;
		protected TextView text4View;
		protected ImageView image1View;
		protected ImageView image2View;
		protected CheckBox checkbox1View;
		protected int position;
	}

	/**
	 * Listener attached to every row; returning null attaches none.
	 */
	public abstract View.OnClickListener getOnClickListener();
}
