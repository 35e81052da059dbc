/*
 * Shows the static installation guide layout. It adds itself to the application's activity list on
 * create and removes itself on destroy, and the back button only finishes it.
 */
package com.quarivel.activity;

import android.os.Bundle;
import android.view.View;

import com.quarivel.application.SysApplication;

/** The box installation guide (row 0 of UseElectricBoxActivity). */
public class InstallationActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.installation);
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
