/*
 * Settings screen with a tip check box and links to the alarm-setting and default-box screens.
 * init restores the check box's selected state from Tooles.readSetupTip. selectAction flips the
 * clicked view's state and saves it at once with Tooles.saveSetupTip, so nothing needs saving on
 * leave.
 */
package com.quarivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

public class SetupActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage{

	private boolean isCheck = false;
	private ImageButton ibCheck;
	private HandlerUtil.HandlerMessage handler;
	
	@Override
	public void handlerMessage(Message msg) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		handler = new HandlerUtil.HandlerMessage(this);
		init();
	}
	
	private void init(){
		isCheck = Tooles.readSetupTip(this);
		ibCheck = (ImageButton) findViewById(R.id.check);
		ibCheck.setSelected(isCheck);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	public void selectAction(View view){
		// Toggles the clicked view itself; isCheck keeps only the value read in init.
		boolean selected = !view.isSelected();
		view.setSelected(selected);
		Tooles.saveSetupTip(selected, this);
	}
	
	public void newAlarmAction(View view){
		Intent intent = new Intent(this,AlarmSettingActivity.class);
		startActivity(intent);
	}
	
	public void defaultAction(View view){
		Intent intent = new Intent(this,DefaultBoxActivity.class);
		startActivity(intent);
	}
	
	public void backAction(View view){
		finish();
	}
	
}
