/*
 * Edits which alarm types a switch line reports, given its address and a string of enable flags in
 * the addr and value extras. initData turns each character into a CommonData entry named from
 * names, and the list shows only entries with a name. Item checks set an entry's value to 1 or 0.
 * saveAction rebuilds the flag string in its original order and sends it through IntefaceManager
 * when the device is online, else through UDPManager. Replies arrive on handler: codes 1 and 3
 * finish the screen, and 2 and 10 report failure.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class SwitchAlarmActivity extends BaseActivity implements
		HandlerUtil.OnReceiveMessage {

	private HandlerUtil.HandlerMessage handler;
	private ListView lvList;
	private RelativeLayout loadingbg;
	/**
	 * Indexed from the rightmost character: for a 32-character value the last character is
	 * labelled names[0] and the first names[31]. Empty names mark flags with no list entry.
	 */
	private String[] names = new String[] { 
			
			"短路报警", "浪涌报警", "过载报警", 
			"温度预警", "漏电报警", "过流报警",
			"过压报警", "", "", 
			"缺相报警", "电弧报警", "欠压报警",
			"过压预警", "欠压预警", "漏电预警",
			"电流预警", "", "本地检修", 
			"恶性负载", "远程锁定", "", 
			"温度报警", "不平衡报警", "错相报警",
			"", "电流缺相报警", "", "", 
			"电动车功率超上限报警", "", "", "" };
	
	private List<CommonData> datas = new ArrayList<CommonData>();
	private List<CommonData> newDatas = new ArrayList<CommonData>();
	private SwitchAlarmAdapter adapter = null;
	
	private String enableAlarm = "";
	private String addr = "";
	private Dialog dialog = null;
	
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		
		case 2:// 保存失败

			if (dialog != null)
				dialog.dismiss();

			if (msg.obj != null)
				Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
			else
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();

			break;
		// Waits 3 s and then acts as message 3, which closes the dialog and finishes.
		case 9:

			handler.sendEmptyMessageDelayed(3, 3000);
			
			break;
		case 3:

			if (dialog != null)
				dialog.dismiss();

			// A UDP-capable device with an IP also gets sendSwitchConfig through RealTimeUDP, with
			// this activity set as its context.
			if (StaticDatas.deviceData.isUDP() 
						&& StaticDatas.deviceData.getIp().length() > 0) {
				RealTimeUDP udp = RealTimeUDP.getInstance();
				udp.context = this;
				udp.sendSwitchConfig();
			}

			StaticDatas.isRef = true;
			Toast.makeText(SwitchAlarmActivity.this, "命令已提交，生效中. . .",
					Toast.LENGTH_SHORT).show();
			finish();
			
			break;
		case 10:
			
			if (dialog != null)
				dialog.dismiss();
			Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
			
			break;
			
		case 1:

			if (dialog != null) {
				dialog.dismiss();
			}
			StaticDatas.isRef = true;
			Toast.makeText(SwitchAlarmActivity.this, "命令已提交，生效中. . .",
					Toast.LENGTH_SHORT).show();
			finish();

			break;
			
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.switchalarm);
		
		handler = new HandlerUtil.HandlerMessage(this);
		
		addr = getIntent().getStringExtra("addr");
		enableAlarm = getIntent().getStringExtra("value");
		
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

		// Drops pending messages, so a delayed message 3 does not run after destroy.
		handler.removeCallbacksAndMessages(null);
		
		SysApplication.getInstance().removeActivity(this);
	}
	
	private void initView(){

		lvList = (ListView) findViewById(R.id.lvList);

		adapter = new SwitchAlarmAdapter(this, newDatas);
		lvList.setAdapter(adapter);

		adapter.setOnItemClickListener(new ItemCheckListener() {

			@Override
			public void itemCheck(boolean isCheck, int position) {

				if (newDatas != null && newDatas.size() > 0) {

					CommonData data = newDatas.get(position);

					if (isCheck) {

						data.setValue("1");
					} else {
						data.setValue("0");
					}
					newDatas.set(position, data);
				}
			}
		});
	}
	
	private void initData() {

		if (enableAlarm.length() > 0) {

			// Walks characters from last to first, so datas holds entries in reverse string order;
			// e.g. for 32 characters, index 31 gets names[0] and index 0 gets names[31].
			for (int i = enableAlarm.length() - 1; i < enableAlarm.length()
					&& i >= 0; i--) {

				// 名称，启用禁用
				CommonData data = new CommonData(names[31 - i],
						enableAlarm.charAt(i) + "");

				datas.add(data);
			}

			// newDatas holds the same CommonData objects as datas, limited to those with a name,
			// so unnamed flags stay only in datas with their read values.
			for (CommonData data : datas) {
				if (data.getName().length() > 0) {
					newDatas.add(data);
				}
			}

			loadingbg = (RelativeLayout) findViewById(R.id.loadingbg);
			loadingbg.setVisibility(View.GONE);
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	
	public void saveAction(View view) {

		if (check()) {

			dialog = Tooles.createLoadingDialog(this, "请稍等. . .");
			dialog.show();

			for (CommonData newData : newDatas) {

				String newName = newData.getName();

				for (CommonData oldData : datas) {

					if (newName.equals(oldData.getName())) {

						oldData.setValue(newData.getValue());
					}
				}
			}

			String enableStr = "";

			// Prepending undoes the reverse order of datas. For value 01, datas holds 1 then 0,
			// and enableStr grows from 1 to 01, matching the input.
			for (CommonData bean : datas) {

				enableStr = bean.getValue() + enableStr;
			}

			L.i("旧数据：" + enableAlarm);
			L.i("新数据：" + enableStr);

			// Uses IntefaceManager when the device is online; otherwise it uses UDPManager when
			// the device has an IP. With neither, nothing is sent and the dialog is closed again.
			if (StaticDatas.deviceData.isOnline()) {

				IntefaceManager.sendAlarmEnable(addr, enableStr, handler);
			} 
			else {

				if (StaticDatas.deviceData.isUDP() 
						&& StaticDatas.deviceData.getIp().length() > 0) {
					
					UDPManager.getInstance().sendAlarmEnable(addr,
							enableStr, handler);
				} else {
					dialog.dismiss();
				}
			}
		}
		
	}
	
	private boolean check() {

		// A net state of 0 is treated as no network. A missing device, or one neither online nor
		// UDP, shows the device's fail message when it is non-empty, else a default.
		if (Tooles.checkNetState(SwitchAlarmActivity.this) == 0) {
			Toast.makeText(SwitchAlarmActivity.this, "无网络，请先连接网络！",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (StaticDatas.deviceData == null
				|| (!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData
						.isUDP())) {
			Toast.makeText(
					SwitchAlarmActivity.this,
					(StaticDatas.deviceData != null
							&& StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData
							.getFailMessage().length() > 0) ? StaticDatas.deviceData
							.getFailMessage() : "您连接的电箱不在线！",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (enableAlarm.length() < 1) {
			Toast.makeText(SwitchAlarmActivity.this, "该线路无数据", Toast.LENGTH_SHORT)
					.show();
			return false;

		}
		return true;
	}
	
	public void backAction(View view){
		finish();
	}
}
