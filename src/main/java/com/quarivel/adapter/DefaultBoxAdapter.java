/*
 * Lists DefaultBoxActivity.electricDevices in check_cell rows. The row whose login id equals the
 * activity's selectMac gets the selected background and icon. Each row shows the box name with its
 * login id under it and is tagged with its position.
 */
package com.quarivel.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.activity.DefaultBoxActivity;
import com.quarivel.activity.R;
import com.quarivel.model.DeviceData;

/** Boxes of DefaultBoxActivity.electricDevices; the one whose login id is selectMac is checked. */
public class DefaultBoxAdapter extends BaseAdapter {
	private DefaultBoxActivity activity;
	private LayoutInflater layoutInflater;

	public DefaultBoxAdapter(DefaultBoxActivity activity) {
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A list that has not been loaded yet gives an empty list instead of failing.
		return activity.electricDevices == null ? 0 : activity.electricDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.electricDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.check_cell, parent, false);
		DeviceData data = activity.electricDevices.get(position);
		// TextUtils.equals treats two nulls as equal, so the null check stops a box without a
		// login id from matching an unset selectMac.
		boolean selected = data.getLoginId() != null && TextUtils.equals(data.getLoginId(), activity.selectMac);
		View itemView = convertView.findViewById(R.id.check_item);
		itemView.setBackgroundResource(selected ? R.color.cell_bg2 : R.color.cell_bg1);
		convertView.findViewById(R.id.check_icon).setSelected(selected);
		((TextView) convertView.findViewById(R.id.check_name)).setText(data.getName());
		TextView textView = (TextView) convertView.findViewById(R.id.check_text);
		// The login id text is set visible on every bind, because the same check_cell layout hides
		// it in weekday lists.
		textView.setVisibility(View.VISIBLE);
		textView.setText(data.getLoginId());
		itemView.setTag(position);
		return convertView;
	}
}
