/*
 * Lists the channels of StaticDatas.realTimeData, reading the shared object on every call so a
 * replaced realTimeData appears on the next refresh; while it is null the list is empty. Each row
 * shows the channel name and two views that are selected when control == 1 and when visibility ==
 * 1. Both views are tagged with the ChannelData itself, so a click on either one gives direct
 * access to its channel.
 */
package com.quarivel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.activity.R;
import com.quarivel.activity.SwitchSettingActivity;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.ChannelData;

import java.util.ArrayList;
import java.util.List;

/**
 * The box's lines (StaticDatas.realTimeData) with their remote-control and display toggles, both
 * tagged with the line's ChannelData; each line is given its row as position, which the
 * activity's replies use to find it again.
 */
public class SwitchSettingAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;

	public SwitchSettingAdapter(SwitchSettingActivity activity) {
		this.layoutInflater = LayoutInflater.from(activity);
	}

	private List<ChannelData> datas() {
		if (StaticDatas.realTimeData == null)
			return new ArrayList<ChannelData>();
		return StaticDatas.realTimeData.getDatas();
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
			convertView = layoutInflater.inflate(R.layout.switchsetting_cell, parent, false);
		ChannelData channel = datas().get(position);
		// Binding writes the row index into the shared ChannelData as a side effect, so a
		// channel's position is set only once its row has been drawn.
		channel.setPosition(position);
		((TextView) convertView.findViewById(R.id.setting_name)).setText(channel.getName());
		View remoteView = convertView.findViewById(R.id.setting_remote);
		View displayView = convertView.findViewById(R.id.setting_display);
		remoteView.setSelected(channel.getControl() == 1);
		displayView.setSelected(channel.getVisibility() == 1);
		remoteView.setTag(channel);
		displayView.setTag(channel);
		return convertView;
	}
}
