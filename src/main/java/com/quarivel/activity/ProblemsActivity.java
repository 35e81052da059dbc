/*
 * Trims the typed text and refuses to send when it is empty. Otherwise it adds the selected box's
 * login id when a box is selected, then always adds the app name and version name. The result goes
 * out as plain text in an ACTION_SEND intent through the system chooser. Creation and destruction
 * register and unregister the activity with SysApplication.
 */
package com.quarivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quarivel.application.SysApplication;
import com.quarivel.common.StaticDatas;

/**
 * 故障申报: the user describes a fault and sends it, with the current box and the app version,
 * through an app of their choice (mail, messaging).
 */
public class ProblemsActivity extends BaseActivity {

	private EditText inputBoxView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problems);
		inputBoxView = findViewById(R.id.problems_edit);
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

	public void sendAction(View view) {
		String text = inputBoxView.getText().toString().trim();
		// Whitespace-only input trims to length 0, so it also shows the hint toast and nothing is
		// sent.
		if (text.length() == 0) {
			Toast.makeText(this, "请描述遇到的问题", Toast.LENGTH_SHORT).show();
			return;
		}
		// With no box selected, the box line is left out instead of failing on a null device.
		if (StaticDatas.deviceData != null) {
			text += "\n电箱：" + StaticDatas.deviceData.getLoginId();
		}
		text += "\n" + getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME;
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.acc_problems));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser title and the mail subject both use the acc_problems string.
		startActivity(Intent.createChooser(intent, getString(R.string.acc_problems)));
	}
}
