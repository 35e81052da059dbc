package com.quarivel.db;

import android.content.Context;

/** Per-box control-channel rows, keyed by the box's upper-case login id. */
public class ControlChannelsDB extends Table {

	public ControlChannelsDB(Context context) {
		super(context);
	}

	public void delete(String deviceId) {
		db.delete("control_channels", "deviceId = ?", new String[] { DBHelper.upper(deviceId) });
	}
}
