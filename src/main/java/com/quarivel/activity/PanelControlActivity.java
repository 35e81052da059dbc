/*
 * Shows whether the box's smart panel is on, read from the shared real-time data where "1" means
 * on, and switches it. switchAction sends the opposite state and keeps it in sent. On success
 * handlerMessage writes sent into the real-time data and redraws, and each "cn.update.realtime"
 * broadcast redraws from the shared data.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

/** The box's smart panel: its state from the real-time data ("1" on), switched with sendPanelControl. */
public class PanelControlActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	private HandlerUtil.HandlerMessage handler;
	private MyBroadcastReciver myBroadcastRecive;
	private TextView stateView;
	private Button switchButton;
	private Dialog dialog;
	/**
	 * The last state requested, "0" or "1"; it goes into the real-time data only when the reply is
	 * code 1.
	 */
	private String sent;

	@Override
	public void handlerMessage(Message msg) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		// Any code other than 1 counts as failure and leaves the shown state unchanged.
		if (msg.what == 1) {
			if (StaticDatas.realTimeData != null)
				StaticDatas.realTimeData.setPanelState(sent);
			showState();
			Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panelcontrol);
		handler = new HandlerUtil.HandlerMessage(this);
		stateView = findViewById(R.id.panel_state);
		switchButton = findViewById(R.id.panel_switch);
		showState();

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null)
			unregisterReceiver(myBroadcastRecive);
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	private boolean isOn() {
		// No real-time data, or any value other than "1", counts as off.
		return StaticDatas.realTimeData != null && "1".equals(StaticDatas.realTimeData.getPanelState());
	}

	private void showState() {
		stateView.setText(isOn() ? "面板已开启" : "面板已关闭");
		switchButton.setSelected(isOn());
		switchButton.setText(isOn() ? "关闭面板" : "开启面板");
	}

	public void backAction(View view) {
		finish();
	}

	public void switchAction(View view) {
		if (!Tooles.check(this, false))
			return;
		// The opposite of the shown state, e.g. when it is on, "0" is sent.
		sent = isOn() ? "0" : "1";
		dialog = Tooles.createLoadingDialog(this, "请稍等...");
		dialog.show();
		IntefaceManager.sendPanelControl(sent, handler);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showState();
		}
	}
}
