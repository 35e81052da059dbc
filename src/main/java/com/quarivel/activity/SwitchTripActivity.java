/*
 * Edits the trip-enable flags of one line, where the "value" extra is a string with one flag
 * character per trip condition, labelled through the names table. initData builds datas with one
 * entry per character and newDatas with only the named ones, which the adapter lists and its check
 * callback flips. saveAction rebuilds the full string from datas and sends it for the "addr"
 * extra, by IntefaceManager when the device is online or by UDPManager over UDP with an IP.
 * Replies reach handlerMessage, which reports the result, and on success sets StaticDatas.isRef
 * and closes the screen.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.adapter.SwitchAlarmAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.RealTimeUDP;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.interfaces.ItemCheckListener;
import com.quarivel.model.CommonData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.L;
import com.quarivel.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

public class SwitchTripActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	private ListView lvList;
	/**
	 * Looked up as names[31 - i] for character i, so the table covers strings of up to 32
	 * characters; an empty name marks a position that is kept but not listed.
	 */
	private String names[] = { 
			"短路报警脱扣", 
			"浪涌报警脱扣", 
			"过载报警脱扣", 
			"温度预警脱扣", 
			"漏电报警脱扣", 
			"过流报警脱扣",
			"过压报警脱扣",
			"", 
			"", 
			"缺相报警脱扣", 
			"电弧报警脱扣", 
			"欠压报警脱扣", 
			"过压预警脱扣", 
			"欠压预警脱扣", 
			"漏电预警脱扣", 
			"电流预警脱扣",
			"", 
			"",
			"恶性负载脱扣", 
			"",
			"",
			"温度报警脱扣",
			"不平衡报警脱扣",
			"错相报警脱扣",
			"",
			"电流缺相报警脱扣",
			"",
			"",
			"电动车功率超上限脱扣",
			"", 
			"", 
			"" };

	/**
	 * Holds every flag in read order; newDatas holds the same objects minus the unnamed ones, so a
	 * toggle in the list also changes the entry here.
	 */
	private List<CommonData> datas = new ArrayList<CommonData>();
	private List<CommonData> newDatas = new ArrayList<CommonData>();

	private RelativeLayout loadingbg;

	private String enableTrip = "";
	private String addr = "";

	private SwitchAlarmAdapter adapter = null;

	private HandlerUtil.HandlerMessage handler;

	private Dialog dialog = null;

	public void backAction(View view) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchalarm);
		handler = new HandlerUtil.HandlerMessage(this);
		addr = getIntent().getStringExtra("addr");
		// Expected to be non-null, since initData and check read its length.
		enableTrip = getIntent().getStringExtra("value");
		L.i("enableTrip：：：" + enableTrip);
		initView();
		initData();
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		datas.clear();
		newDatas.clear();
		datas = null;
		newDatas = null;
		// Drops a pending delayed code 3, which would otherwise finish the screen and send over
		// RealTimeUDP after destruction.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	private void initView() {
		((TextView) this.findViewById(R.id.tvTitle)).setText("脱扣使能配置");

		lvList = (ListView) this.findViewById(R.id.lvList);

		adapter = new SwitchAlarmAdapter(this, newDatas);
		lvList.setAdapter(adapter);
		adapter.setOnItemClickListener(new ItemCheckListener() {

			@Override
			public void itemCheck(boolean isChecked, int index) {
				if (newDatas != null && newDatas.size() > 0) {
					// The index refers to a position in newDatas, not datas, because unnamed flags
					// are absent from the list.
					CommonData d = newDatas.get(index);
					if (isChecked) {
						d.setValue("1");
					} else {
						d.setValue("0");
					}
					newDatas.set(index, d);
				}
			}
		});
	}

	private void initData() {
		if (enableTrip.length() > 0) {
			// Each character is one trip flag, read from the last one and named by names[31 - i]
			for (int i = enableTrip.length() - 1; i < enableTrip.length() && i >= 0; i--) {
				// For example, with a 32-character string the last character (i = 31) is named
				// names[0] and the first is named names[31].
				CommonData data = new CommonData(names[31 - i], "" + enableTrip.charAt(i));
				datas.add(data);
			}
			for (CommonData data : datas) {
				// Unnamed entries stay in datas, so their values are sent back unchanged on save.
				if (data.getName().length() > 0) {
					newDatas.add(data);
				}
			}
			loadingbg = (RelativeLayout) this.findViewById(R.id.loadingbg);
			loadingbg.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			if (dialog != null) {
				dialog.dismiss();
			}
			StaticDatas.isRef = true;
			Toast.makeText(SwitchTripActivity.this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
			finish();
		}
			break;
		case 2:
			if (dialog != null) {
				dialog.dismiss();
			}
			if (msg.obj != null) {
				Toast.makeText(SwitchTripActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SwitchTripActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			if (dialog != null) {
				dialog.dismiss();
			}
			// Only the UDP path resends the switch config.
			if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
				RealTimeUDP udp = RealTimeUDP.getInstance();
				udp.context = SwitchTripActivity.this;
				udp.sendSwitchConfig();
			}
			StaticDatas.isRef = true;
			Toast.makeText(SwitchTripActivity.this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case 9:
			// Code 9 only schedules code 3 after 3 seconds, so the loading dialog stays up until
			// then.
			handler.sendEmptyMessageDelayed(3, 3000L);
			break;
		case 10:
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(SwitchTripActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	public void saveAction(View view) {
		if (check()) {
			dialog = Tooles.createLoadingDialog(SwitchTripActivity.this, "请稍等. . .");
			dialog.show();
			String enableStr = "";
			for (CommonData newData : newDatas) {
				String newName = newData.getName();
				// Matches by name to copy each listed value into datas; unnamed entries are never
				// matched and keep their values.
				for (CommonData oldData : datas) {
					if (newName.equals(oldData.getName())) {
						oldData.setValue(newData.getValue());
					}
				}
			}
			for (CommonData d : datas) {
				// Prepending restores the original order because datas runs from the last
				// character back; for example, "cba" is read as c, b, a and rebuilds "cba".
				enableStr = d.getValue() + enableStr;
			}
			L.i("旧数据：" + this.enableTrip);
			L.i("新数据：" + enableStr);
			if (StaticDatas.deviceData.isOnline()) {
				IntefaceManager.sendTripEnable(addr, enableStr, handler);
			} else if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0) {
				UDPManager.getInstance().sendTripEnable(addr, enableStr, handler);
			} else {
				// Neither send path applies, so the dialog is closed and nothing is sent.
				dialog.dismiss();
			}
		}
	}

	private boolean check() {
		if (Tooles.checkNetState(SwitchTripActivity.this) == 0) {
			Toast.makeText(SwitchTripActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (StaticDatas.deviceData == null || !(StaticDatas.deviceData.isOnline() || StaticDatas.deviceData.isUDP())) {
			String msg = (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0)
					? StaticDatas.deviceData.getFailMessage() : "您连接的电箱不在线！";
			Toast.makeText(SwitchTripActivity.this, msg, Toast.LENGTH_SHORT).show();
			return false;
		}
		// Also refuses to save when the line came with no flag string.
		if (enableTrip.length() < 1) {
			Toast.makeText(SwitchTripActivity.this, "该线路无数据", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
