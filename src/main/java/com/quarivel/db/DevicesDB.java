/*
 * Stores boxes in the devices table with the login id upper-cased on every write and lookup, so
 * ids that differ only in case map to one row. values and read are static so AutoDeviceDB can
 * reuse them on its auto_device table, which has the same columns.
 */
package com.quarivel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarivel.model.DeviceData;

import java.util.ArrayList;
import java.util.List;

/** Boxes kept on the phone (added while the server could not take them), keyed by upper-case login id. */
public class DevicesDB extends Table {

	public DevicesDB(Context context) {
		super(context);
	}

	public void insert(DeviceData data) {
		// loginId is the primary key, so inserting "ab12" after "AB12" replaces the old row
		// instead of adding one.
		db.insertWithOnConflict("devices", null, values(data), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean delete(String mac) {
		return db.delete("devices", "loginId = ?", new String[] { DBHelper.upper(mac) }) > 0;
	}

	public boolean updateDevice(DeviceData data) {
		// Only changes an existing row: it returns false and inserts nothing when the id is
		// absent.
		return db.update("devices", values(data), "loginId = ?", new String[] { DBHelper.upper(data.getLoginId()) }) > 0;
	}

	public boolean checkDeviceId(String loginId) {
		Cursor c = db.query("devices", new String[] { "loginId" }, "loginId = ?", new String[] { DBHelper.upper(loginId) }, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public List<DeviceData> getDevices() {
		return read(db, "devices");
	}

	static ContentValues values(DeviceData data) {
		ContentValues v = new ContentValues();
		v.put("loginId", DBHelper.upper(data.getLoginId()));
		v.put("passwork", data.getPasswork());
		v.put("name", data.getName());
		v.put("city", data.getCity());
		return v;
	}

	static List<DeviceData> read(SQLiteDatabase db, String table) {
		List<DeviceData> list = new ArrayList<DeviceData>();
		// Rows come back in rowid order, and loginId is returned as stored, in upper case.
		Cursor c = db.query(table, new String[] { "loginId", "passwork", "name", "city" }, null, null, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				DeviceData data = new DeviceData();
				data.setLoginId(c.getString(0));
				data.setPasswork(c.getString(1));
				data.setName(c.getString(2));
				data.setCity(c.getString(3));
				list.add(data);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
