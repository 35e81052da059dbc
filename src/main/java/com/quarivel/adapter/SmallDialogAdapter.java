/*
 * Shows a fixed String array as one-line timezone_cell rows, filling only the name view and hiding
 * the description. A null array gives an empty list, and because position is also the item id, a
 * clicked row index is directly an index into items.
 */
package com.quarivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.activity.R;

/** Text rows of SmallDialog's bottom sheet; the list reports the clicked index. */
public class SmallDialogAdapter extends BaseAdapter {
	private String[] items;
	private LayoutInflater layoutInflater;

	public SmallDialogAdapter(Context context, String[] items) {
		this.items = items;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.timezone_cell, parent, false);
		((TextView) convertView.findViewById(R.id.name)).setText(items[position]);
		// Hidden on every bind so a recycled view never shows a description.
		convertView.findViewById(R.id.description).setVisibility(View.GONE);
		return convertView;
	}
}
