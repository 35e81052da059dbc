/*
 * Shows the help layout; it registers with SysApplication in onCreate, unregisters in onDestroy,
 * and backAction closes it.
 */
package com.quarivel.activity;

import android.os.Bundle;
import android.view.View;

import com.quarivel.application.SysApplication;

/**
 * 帮助中心: how the app's main functions are used.
 */
public class HelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}
}
