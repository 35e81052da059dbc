package com.quarivel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** open/close shared by the table classes: each open holds the shared database until its close. */
abstract class Table {

	private final Context context;
	protected SQLiteDatabase db;

	Table(Context context) {
		this.context = context;
	}

	public void open() {
		if (db == null)
			db = DBHelper.open(context);
	}

	public void close() {
		if (db != null) {
			db = null;
			DBHelper.release();
		}
	}
}
