/*
 * Asks for a Wi-Fi password for the SSID passed in the intent and sends both to the current box.
 * The request goes through the server API or over local UDP, depending on the device's state.
 * Replies 1 and 9 mean success: the mode becomes WAN and ElectricBoxActivity is brought back.
 * Replies 2 and 10 only report failure.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

import java.util.HashMap;

public class WifiPwdActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	private EditText inputBoxView;
	private HandlerUtil.HandlerMessage handler;
	private Dialog dialog; 
	private TextView titleView;
	private String SSID;
	
	@Override
	public void handlerMessage(Message msg) {
		// Every reply closes the loading dialog, including codes the switch ignores.
		if(dialog != null){
			dialog.dismiss();
		}
		switch (msg.what) {
		case 1:
			StaticDatas.WanORLan = "WAN";
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this,ElectricBoxActivity.class);
			// CLEAR_TOP brings back the existing ElectricBoxActivity and finishes the screens
			// above it, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 2:
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			break;
		case 9:
			StaticDatas.WanORLan = "WAN";
			// Unlike case 1, this path also clears the device's UDP flag, so the next sureAction
			// takes the server route.
			StaticDatas.deviceData.setUDP(false);
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			Intent intent1 = new Intent(this,ElectricBoxActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			break;
		case 10:
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SSID = getIntent().getStringExtra("SSID");
		setContentView(R.layout.edit_personal);
		handler = new HandlerUtil.HandlerMessage(this);
		titleView = (TextView)findViewById(R.id.title);
		inputBoxView = (EditText)findViewById(R.id.edit);
		titleView.setText("输入密码");
		inputBoxView.setHint("密码");
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View view){
		finish();
	}
	
	public void sureAction(View view){
		String password = inputBoxView.getText().toString();
		// Keeps null out of the request map; both values are sent as empty strings at worst.
		if(password == null) password = "";
		if(SSID == null) SSID = "";
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("ssid", SSID);
		paramsMap.put("pwd", password);
		dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
		dialog.show();
		// The server route is used when UDP is off or the device IP is empty; otherwise the same
		// map goes over UDP. Both answer on the same handler.
		if(!StaticDatas.deviceData.isUDP() || StaticDatas.deviceData.getIp().length() <= 0){
			IntefaceManager.sendNetWork(paramsMap, handler, this);
		}else{
			UDPManager.getInstance().sendNetWork(paramsMap, handler);
		}
	}

}
