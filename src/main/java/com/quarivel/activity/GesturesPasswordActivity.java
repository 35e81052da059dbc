/*
 * Locks the app behind the stored gesture pattern. ContentView compares each drawing with the
 * saved string and calls back with the result. On success it clears SysApplication.isLock and
 * closes the screen; on failure it turns the hint red. Back is consumed, so only a correct pattern
 * leaves this screen.
 */
package com.quarivel.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarivel.application.SysApplication;
import com.quarivel.gesturespassword.ContentView;
import com.quarivel.gesturespassword.Drawl;

/**
 * The app lock: the stored gesture pattern (prefs "appPassWord"/"app_password", set by
 * SettingAppPasswordActivity) must be drawn to go on; Back does not leave it.
 */
public class GesturesPasswordActivity extends BaseActivity {

	private TextView tigView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gestures_password);
		tigView = findViewById(R.id.gestures_tig);
		// "" when no pattern has been saved.
		String password = getSharedPreferences("appPassWord", Context.MODE_PRIVATE).getString("app_password", "");
		new ContentView(this, password, new Drawl.GestureCallBack() {
			@Override
			public void checkedSuccess() {
				SysApplication.isLock = false;
				finish();
			}

			@Override
			public void checkedFail() {
				tigView.setTextColor(Color.RED);
				tigView.setText("图案错误，请重新绘制");
			}

			@Override
			public void getPassword(String password) {
			}
		}).setParentView((FrameLayout) findViewById(R.id.gestures_body));
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for Back without calling super swallows the key; other keys take the
		// default path.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
