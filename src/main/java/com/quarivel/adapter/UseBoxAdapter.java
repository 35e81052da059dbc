/*
 * Shows the adapters_usebox string array as one-line timezone_cell rows, read once in the
 * constructor from the activity's resources. The row index serves as both position and item id, so
 * the order of the array decides the index each title reports.
 */
package com.quarivel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.activity.R;
import com.quarivel.activity.UseElectricBoxActivity;

/**
 * Guide rows; the order is S3SettingActivity's titles, because the list's row index is the
 * "position" that screen receives (row 0 opens InstallationActivity).
 */
public class UseBoxAdapter extends BaseAdapter {
	private String[] titles;
	private LayoutInflater layoutInflater;

	public UseBoxAdapter(UseElectricBoxActivity activity) {
		this.titles = activity.getResources().getStringArray(R.array.adapters_usebox);
		this.layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.timezone_cell, parent, false);
		((TextView) convertView.findViewById(R.id.name)).setText(titles[position]);
		// Hidden on every bind so recycled rows stay one line.
		convertView.findViewById(R.id.description).setVisibility(View.GONE);
		return convertView;
	}
}
