package com.quarivel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quarivel.model.ChannelData;

import java.util.ArrayList;
import java.util.List;

/** The lines the user put on MainActivity's pages as control tiles, per box; indexId is the row id. */
public class ControlSwitchsDB extends Table {

	public ControlSwitchsDB(Context context) {
		super(context);
	}

	/** Adds a tile for the current box. */
	public void insert(ChannelData data) {
		ContentValues v = values(data);
		v.put("deviceId", DBHelper.boxId());
		v.put("infoId", data.getInfoId());
		db.insert("control_switchs", null, v);
	}

	/** The current box's tiles in the order they were added. */
	public List<ChannelData> getDatas() {
		List<ChannelData> list = new ArrayList<ChannelData>();
		Cursor c = db.query("control_switchs", new String[] { "indexId", "infoId", "name", "type", "oc", "enablectrl", "power" },
				"deviceId = ?", new String[] { DBHelper.boxId() }, null, null, "indexId");
		try {
			while (c.moveToNext()) {
				ChannelData data = new ChannelData();
				data.setIndexId(c.getInt(0));
				data.setInfoId(c.getString(1));
				data.setName(c.getString(2));
				data.setType(c.getString(3));
				data.setOc(c.getInt(4) != 0);
				data.setEnablectrl(c.getInt(5) != 0);
				data.setPower(c.getString(6));
				list.add(data);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Whether the current box has a tile for line addr. */
	public boolean check(String addr) {
		Cursor c = db.query("control_switchs", new String[] { "indexId" }, "deviceId = ? AND infoId = ?",
				new String[] { DBHelper.boxId(), addr }, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** Refreshes the current box's tiles of this line from its latest reading. */
	public void updateDevice(ChannelData data) {
		db.update("control_switchs", values(data), "deviceId = ? AND infoId = ?", new String[] { DBHelper.boxId(), data.getInfoId() });
	}

	public void delete(String deviceId) {
		db.delete("control_switchs", "deviceId = ?", new String[] { DBHelper.upper(deviceId) });
	}

	/** Removes one tile; true when a row was deleted. */
	public boolean delete(int indexId) {
		return db.delete("control_switchs", "indexId = ?", new String[] { String.valueOf(indexId) }) > 0;
	}

	private static ContentValues values(ChannelData data) {
		ContentValues v = new ContentValues();
		v.put("name", data.getName());
		v.put("type", data.getType());
		v.put("oc", data.isOc() ? 1 : 0);
		v.put("enablectrl", data.isEnablectrl() ? 1 : 0);
		v.put("power", data.getPower());
		return v;
	}
}
