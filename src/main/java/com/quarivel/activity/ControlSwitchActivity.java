/*
 * Lists the current box's lines from StaticDatas.realTimeData and marks those already saved as
 * tiles in ControlSwitchsDB. A tap adds the line as a tile, or deletes the tile found by its line
 * id, then reloads both lists and has MainActivity's pager rebuild. Realtime broadcasts reload
 * only when the line count changes, while a device switch always reloads.
 */
package com.quarivel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.application.SysApplication;
import com.quarivel.common.StaticDatas;
import com.quarivel.db.ControlSwitchsDB;
import com.quarivel.model.ChannelData;

import java.util.ArrayList;
import java.util.List;

/** Chooses which of the current box's lines are control tiles on MainActivity's pages (ControlSwitchsDB). */
public class ControlSwitchActivity extends BaseActivity {

	private MyBroadcastReciver myBroadcastRecive;
	private TextView emptyView;
	private LineAdapter adapter;
	/**
	 * A copy of the realtime lines, so positions stay fixed until the next load even if the shared
	 * list changes.
	 */
	private List<ChannelData> lines = new ArrayList<ChannelData>();
	/**
	 * Every stored tile, including the -2 and -3 device tiles, matched to lines by line id.
	 */
	private List<ChannelData> tiles = new ArrayList<ChannelData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controlswitch);
		emptyView = findViewById(R.id.controlswitch_empty);
		adapter = new LineAdapter();
		((ListView) findViewById(R.id.controlswitch_list)).setAdapter(adapter);
		load();

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null)
			unregisterReceiver(myBroadcastRecive);
		SysApplication.getInstance().removeActivity(this);
	}

	private void load() {
		lines = StaticDatas.realTimeData == null ? new ArrayList<ChannelData>()
				: new ArrayList<ChannelData>(StaticDatas.realTimeData.getDatas());
		ControlSwitchsDB db = new ControlSwitchsDB(this);
		db.open();
		tiles = db.getDatas();
		db.close();
		// The empty text shows only when there are no lines.
		emptyView.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Linear search by line id; the first match wins, and null means the line has no tile. infoId
	 * must not be null.
	 */
	private ChannelData tile(String infoId) {
		for (ChannelData t : tiles)
			if (infoId.equals(t.getInfoId()))
				return t;
		return null;
	}

	public void backAction(View view) {
		finish();
	}

	/** Adds the line as a tile, or removes its tile. */
	public void itemClickAction(View view) {
		ChannelData line = lines.get((Integer) view.getTag());
		ChannelData t = tile(line.getInfoId());
		ControlSwitchsDB db = new ControlSwitchsDB(this);
		db.open();
		// An existing tile is deleted by its index id; otherwise the line itself is inserted as a
		// new tile.
		if (t != null)
			db.delete(t.getIndexId());
		else
			db.insert(line);
		db.close();
		load();
		if (StaticDatas.mainActivity != null && StaticDatas.mainActivity.pagerAdapter != null)
			StaticDatas.mainActivity.pagerAdapter.updateData();
	}

	private class LineAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return lines.size();
		}

		@Override
		public Object getItem(int position) {
			return lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(ControlSwitchActivity.this).inflate(R.layout.check_cell, parent, false);
			ChannelData line = lines.get(position);
			boolean shown = tile(line.getInfoId()) != null;
			((TextView) convertView.findViewById(R.id.check_name)).setText(line.getName());
			((TextView) convertView.findViewById(R.id.check_text)).setText(shown ? "已添加到首页" : "");
			convertView.findViewById(R.id.check_icon).setSelected(shown);
			// The position tag is set on check_item, not on the row, so the view clicked must be
			// that one.
			convertView.findViewById(R.id.check_item).setTag(position);
			return convertView;
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// && binds tighter than ||, so this reloads when realtime data exists and its line
			// count differs from the list's, or on any selectDevice broadcast; a realtime update
			// with the same count does not reload.
			if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() != lines.size()
					|| "cn.update.selectDevice".equals(intent.getAction()))
				load();
		}
	}
}
