package com.quarivel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** Parent ("total channel") of each channel of the current box; "-1" = wired to the incoming line. */
public class WiringDB extends Table {

	public WiringDB(Context context) {
		super(context);
	}

	public void insert(String addr, String totalChannelId) {
		ContentValues v = new ContentValues();
		v.put("deviceId", DBHelper.boxId());
		v.put("addr", addr);
		v.put("totalChannelId", totalChannelId);
		db.insertWithOnConflict("wiring", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void update(String addr, String totalChannelId) {
		ContentValues v = new ContentValues();
		v.put("totalChannelId", totalChannelId);
		db.update("wiring", v, "deviceId = ? AND addr = ?", new String[] { DBHelper.boxId(), addr });
	}

	public void delete(String addr) {
		db.delete("wiring", "deviceId = ? AND addr = ?", new String[] { DBHelper.boxId(), addr });
	}

	/** The parent of addr, or null when none is stored. */
	public String getTotalChannelId(String addr) {
		List<String> list = column("totalChannelId", "addr", addr);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Whether some channel of the box is wired under id. */
	public boolean checkTotalChannel(String id) {
		return !column("addr", "totalChannelId", id).isEmpty();
	}

	/** The channels wired straight to the incoming line: their sum is the box's total. */
	public List<String> getDatas() {
		return column("addr", "totalChannelId", "-1");
	}

	private List<String> column(String column, String key, String value) {
		List<String> list = new ArrayList<String>();
		if (value == null)
			return list;
		Cursor c = db.query("wiring", new String[] { column }, "deviceId = ? AND " + key + " = ?",
				new String[] { DBHelper.boxId(), value }, null, null, "rowid");
		try {
			while (c.moveToNext())
				list.add(c.getString(0));
		} finally {
			c.close();
		}
		return list;
	}
}
