/*
 * Info logging under one fixed tag; String.valueOf turns a null message into "null".
 */
package com.quarivel.toole;

import android.util.Log;

import com.quarivel.activity.BuildConfig;

/** 日志：仅调试版输出（部分日志含服务器应答） */
public class L {

	private static final String TAG = "quarivel";

	public static void i(String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, String.valueOf(msg));
		}
	}
}
