/*
 * Second-step login screen that checks an SMS code for the phone held in StaticDatas. codeAction
 * requests a code; reply 2 starts a 60-second resend countdown. loginAction sends the typed code;
 * reply 1 saves the login and runs goHomeView. Reply 4 keeps the user profile and asks for the
 * device list. goHomeView merges cached and database devices into StaticDatas.userDevices, picks
 * the active device, then opens MainActivity.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.db.AutoDeviceDB;
import com.quarivel.db.DevicesDB;
import com.quarivel.model.DeviceData;
import com.quarivel.model.UserPersonal;
import com.quarivel.services.SearchDeviceService;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;
import com.quarivel.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VerifyActivity extends AppCompatActivity implements HandlerUtil.OnReceiveMessage {

	private TextView phoneView,codeView;
	private Timer timer;
	private EditText codeInputBox;
	private Dialog dialog;
	private UserPersonal userPersonal;
	/**
	 * Set from the "isAppStart" extra. It hides the back button, and the Back key then asks
	 * whether to quit the app.
	 */
	private boolean isAppStart = false;
	/**
	 * Counts down from 60. A value of 60 with a null timer means no countdown is running, the
	 * condition codeAction and checkCode both test.
	 */
	private int time = 60;
	private HandlerUtil.HandlerMessage handler;
	@Override
	public void handlerMessage(Message msg) {
		// Replies 1, 2, 3 and 5 close the loading dialog; 3 and 5 do nothing more, and reply 4
		// leaves the dialog as it is.
		if(msg.what == 1 || msg.what == 2 || msg.what == 3 || msg.what == 5){
			if(dialog != null){
				dialog.dismiss();
			}
		}
		switch (msg.what) {
		case 1:
			Tooles.saveLoginData(StaticDatas.userId, this);
			goHomeView();
			break;
		case 2:
			checkCode();
			break;
		case 4:
			Bundle bundle = msg.getData();
			UserPersonal data = (UserPersonal) bundle.getSerializable("Data");
			// A missing profile keeps the previous one, so goHomeView's weak or expired password
			// check still sees it.
			if(data != null)
				userPersonal = data;
			IntefaceManager.sendUserDevices(handler, this);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().getBooleanExtra("isAppStart", false))
			isAppStart = true;
		Tooles.setWindowStatusBarColor(this, R.color.act_login);
		setContentView(R.layout.verify);
		Button backButton = (Button)findViewById(R.id.backBut);
		if(isAppStart){
			backButton.setVisibility(View.GONE);
		}
		phoneView = (TextView)findViewById(R.id.userlogin_ph);
		codeInputBox = (EditText)findViewById(R.id.userlogin_pwd);
		codeView = (TextView)findViewById(R.id.code);
		handler = new HandlerUtil.HandlerMessage(this);
		SysApplication.getInstance().addActivity(this);
		// Shows only the masked form of the number; see maskPhone.
		phoneView.setText(maskPhone(StaticDatas.StaticPhone));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
		// Clears the shared client reference held in StaticDatas when this screen goes away.
		StaticDatas.mobileClient = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count test ignores auto-repeated Back presses. Returning true for every key
		// consumes them, so Back never finishes this screen; it shows the quit prompt only when
		// isAppStart is set.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(isAppStart){
				dialog();
			}
		}
		return true;
	}
	
	private void dialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("确定要退出应用吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					// If the running-service check throws, the service is stopped anyway, and the
					// app exits in either case.
					if(Tooles.isServiceRunning(VerifyActivity.this, "com.quarivel.services.SearchDeviceService")){
						stopService(new Intent(VerifyActivity.this, SearchDeviceService.class));
					}
				} catch (Exception e) {
					stopService(new Intent(VerifyActivity.this, SearchDeviceService.class));
				}
				SysApplication.getInstance().exit();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void backAction(View view){
		finish();
	}
	
	public void codeAction(View view){
		// Blocks a new code request while the countdown runs, so a code can be requested at most
		// once per 60 seconds.
		if(time == 60 && timer == null){
			dialog = Tooles.createLoadingDialog(this, "发送中...");
			dialog.show();
			IntefaceManager.sendSmsCodeSend(handler, this);
		}
	}
	
	public void loginAction(View view){
		if(check()){
			dialog = Tooles.createLoadingDialog(this, "验证中...");
			dialog.show();
			IntefaceManager.sendSmsCodeVerify(codeInputBox.getText().toString(), handler, this);
		}
	}
	
	/**
	 * Keeps the first 3 and last 4 of an 11-character number: "13812345678" becomes "138****5678".
	 * Null or any other length is returned unchanged.
	 */
	private String maskPhone(String phone){
		if(phone != null && phone.length() == 11){
			return phone.substring(0, 3)+"****"+phone.substring(phone.length()-4, phone.length());
		}
		return phone;
	}
	
	// Starts the 60-second resend countdown shown on the code button
	private void checkCode(){
		// Timer ticks run on a background thread, so each tick posts to the UI thread before
		// touching codeView. It first shows 60, then 59 after one second and so on; when time
		// reaches 0 the timer is cancelled, time resets to 60 and the original label returns.
		if(time == 60 && timer == null){
			timer = new Timer();
			TimerTask task = new TimerTask(){   
				public void run(){
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							time--;
							if(time < 1){
								if(timer != null){
									timer.cancel();
									timer = null;
								}
								time = 60;
								codeView.setText("获取验证码");
							}else{
								codeView.setText(time+"秒");
							}
						}
					});
				}
			};
			codeView.setText(time+"秒");
			timer.scheduleAtFixedRate(task, 1000, 1000);
		}
	}
	
	private boolean check(){
		String code = codeInputBox.getText().toString();
		if(code.length() == 0){
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	

	private void goHomeView(){
		// Needs a user ID set by the earlier login step; without one nothing is loaded and no
		// screen opens.
		if (StaticDatas.userId == null ||StaticDatas.userId.length() == 0) {
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Cleared before refilling so repeated logins do not duplicate devices. Cached server
		// devices are added first, then database devices are inserted at index 0, so local ones
		// come first.
		StaticDatas.userDevices.clear();
		String filePath = StaticDatas.baseSaveUrl+ "/Cache/userdevices_"+StaticDatas.userId;
		File f1 = new File(filePath);
		if(f1.exists()){
			try {
				List<DeviceData> list = AnalyticalTooles.analyticalUserDevices(Tooles.readCacheFile(filePath),this);
				if(list != null)StaticDatas.userDevices.addAll(list);
			} catch (IOException e) {}
		}
		DevicesDB db = new DevicesDB(VerifyActivity.this);
		db.open();
		List<DeviceData> list = db.getDevices();
		db.close();
		StaticDatas.userDevices.addAll(0, list);
		// With no stored active device, the first list entry is saved and used. Otherwise a device
		// matches case-insensitively on login ID, against the default box ID when one is set, else
		// the stored device's own ID. On a match its password, name and city are copied over; with
		// no match the first entry is saved and used.
		if(StaticDatas.userDevices.size() > 0){
			AutoDeviceDB databas = new AutoDeviceDB(VerifyActivity.this);
			databas.open();
			DeviceData autoDevice = databas.getData();
			String boxId = Tooles.getDefaultBox(VerifyActivity.this);
			if(autoDevice == null){
				autoDevice = StaticDatas.userDevices.get(0);
				databas.insert(autoDevice);
				StaticDatas.deviceData = autoDevice;
			}else{
				boolean isBind = false;
				for (DeviceData data : StaticDatas.userDevices) {
					String macAddress = data.getLoginId();
					String autoBoxId = autoDevice.getLoginId();
					if(boxId != null && boxId.length() > 0){
						autoBoxId = boxId.toUpperCase();
					}
					if(macAddress != null && macAddress.length() > 0 && autoBoxId != null){
						if(macAddress.toUpperCase().equals(autoBoxId.toUpperCase())){
							autoDevice.setLoginId(autoBoxId);
							autoDevice.setPasswork(data.getPasswork());
							autoDevice.setName(data.getName());
							autoDevice.setCity(data.getCity());
							isBind = true;
							break;
						}
					}
				}
				if(!isBind){
					autoDevice = StaticDatas.userDevices.get(0);
					databas.insert(autoDevice);
					StaticDatas.deviceData = autoDevice;
				}else{
					StaticDatas.deviceData = autoDevice;
				}
			}
			databas.close();
			// Only reached when a device was chosen above, so deviceData is set here.
			StaticDatas.deviceData.setLogin(true);
		}else{
			// With no devices, push registration runs with an empty tag.
			Tooles.registerXGPush("", 1);
		}
		Intent intent = new Intent(VerifyActivity.this, MainActivity.class);
		if(userPersonal != null){
			// A weak or expired password sets isVerify so MainActivity can act on it.
			if(userPersonal.pwdWeak || userPersonal.pwdExpire){
				intent.putExtra("isVerify", true);
			}
		}
		startActivity(intent);
		finish();
	}
	
}
