/*
 * Shows the strings in the activity's datas list as check_cell rows, reading that list again on
 * every call so the rows follow its current contents. Only the name text is filled, and the
 * check_item view is tagged with the row index as an Integer.
 */
package com.quarivel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.activity.R;
import com.quarivel.activity.SearchActivity;

/** Box ids found on the LAN (SearchActivity.datas); rows tagged with their index. */
public class SearchAdapter extends BaseAdapter {
	private SearchActivity activity;
	private LayoutInflater layoutInflater;

	public SearchAdapter(SearchActivity activity) {
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return activity.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.check_cell, parent, false);
		// The icon and check_text are hidden on every bind, not only on inflate, so a recycled
		// view is reset each time.
		convertView.findViewById(R.id.check_icon).setVisibility(View.GONE);
		((TextView) convertView.findViewById(R.id.check_name)).setText(activity.datas.get(position));
		convertView.findViewById(R.id.check_text).setVisibility(View.GONE);
		// Each bind overwrites the tag, so a recycled row never keeps a stale index.
		convertView.findViewById(R.id.check_item).setTag(position);
		return convertView;
	}
}
