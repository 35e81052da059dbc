/*
 * Builds the slide menu from a fixed list of string ids; the array order is the index each row
 * carries. Rows are reused, so the text and tag are set again on every bind.
 */
package com.quarivel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.activity.MainActivity;
import com.quarivel.activity.R;

/** Slide menu rows; each row is tagged with its index for MainActivity.menuClickAction. */
public class LeftMenuAdapter extends BaseAdapter {
	/**
	 * The order here is the order of indices that menuClickAction receives, from 0 (home) to 6
	 * (about).
	 */
	private static final int[] NAMES = { R.string.adapters_left_home, R.string.adapters_left_usebox,
			R.string.adapters_left_help, R.string.adapters_left_password, R.string.adapters_left_problems,
			R.string.adapters_left_setup, R.string.adapters_left_about };

	private LayoutInflater layoutInflater;

	public LeftMenuAdapter(MainActivity activity) {
		this.layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is just its index, since the rows have no model objects.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.leftmenu_cell, parent, false);
		TextView nameView = (TextView) convertView.findViewById(R.id.leftmenu_name);
		nameView.setText(NAMES[position]);
		// The tag goes on the name view, not the row, so the click handler must be attached to
		// that view to read the index.
		nameView.setTag(position);
		return convertView;
	}
}
