/*
 * Shows the app's name screen with the version name from BuildConfig filled into the acc_version
 * string. It registers with SysApplication while it lives, and back simply finishes it.
 */
package com.quarivel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarivel.application.SysApplication;

/**
 * 关于我们: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.acc_version, BuildConfig.VERSION_NAME));
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addActivity call in onCreate.
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}
}
