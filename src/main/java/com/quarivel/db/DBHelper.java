/*
 * Keeps one SQLiteOpenHelper for the app and counts the table objects using it: open creates the
 * helper if needed and adds a user, and release drops one and closes the helper when none remain.
 * onCreate builds every table at version 1, and boxId gives the upper-case login id that scopes
 * per-box rows.
 */
package com.quarivel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarivel.common.Config;
import com.quarivel.common.StaticDatas;

/** The one helper over Config.DBNAME shared by every table class; open while any of them is open. */
final class DBHelper extends SQLiteOpenHelper {

	private static DBHelper instance;
	/**
	 * Number of open calls not yet released: two tables open gives 2, one close leaves 1 with the
	 * database still open, and the second close closes it.
	 */
	private static int users;
	private final Context app;

	private DBHelper(Context app) {
		super(app, Config.DBNAME, null, 1);
		this.app = app;
	}

	static synchronized SQLiteDatabase open(Context context) {
		// A different application context replaces the helper and restarts the count at 0.
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new DBHelper(context.getApplicationContext());
			users = 0;
		}
		users++;
		return instance.getWritableDatabase();
	}

	static synchronized void release() {
		// A release with no users left is ignored.
		if (users > 0 && --users == 0) {
			instance.close();
			instance = null;
		}
	}

	/** Upper-case login id of the current box, which scopes per-box rows ("" with no box). */
	static String boxId() {
		if (StaticDatas.deviceData == null || StaticDatas.deviceData.getLoginId() == null)
			return "";
		return StaticDatas.deviceData.getLoginId().toUpperCase();
	}

	static String upper(String s) {
		return s == null ? "" : s.toUpperCase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE devices (loginId TEXT PRIMARY KEY, passwork TEXT, name TEXT, city TEXT)");
		db.execSQL("CREATE TABLE auto_device (loginId TEXT PRIMARY KEY, passwork TEXT, name TEXT, city TEXT)");
		db.execSQL("CREATE TABLE wiring (deviceId TEXT, addr TEXT, totalChannelId TEXT, PRIMARY KEY (deviceId, addr))");
		db.execSQL("CREATE TABLE control_switchs (indexId INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT, infoId TEXT,"
				+ " name TEXT, type TEXT, oc INTEGER, enablectrl INTEGER, power TEXT)");
		db.execSQL("CREATE TABLE channels (deviceId TEXT, infoId TEXT)");
		db.execSQL("CREATE TABLE control_channels (deviceId TEXT, infoId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
