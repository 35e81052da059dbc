package com.quarivel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.model.ChannelData;
import com.quarivel.toole.Tooles;

/**
 * SceneActivity's first tab: all lines of the current box switched on or off with one tap, each as
 * MainActivity.controlAction switches one.
 */
public class AKeySwitchActivity extends BaseActivity {

	private TextView stateView;
	private MyBroadcastReciver myBroadcastRecive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.akeyswitch);
		stateView = (TextView) findViewById(R.id.akeyswitch_state);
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
		if (myBroadcastRecive != null) unregisterReceiver(myBroadcastRecive);
		SysApplication.getInstance().removeActivity(this);
	}

	private void showState() {
		int on = 0, all = 0;
		if (StaticDatas.realTimeData != null) {
			for (ChannelData data : StaticDatas.realTimeData.getDatas()) {
				all++;
				if (data.isOc()) on++;
			}
		}
		stateView.setText(all == 0 ? "暂无线路" : "已通 " + on + " 路，共 " + all + " 路");
	}

	public void allOnAction(View view) {
		switchAll(true);
	}

	public void allOffAction(View view) {
		switchAll(false);
	}

	/** After a confirmation, every line not yet in the state asked for and open to remote control is switched. */
	private void switchAll(final boolean open) {
		if (!Tooles.check(this, true)) return;
		Tooles.confirm(this, open ? "您确定开启全部线路？" : "您确定关断全部线路？", new Runnable() {
			public void run() {
				String channels = "";
				if (StaticDatas.realTimeData != null) {
					for (ChannelData data : StaticDatas.realTimeData.getDatas()) {
						String id = data.getInfoId();
						// -1..-3 stand for lines that are not online (MainActivity.controlAction)
						if (id != null && !id.startsWith("-") && data.isOc() != open && data.isEnablectrl()) {
							channels += (channels.length() == 0 ? "" : ",") + id;
						}
					}
				}
				if (channels.length() == 0) {
					Toast.makeText(AKeySwitchActivity.this, open ? "线路已全部开启" : "线路已全部关断", Toast.LENGTH_SHORT).show();
					return;
				}
				switchLines(channels, open);
				Toast.makeText(AKeySwitchActivity.this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Lines ("1,3") switched over UDP for a box reached only there, else one by one through the cloud or LAN page. */
	static void switchLines(String channels, boolean open) {
		if (Tooles.udp()) {
			UDPManager.getInstance().sendOpenClose(channels, open, null);
			return;
		}
		for (String id : channels.split(",")) {
			IntefaceManager.sendOpenClose(id, open, null);
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showState();
		}
	}
}
