package com.quarivel.db;

import android.content.Context;

/** Per-box channel rows, keyed by the box's upper-case login id. */
public class ChannelsDB extends Table {

	public ChannelsDB(Context context) {
		super(context);
	}

	public void delete(String deviceId) {
		db.delete("channels", "deviceId = ?", new String[] { DBHelper.upper(deviceId) });
	}
}
