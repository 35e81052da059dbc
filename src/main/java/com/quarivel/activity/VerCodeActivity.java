/*
 * Checks the typed phone number and requests a code from the server, then continues once the
 * server answers. nextAction sends RSA-encrypted JSON through IntefaceManager, and the reply
 * returns on handler to handlerMessage. Message 2 closes the loading dialog and moves on with the
 * phone; message 33 only closes the dialog. The type field, read in onCreate, picks the title,
 * goes in the request, and chooses the next screen.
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

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.RSAUtils;
import com.quarivel.toole.Tooles;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * First step of registration (type 1) or password reset (any other type). It checks the phone
 * number and requests a code, then opens RegisterActivity or ChangePwdActivity with the phone.
 */
public class VerCodeActivity extends AppCompatActivity implements HandlerUtil.OnReceiveMessage {

	private TextView titleView;
	private EditText phoneInputBoxView;
	private Dialog dialog; 
	/**
	 * Defaults to 1, and onCreate overwrites it from the "type" intent extra, whose own default is
	 * also 1.
	 */
	private int type = 1;
	
	private HandlerUtil.HandlerMessage handler;
	@Override
	public void handlerMessage(Message msg) {
		if(msg.what == 2){
			if(dialog != null){
				dialog.dismiss();
			}
			// The phone is read from the box when the reply arrives, not when the request was
			// sent, so it reflects the box's text at that moment.
			String phone = phoneInputBoxView.getText().toString();
			Intent intent = null;
			if(type == 1){
				intent = new Intent(VerCodeActivity.this,RegisterActivity.class);
			}else{
				intent = new Intent(VerCodeActivity.this,ChangePwdActivity.class);
			}
			intent.putExtra("phone", phone);
			startActivity(intent);
		}else if(msg.what == 33){
			if(dialog != null){
				dialog.dismiss();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the title is set below, because the title depends on it.
		type = getIntent().getIntExtra("type", 1);
		Tooles.setWindowStatusBarColor(this, R.color.act_theme1);
		setContentView(R.layout.vercode);
		handler = new HandlerUtil.HandlerMessage(this);
		titleView = (TextView)findViewById(R.id.title);
		phoneInputBoxView = (EditText)findViewById(R.id.vercode_ph);
		if(type == 1){
			titleView.setText("手机注册");
		}else{
			titleView.setText("忘记密码");
		}
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued replies so none can start an activity after this one is destroyed, and
		// closes a loading dialog they would have closed.
		handler.removeCallbacksAndMessages(null);
		if(dialog != null){
			dialog.dismiss();
		}
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View view){
		finish();
	}

	public void loginAction(View view){
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
	}
	
	public void nextAction(View view){
		if(check()){
			String phone = phoneInputBoxView.getText().toString();
			dialog = Tooles.createLoadingDialog(this, "请稍等...");
			dialog.show();
			HashMap<String, Object> params = new HashMap<>();
			// Scales the value from getTimeStamp0 by 1000 using a long multiplier, so an int
			// result cannot overflow: 1700000000 becomes "1700000000000".
			String curTime = (Tooles.getTimeStamp0(Tooles.getDateTime())*1000L)+"";
			params.put("phone",phone);
			params.put("type",type);
			params.put("curTime",curTime);
			// The map is serialized to JSON with Gson, encrypted by RSAUtils, then sent; the
			// answer arrives as a message on handler.
			IntefaceManager.sendIdentify(RSAUtils.getEncryptPublicKey(new Gson().toJson(params)), handler, this);
		}
	}
	
	/**
	 * Checks run in order: empty, length other than 11, then no network. The first failure shows
	 * its toast and returns false. Only the length of the number is tested here, not its digits.
	 */
	private boolean check(){
		String phone = phoneInputBoxView.getText().toString();
		int state = Tooles.checkNetState(this);
		if(phone.length() == 0){
			Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(phone.length() != 11){
			Toast.makeText(this, "输入的手机号码格式错误！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(state == 0){
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@SuppressWarnings("unused")
	private boolean isPhoneValid(String phone) {
		final String PHONE_PATTERN = "^((13[0-9])|145|147|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
		Pattern pattern = Pattern.compile(PHONE_PATTERN);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}
}
