/*
 * Lets the user change the password of the device held in StaticDatas.deviceData. saveAction runs
 * check(), then shows a loading dialog and sends the old and new passwords. It uses
 * IntefaceManager when the device is online, and otherwise UDPManager when the device is on the
 * local network and has an IP. The reply comes back through handler into handlerMessage, which
 * dismisses the dialog. On success it writes the new password into deviceData and both device
 * tables, sends a device update and closes the screen. The stored password is read from the first
 * new-password box when the reply arrives, not when the request is sent.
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
import com.quarivel.db.AutoDeviceDB;
import com.quarivel.db.DevicesDB;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	/**
	 * Built in onCreate and passed to both senders as the reply target; onDestroy clears its queue
	 * so late replies are dropped.
	 */
	private HandlerUtil.HandlerMessage handler;//消息处理
	
	private TextView deviceIdView;//设备id
	private TextView nameView;//设备名称
	private EditText oldPawordInputBox;//原密码
	private EditText newPawordInputBox1;//新密码1
	private EditText newPawordInputBox2;//新密码2
	/**
	 * Holds the most recently shown loading dialog; every reply dismisses it.
	 */
	private Dialog dialog;
	
	@Override
	public void handlerMessage(Message msg) {
		// Dismissing before the switch means any reply code, including ones not handled below,
		// ends the loading state.
		if(dialog != null) {
			dialog.dismiss();
		}
		
		switch (msg.what) {
		case 9:{
			byte[] rets = msg.getData().getByteArray("datas");
			// Success needs a payload of at least 20 bytes whose byte at index 3 is zero; "& 255"
			// reads the signed byte as 0–255. For example, a 20-byte reply with rets[3] == 0
			// saves, while a 19-byte reply or one with rets[3] == 1 shows the failure toast.
			if(rets != null && rets.length > 19 && (rets[3] & 255) == 0) {
				String newPass = newPawordInputBox1.getText().toString();
				StaticDatas.deviceData.setPasswork(newPass);
				
				// The same deviceData object is written to DevicesDB and then to AutoDeviceDB,
				// each opened and closed around its single update.
				DevicesDB db = new DevicesDB(this);	
				db.open();
				db.updateDevice(StaticDatas.deviceData);
				db.close();
				AutoDeviceDB adb = new AutoDeviceDB(this);
				adb.open();
				adb.updateData(StaticDatas.deviceData);
				adb.close();
				
				//更新设备状态
				IntefaceManager.sendModDevice(StaticDatas.deviceData, null);
				
				Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				// The screen closes only on success; on failure it stays open so the user can
				// retry.
				finish();
			}
			else {
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 10:{
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			break;
		}
		// Code 11 counts as success without a payload check and repeats the same save, notify and
		// close steps as the success branch of code 9.
		case 11:{
			String newPass = newPawordInputBox1.getText().toString();
			StaticDatas.deviceData.setPasswork(newPass);
			
			DevicesDB db = new DevicesDB(this);	
			db.open();
			db.updateDevice(StaticDatas.deviceData);
			db.close();
			AutoDeviceDB adb = new AutoDeviceDB(this);
			adb.open();
			adb.updateData(StaticDatas.deviceData);
			adb.close();
			
			//更新设备状态
			IntefaceManager.sendModDevice(StaticDatas.deviceData, null);
			
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			finish();
			
			break;
		}
		case 12:{
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chpasswordview);
		
		handler = new HandlerUtil.HandlerMessage(this);
		
		deviceIdView = (TextView) findViewById(R.id.changepassword_deviceId);
		nameView = (TextView) findViewById(R.id.changepassword_name);
		oldPawordInputBox = (EditText) findViewById(R.id.changepassword_pwd);
		newPawordInputBox1 = (EditText) findViewById(R.id.changepassword_newpwd1);
		newPawordInputBox2 = (EditText) findViewById(R.id.changepassword_newpwd2);
		// If no device is selected, the labels keep their layout text; check() then blocks saving
		// because the device id becomes "".
		if (StaticDatas.deviceData != null) {
			deviceIdView.setText(StaticDatas.deviceData.getLoginId());
			nameView.setText(StaticDatas.deviceData.getName());
		}

		// 默认选中输入框
		oldPawordInputBox.setFocusable(true);
		oldPawordInputBox.setFocusableInTouchMode(true);
		oldPawordInputBox.requestFocus();
		
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}
	/** 返回按钮事件 **/
	public void backAction(View v){
		finish();
	}
	/** 查看时间按钮事件 **/
	public void timeAction(View v){
		Intent in = new Intent(this,DatetimeActivity.class);
		startActivity(in);
	}

	/** 保存按钮事件 **/
	public void saveAction(View v){
		if(check()){
			String oldPass = oldPawordInputBox.getText().toString();
			String newPass = newPawordInputBox1.getText().toString();

			// The online path takes priority, so a device that is both online and UDP is only
			// contacted through IntefaceManager.
			if(StaticDatas.deviceData.isOnline()){//公网
				dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
				dialog.show();
				IntefaceManager.sendChangePassword(oldPass, newPass, handler,this);
			}
			else if(StaticDatas.deviceData.isUDP()){//局域网
				// With an empty IP, nothing is sent and no dialog or message appears.
				if(StaticDatas.deviceData.getIp().length() > 0) {
					dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
					dialog.show();
					UDPManager.getInstance().sendChangePassword(oldPass, newPass, handler);
				}
			}
		}
	}
	
	/**
	 * Each rule shows its own toast and returns false, so only the first failing rule is reported;
	 * true means a request may be sent.
	 */
	private boolean check() {
		String deviceId = StaticDatas.deviceData == null ? "" : StaticDatas.deviceData.getLoginId();
		String deviceOldPass = StaticDatas.deviceData == null ? null : StaticDatas.deviceData.getPasswork();
		String oldPass = oldPawordInputBox.getText().toString();
		String newPass1 = newPawordInputBox1.getText().toString();
		String newPass2 = newPawordInputBox2.getText().toString();
		
		if(deviceId.length() == 0) {
    		Toast.makeText(this, "请先连接电箱！", Toast.LENGTH_SHORT).show();
    		
    		return false;
    	}
    	if(oldPass.length() == 0) {
    		Toast.makeText(this, "请输入原密码！", Toast.LENGTH_SHORT).show();
    		return false;
    	}
    	// The old password is compared with the locally stored one before anything is sent; a
    	// mismatch reports a wrong original password and skips the new-password checks.
    	if(deviceOldPass != null && deviceOldPass.equals(oldPass)) {
    		if(newPass1.length() == 0) {
        		Toast.makeText(this, "请输入新密码！", Toast.LENGTH_SHORT).show();
        		return false;
        	}
    		if(newPass2.length() == 0) {
        		Toast.makeText(this, "请确认新密码！", Toast.LENGTH_SHORT).show();
        		return false;
        	}
    		if(!newPass1.equals(newPass2)) {
        		Toast.makeText(this, "确认新密码输入错误！", Toast.LENGTH_SHORT).show();
        		return false;
        	}
    	}
    	else {
    		Toast.makeText(this, "原密码输入错误！", Toast.LENGTH_SHORT).show();
    		
    		return false;
    	}
		
    	// A return value of 0 from checkNetState is treated as having no network.
    	if(Tooles.checkNetState(this) == 0) {
    		Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
    		return false;
    	}
    	if(StaticDatas.deviceData == null  
    			|| (!StaticDatas.deviceData.isOnline()
    				&& !StaticDatas.deviceData.isUDP())){
    		String failMsg = "您连接的电箱不在线！";
    		// The device's own fail message, when non-empty, replaces the default "not online"
    		// text.
    		if(StaticDatas.deviceData.getFailMessage() != null
    				&& StaticDatas.deviceData.getFailMessage().length() > 0){
    			failMsg = StaticDatas.deviceData.getFailMessage();
    		}
    		Toast.makeText(this, failMsg, Toast.LENGTH_SHORT).show();
    		return false;
    	}
		
		return true;
	}
	/**
	 * Full match needing at least 8 characters with at least one lowercase letter, one uppercase
	 * letter, one digit and one symbol from the listed set; no other characters are allowed. For
	 * example, "Abcdef1!" passes and "abcdef1!" fails for lack of an uppercase letter.
	 */
	private boolean checkPassword(String passwork) {
		String check = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[$@$!%*?&#^~_=+-])[A-Za-z\\d$@$!%*?&#^~_=+-]{8,}";
		Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(passwork);
        return matcher.matches();
	}

}
