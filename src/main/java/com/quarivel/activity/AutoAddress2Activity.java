/*
 * Second step of automatic addressing: shows a running animation and, on confirmation, sends the
 * closing command (UDP mode 0 or IntefaceManager "false", the counterparts of
 * AutoAddress1Activity's 1 and "true"). A reply of 1 or 9 calls removeAllSwitchActivity, while 2
 * or 10 shows a failure toast.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

public class AutoAddress2Activity extends BaseActivity  implements HandlerUtil.OnReceiveMessage{

	private Dialog _dialog;
	private HandlerUtil.HandlerMessage handler;

	@Override
	public void handlerMessage(Message msg) {
		// Any reply ends the wait, so the loading dialog is dismissed before the branch.
		if(_dialog!=null)_dialog.dismiss();
		switch (msg.what) {
			case 1:
				SysApplication.getInstance().removeAllSwitchActivity();
				break;
			case 2:
				Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				SysApplication.getInstance().removeAllSwitchActivity();
				break;
			case 10:
				Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.autoaddress2);
		handler=new HandlerUtil.HandlerMessage(this);
		ImageView icon=(ImageView) findViewById(R.id.icon);
		// The drawable set on the icon in the layout must be an AnimationDrawable, or this cast
		// fails.
		AnimationDrawable anim = (AnimationDrawable) icon.getDrawable();
		anim.start();

		SysApplication.getInstance().addActivity(this);
		SysApplication.getInstance().addSwitchActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v){
		// Sends the same command as nextAction but without a handler, so no reply is processed,
		// and closes at once; deviceData must be non-null here.
		if(StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length()>0){
			UDPManager.getInstance().sendAutoAddress(0, null);
		}else{
			IntefaceManager.sendAutoAddress("false",null);
		}
		finish();
	}

	public void nextAction(View v){
		if(check()){
			_dialog=Tooles.createLoadingDialog(this, "请稍等...");
			_dialog.show();
			if(StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length()>0){
				UDPManager.getInstance().sendAutoAddress(0, handler);
			}else{
				IntefaceManager.sendAutoAddress("false",handler);
			}
		}
	}

	/**
	 * Same three checks, in the same order and with the same messages, as
	 * AutoAddress1Activity.check.
	 */
	private boolean check(){
		int a=Tooles.checkNetState(this);
		if(a==0){
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(StaticDatas.deviceData==null||(!StaticDatas.deviceData.isOnline()&& !StaticDatas.deviceData.isUDP())){
			String message=StaticDatas.deviceData!=null?StaticDatas.deviceData.getFailMessage():null;
			if(message==null||message.length()<=0){
				message="您连接的电箱不在线！";
			}
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			return false;
		}else if(!StaticDatas.WanORLan.equals("LAN")&& !StaticDatas.deviceData.isUDP()){//远程无法执行此操作
			Toast.makeText(this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

}
