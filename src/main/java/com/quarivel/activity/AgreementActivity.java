/*
 * Shows the registration agreement layout under a fixed title, and the back action closes the
 * screen.
 */
package com.quarivel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AgreementActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		TextView titleView=(TextView) findViewById(R.id.title);
		titleView.setText("示例APP注册协议");
	}

	public void backAction(View btn) {
		this.finish();
	}
}
