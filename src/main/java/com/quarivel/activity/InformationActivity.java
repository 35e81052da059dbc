/*
 * Lists the box's alarm and event records and lets them be selected, marked read or deleted.
 * showRecords rebuilds records from StaticDatas.alarmData, and the selection lives in selected by
 * autoid, so it survives rebuilds. readAction sends one sendAlarmState per unread selected record
 * and counts them in pending. deleteAction sends a single sendDeleteAlarms for all selected
 * records. handlerMessage tells the two kinds of reply apart by the deleting flag. The alarm and
 * selectDevice broadcasts redraw the list.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.AlarmRecData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The box's alarm and event records (StaticDatas.alarmData): select records, mark them read or delete them. */
public class InformationActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	private HandlerUtil.HandlerMessage handler;
	private MyBroadcastReciver myBroadcastRecive;
	private TextView emptyView;
	private RecordAdapter adapter;
	private Dialog dialog;
	/**
	 * Replaced rather than changed by showRecords; the adapter reads the field on every call.
	 */
	private List<AlarmRecData> records = new ArrayList<AlarmRecData>();
	/** autoids of the selected records */
	private Set<String> selected = new HashSet<String>();
	/**
	 * Read requests still awaiting a success reply.
	 */
	private int pending;
	/**
	 * True while a delete is in flight, so the next reply goes to the delete branch.
	 */
	private boolean deleting;

	@Override
	public void handlerMessage(Message msg) {
		// Any reply ends a delete, with what 1 meaning success.
		if (deleting) {
			deleting = false;
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			if (msg.what == 1) {
				if (StaticDatas.alarmData != null) {
					// Removed from both source lists, since showRecords rebuilds records from
					// them.
					removeSelected(StaticDatas.alarmData.getAlarmDatas());
					removeSelected(StaticDatas.alarmData.getStateDatas());
				}
				selected.clear();
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
			}
			showRecords();
		} else if (msg.what == 1 && --pending <= 0) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			selected.clear();
			showRecords();
		}
	}

	private void removeSelected(List<AlarmRecData> list) {
		// Walks backwards so that removals do not shift entries still to be checked.
		for (int i = list.size() - 1; i >= 0; i--)
			if (selected.contains(list.get(i).getAutoid()))
				list.remove(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		handler = new HandlerUtil.HandlerMessage(this);
		emptyView = findViewById(R.id.info_empty);
		adapter = new RecordAdapter();
		((ListView) findViewById(R.id.info_list)).setAdapter(adapter);
		showRecords();

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.alarm");
		filter.addAction("cn.update.selectDevice");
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

	/** Alarms first, then events. */
	private void showRecords() {
		records = new ArrayList<AlarmRecData>();
		if (StaticDatas.alarmData != null) {
			records.addAll(StaticDatas.alarmData.getAlarmDatas());
			records.addAll(StaticDatas.alarmData.getStateDatas());
		}
		emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	public void backAction(View view) {
		finish();
	}

	public void itemClickAction(View view) {
		// The tag is the row position set in getView.
		String autoid = records.get((Integer) view.getTag()).getAutoid();
		// remove returns false when the id was not selected, so each tap toggles the selection.
		if (!selected.remove(autoid))
			selected.add(autoid);
		adapter.notifyDataSetChanged();
	}

	public void readAction(View view) {
		List<AlarmRecData> unread = new ArrayList<AlarmRecData>();
		// Records that are already read or not selected are left out, so nothing is sent for them.
		for (AlarmRecData data : records)
			if (selected.contains(data.getAutoid()) && !data.isIsread())
				unread.add(data);
		if (unread.isEmpty()) {
			Toast.makeText(this, "请选择未读的记录", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Tooles.check(this, false))
			return;
		dialog = Tooles.createLoadingDialog(this, "请稍等...");
		dialog.show();
		// Set before the first request so that every reply counts against the full number.
		pending = unread.size();
		for (AlarmRecData data : unread)
			IntefaceManager.sendAlarmState(data, handler);
	}

	public void deleteAction(View view) {
		if (selected.isEmpty()) {
			Toast.makeText(this, "请选择要删除的记录", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Tooles.check(this, false))
			return;
		Tooles.confirm(this, "您确定删除选中的" + selected.size() + "条记录？", new Runnable() {
			public void run() {
				deleting = true;
				dialog = Tooles.createLoadingDialog(InformationActivity.this, "删除中，请稍等...");
				dialog.show();
				// A copy of the ids is sent; the set itself is cleared only on a successful reply.
				IntefaceManager.sendDeleteAlarms(new ArrayList<String>(selected), handler);
			}
		});
	}

	private class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given.
			if (convertView == null)
				convertView = LayoutInflater.from(InformationActivity.this).inflate(R.layout.check_cell, parent, false);
			AlarmRecData data = records.get(position);
			((TextView) convertView.findViewById(R.id.check_name)).setText(data.getNode() + "  " + data.getInfo());
			((TextView) convertView.findViewById(R.id.check_text)).setText(data.getDatetime() + "  " + data.getType() + "  "
					+ (data.isIsread() ? "已读" : "未读"));
			convertView.findViewById(R.id.check_icon).setSelected(selected.contains(data.getAutoid()));
			// itemClickAction uses this position tag to find the record.
			convertView.findViewById(R.id.check_item).setTag(position);
			return convertView;
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the list; the selection by autoid is kept.
			showRecords();
		}
	}
}
