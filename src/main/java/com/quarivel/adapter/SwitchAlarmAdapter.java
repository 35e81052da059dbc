/*
 * Binds CommonData entries as rows holding a name and an ImageButton that is selected when the
 * value is "1". Tapping the button flips its selected state and passes the new state and the row
 * position to the listener set through setOnItemClickListener, if there is one. The adapter does
 * not write the new state back into CommonData, so the next bind shows the stored value again
 * unless the listener updates the list.
 */
package com.quarivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarivel.activity.R;
import com.quarivel.interfaces.ItemCheckListener;
import com.quarivel.model.CommonData;

import java.util.List;

/** Name + check rows (value "1" = checked); a tap flips the check and reports it to the listener. */
public class SwitchAlarmAdapter extends BaseAdapter {
	private List<CommonData> datas;
	private LayoutInflater layoutInflater;
	private ItemCheckListener listener;

	public SwitchAlarmAdapter(Context context, List<CommonData> datas) {
		this.datas = datas;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public void setOnItemClickListener(ItemCheckListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.alarmsetting_cell, parent, false);
		CommonData data = datas.get(position);
		((TextView) convertView.findViewById(R.id.text)).setText(data.getName());
		ImageButton checkView = (ImageButton) convertView.findViewById(R.id.check);
		checkView.setSelected("1".equals(data.getValue()));
		// A new click listener is set on every bind, so the captured position always matches the
		// row this recycled view now shows.
		checkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				if (listener != null)
					listener.itemCheck(v.isSelected(), position);
			}
		});
		return convertView;
	}
}
