/*
 * Keeps a named list of tiles of one type in ControlSwitchsDB, -2 or -3 from the "type" extra,
 * with -2 as the default. Each tile is stored with both its line id and its type set to that type,
 * so load picks out this screen's tiles by matching the line id. Adding or deleting writes to the
 * database, reloads the list and asks MainActivity's pager to rebuild when that pager exists.
 */
package com.quarivel.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.application.SysApplication;
import com.quarivel.common.StaticDatas;
import com.quarivel.db.ControlSwitchsDB;
import com.quarivel.model.ChannelData;
import com.quarivel.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiles on MainActivity's pages for devices the box does not switch itself: type -2 smart devices,
 * -3 door locks. A tile's line id is its type, which MainActivity.controlAction reports as not online.
 */
public class ControlDeviceActivity extends BaseActivity {

	private String type;
	private EditText nameView;
	private DeviceAdapter adapter;
	private List<ChannelData> tiles = new ArrayList<ChannelData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controldevice);
		// Held as a string because it is compared with, and stored as, a line id.
		type = String.valueOf(getIntent().getIntExtra("type", -2));
		((TextView) findViewById(R.id.controldevice_title))
				.setText(type.equals("-3") ? R.string.adapters_menu_lock : R.string.adapters_menu_device);
		nameView = findViewById(R.id.controldevice_name);
		adapter = new DeviceAdapter();
		((ListView) findViewById(R.id.controldevice_list)).setAdapter(adapter);
		load();
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	private void load() {
		ControlSwitchsDB db = new ControlSwitchsDB(this);
		db.open();
		// A new list on each load, filtered from all stored tiles, so real lines and tiles of the
		// other type are left out.
		tiles = new ArrayList<ChannelData>();
		for (ChannelData t : db.getDatas())
			if (type.equals(t.getInfoId()))
				tiles.add(t);
		db.close();
		adapter.notifyDataSetChanged();
	}

	private void changed() {
		// Refreshes the pager only when MainActivity and its pager both exist.
		load();
		if (StaticDatas.mainActivity != null && StaticDatas.mainActivity.pagerAdapter != null)
			StaticDatas.mainActivity.pagerAdapter.updateData();
	}

	public void backAction(View view) {
		finish();
	}

	public void addAction(View view) {
		String name = nameView.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(this, "请输入名称！", Toast.LENGTH_SHORT).show();
			return;
		}
		ChannelData data = new ChannelData();
		data.setInfoId(type);
		data.setType(type);
		data.setName(name);
		ControlSwitchsDB db = new ControlSwitchsDB(this);
		db.open();
		db.insert(data);
		db.close();
		// Clears the field so the next name starts empty.
		nameView.setText("");
		changed();
	}

	public void itemClickAction(View view) {
		// The tag is the row position set in getView; the tile is fetched now, before the confirm
		// dialog.
		final ChannelData data = tiles.get((Integer) view.getTag());
		Tooles.confirm(this, "您确定删除" + data.getName() + "？", new Runnable() {
			public void run() {
				ControlSwitchsDB db = new ControlSwitchsDB(ControlDeviceActivity.this);
				db.open();
				// Deletes by the stored index id, so tiles that share a name are told apart.
				db.delete(data.getIndexId());
				db.close();
				changed();
			}
		});
	}

	private class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tiles.size();
		}

		@Override
		public Object getItem(int position) {
			return tiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(ControlDeviceActivity.this).inflate(R.layout.timezone_cell, parent, false);
			((TextView) convertView.findViewById(R.id.name)).setText(tiles.get(position).getName());
			((TextView) convertView.findViewById(R.id.description)).setText(R.string.lines_tap_delete);
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					itemClickAction(v);
				}
			});
			return convertView;
		}
	}
}
