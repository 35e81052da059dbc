/*
 * Lists the total-road channels of StaticDatas.realTimeData as timezone_cell rows, with the name
 * on top and the info id as the description. The list is fetched again from the shared object on
 * every call and is empty while realTimeData is null.
 */
package com.quarivel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.activity.LeakActivity;
import com.quarivel.activity.R;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.ChannelData;

import java.util.ArrayList;
import java.util.List;

/** The box's total switches (StaticDatas.realTimeData); TotalSwitchView handles the clicks. */
public class TotalSwitchAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;

	public TotalSwitchAdapter(LeakActivity activity) {
		this.layoutInflater = LayoutInflater.from(activity);
	}

	private List<ChannelData> datas() {
		if (StaticDatas.realTimeData == null)
			return new ArrayList<ChannelData>();
		return StaticDatas.realTimeData.getTotalRoadDatas();
	}

	@Override
	public int getCount() {
		return datas().size();
	}

	@Override
	public Object getItem(int position) {
		return datas().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.timezone_cell, parent, false);
		ChannelData data = datas().get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(data.getName());
		((TextView) convertView.findViewById(R.id.description)).setText(data.getInfoId());
		return convertView;
	}
}
