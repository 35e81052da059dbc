package com.quarivel.db;

import android.content.Context;

import com.quarivel.model.DeviceData;

import java.util.List;

/** The one box chosen at start-up (the last one used): a single row, replaced on each insert. */
public class AutoDeviceDB extends Table {

	public AutoDeviceDB(Context context) {
		super(context);
	}

	public void insert(DeviceData data) {
		db.beginTransaction();
		try {
			db.delete("auto_device", null, null);
			db.insert("auto_device", null, DevicesDB.values(data));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The stored box, or null when there is none. */
	public DeviceData getData() {
		List<DeviceData> list = DevicesDB.read(db, "auto_device");
		return list.isEmpty() ? null : list.get(0);
	}

	public void updateData(DeviceData data) {
		db.update("auto_device", DevicesDB.values(data), "loginId = ?", new String[] { DBHelper.upper(data.getLoginId()) });
	}

	public void delete(String loginId) {
		db.delete("auto_device", "loginId = ?", new String[] { DBHelper.upper(loginId) });
	}
}
