/*
 * Draws one check_cell row per name in CycleActivity.datas. A row shows as checked when checkDatas
 * maps its name to 1. The check_item view is tagged with the row index, so the activity's click
 * handler can find the name.
 */
package com.quarivel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.activity.CycleActivity;
import com.quarivel.activity.R;

/** Weekday rows of CycleActivity.datas, checked when checkDatas holds 1; rows tagged with their index. */
public class CycleAdapter extends BaseAdapter {
	private CycleActivity activity;
	private LayoutInflater layoutInflater;

	public CycleAdapter(CycleActivity activity) {
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return activity.datas.length;
	}

	@Override
	public Object getItem(int position) {
		return activity.datas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.check_cell, parent, false);
		String name = activity.datas[position];
		// A name missing from checkDatas gives null, which counts as unchecked just like 0 does.
		Integer checked = activity.checkDatas.get(name);
		convertView.findViewById(R.id.check_icon).setSelected(checked != null && checked == 1);
		((TextView) convertView.findViewById(R.id.check_name)).setText(name);
		// The secondary text in check_cell is not used for weekdays.
		convertView.findViewById(R.id.check_text).setVisibility(View.GONE);
		convertView.findViewById(R.id.check_item).setTag(position);
		return convertView;
	}
}
