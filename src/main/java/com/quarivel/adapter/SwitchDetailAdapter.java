/*
 * Shows the public datas map, from section name to lines of {label, value, optional unit}, as one
 * card per section that is present. sections() rebuilds the ordered list of present keys on every
 * call by walking SECTIONS, which keeps getCount, getItem and getView consistent while the map
 * stays unchanged. Each card's rows are rebuilt from scratch on every bind.
 */
package com.quarivel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivel.activity.R;
import com.quarivel.activity.SwitchDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One row per section of datas (section name -> {label, value, unit} lines), shown in SECTIONS
 * order whatever the map's order; absent sections are skipped.
 */
public class SwitchDetailAdapter extends BaseAdapter {
	private static final String[] SECTIONS = { "线路数据", "A相数据", "B相数据", "C相数据", "零线数据" };

	public HashMap<String, List<String[]>> datas = new HashMap<String, List<String[]>>();
	private LayoutInflater layoutInflater;

	public SwitchDetailAdapter(SwitchDetailActivity activity) {
		this.layoutInflater = LayoutInflater.from(activity);
	}

	/**
	 * Keys outside SECTIONS never appear, and a key mapped to null counts as absent; for example,
	 * a map holding only the second and fourth SECTIONS keys gives two rows in that order.
	 */
	private List<String> sections() {
		List<String> list = new ArrayList<String>();
		if (datas != null) {
			for (String key : SECTIONS) {
				if (datas.get(key) != null)
					list.add(key);
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return sections().size();
	}

	/** The section name at this row. */
	@Override
	public Object getItem(int position) {
		return sections().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.switchdetail_cell, parent, false);
		String section = sections().get(position);
		((TextView) convertView.findViewById(R.id.detail_title)).setText(section);
		LinearLayout rowsView = (LinearLayout) convertView.findViewById(R.id.detail_rows);
		// A recycled card still holds the previous section's rows, so they are cleared before this
		// section's lines are added.
		rowsView.removeAllViews();
		for (String[] line : datas.get(section)) {
			View row = layoutInflater.inflate(R.layout.switchdetail_row, rowsView, false);
			((TextView) row.findViewById(R.id.detail_label)).setText(line[0]);
			// A null value shows as empty text, and the unit is appended only when a non-null
			// third entry exists: {label, "12", "V"} shows "12V", and {label, null} shows "".
			String value = line[1] == null ? "" : line[1];
			((TextView) row.findViewById(R.id.detail_value)).setText(value + (line.length > 2 && line[2] != null ? line[2] : ""));
			rowsView.addView(row);
		}
		return convertView;
	}
}
