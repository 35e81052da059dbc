/*
 * Loads the alarm and warning types into one list and toggles a type between shown and quiet with
 * a server call. checkAction stores the row and its new status in pending and pendingStatus, and
 * they are applied to the row and to StaticDatas.alarmList only when reply what 2 arrives. Every
 * reply dismisses the current loading dialog first.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.quarivel.adapter.AlarmSettingAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.AlarmData;
import com.quarivel.model.AlarmRecData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

/**
 * Which alarm and warning types pop up (SetupActivity.newAlarmAction): status 1 shows a type, -1 keeps it quiet
 * (its text joins StaticDatas.alarmList, which MainActivity skips).
 */
public class AlarmSettingActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	public List<AlarmRecData> datas = new ArrayList<AlarmRecData>();
	private AlarmSettingAdapter adapter;
	private HandlerUtil.HandlerMessage handler;
	private Dialog dialog;
	/**
	 * Row whose status change awaits the server's answer, with pendingStatus as its new status.
	 */
	private AlarmRecData pending;
	private int pendingStatus;

	@Override
	public void handlerMessage(Message msg) {
		if (dialog != null) dialog.dismiss();
		switch (msg.what) {
		case 33:// 报警类型列表
			AlarmData data = (AlarmData) msg.getData().getSerializable("Data");
			datas.clear();
			if (data != null) {
				// Alarms come first, then warnings, so a row's tag indexes this combined list.
				datas.addAll(data.getAlarmDatas());
				datas.addAll(data.getWarnDatas());
			}
			adapter.notifyDataSetChanged();
			break;
		case 2:// 设置成功
			pending.setStatus(pendingStatus);
			// Removing first and adding only for -1 leaves a quiet type's text in alarmList and a
			// shown type's text out of it.
			StaticDatas.alarmList.remove(pending.getInfo());
			if (pendingStatus == -1) StaticDatas.alarmList.add(pending.getInfo());
			adapter.notifyDataSetChanged();
			break;
		case 3:
			Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmsetting);
		handler = new HandlerUtil.HandlerMessage(this);
		adapter = new AlarmSettingAdapter(this);
		((ListView) findViewById(R.id.alarmsetting_list)).setAdapter(adapter);
		dialog = Tooles.createLoadingDialog(this, "加载中...");
		dialog.show();
		IntefaceManager.sendAlarmConfigList(this, handler);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}

	/** A type shown (1) is turned off (-1); any other is turned on. */
	public void checkAction(View view) {
		int position = (Integer) view.getTag();
		// Ignores a tag past the end of the list.
		if (position >= datas.size()) return;
		pending = datas.get(position);
		// e.g. status 1 becomes -1, while 0 or -1 becomes 1.
		pendingStatus = pending.getStatus() == 1 ? -1 : 1;
		dialog = Tooles.createLoadingDialog(this, "设置中，请稍等...");
		dialog.show();
		IntefaceManager.sendSetAlarmConfig(pending.getType(), pendingStatus, handler);
	}
}
