/*
 * Lists the owning AlarmSettingActivity's alarm records, reading its datas field directly on each
 * call so changes there appear after the next refresh. Each row shows the record's info text and a
 * check button that is selected when the status is 1.
 */
package com.quarivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarivel.activity.AlarmSettingActivity;
import com.quarivel.activity.R;
import com.quarivel.model.AlarmRecData;

public class AlarmSettingAdapter extends BaseAdapter {
	/**
	 * Cast in the constructor; a context that is not AlarmSettingActivity throws
	 * ClassCastException.
	 */
	private AlarmSettingActivity context;

	private LayoutInflater layoutInflater;

	public AlarmSettingAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		this.context = (AlarmSettingActivity) context;
	}

	@Override
	public int getCount() {
		if (context.datas != null) {
			return context.datas.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a missing list or an out-of-range position instead of throwing.
		if (context.datas != null && position >= 0
				&& position < context.datas.size()) {
			return context.datas.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.alarmsetting_cell, null);
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			holder.checkView = (ImageButton) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AlarmRecData alarm = context.datas.get(position);
		holder.textView.setText(alarm.getInfo());

		// Any status other than 1 clears the selection, resetting a recycled button.
		if (alarm.getStatus() == 1) {
			holder.checkView.setSelected(true);
		} else {
			holder.checkView.setSelected(false);
		}

		// Row index on the button so a click handler holding only the button can find its record.
		holder.checkView.setTag(position);

		return convertView;
	}

	class ViewHolder {

		private TextView textView;
		private ImageButton checkView;

	}

}
