/*
 * Lists the lines of StaticDatas.realTimeData and turns taps on each row into commands or editor
 * screens. Commands go through UDPManager when Tooles.udp() is true and through IntefaceManager
 * otherwise. Each command shows a loading dialog, and its reply comes back through the shared
 * handler to handlerMessage, which reads the action field to judge some replies. Broadcasts reload
 * the list and, while a detail screen is open, pass that line's fresh readings on to it. Coming
 * back with isRef set resends the switch config over UDP and reloads the list.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.RealTimeUDP;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.model.ChannelData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;
import com.quarivel.view.SmallDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The current box's lines (StaticDatas.realTimeData) with their state: switch a line, open its live
 * readings, its limits, alarm and trip masks, and the lock, auto-close, silencing and wiring commands.
 */
public class SwitchActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	/** The six titles SwitchLimitEditActivity switches on, then the per-line commands. */
	private static final String[] LIMITS = { "线路名称", "功率限额", "电流限额", "电压限额", "漏电流限额", "温度限额" };
	/**
	 * These ids continue right after the six LIMITS indices 0..5, so a menu position from
	 * moreAction is the command id itself; WIRING + 1 = 13 gives the menu length.
	 */
	private static final int ALARM = 6, TRIP = 7, LOCK = 8, UNLOCK = 9, AUTO_CLOSE = 10, SILENCE = 11, WIRING = 12;
	private static final String SILENCING_RESET = "SILENCING_RESET";

	/**
	 * Replies from both UDPManager and IntefaceManager arrive here; onDestroy drops any that are
	 * still queued.
	 */
	private HandlerUtil.HandlerMessage handler;
	private MyBroadcastReciver myBroadcastRecive;
	private ListView listView;
	private TextView emptyView;
	private LineAdapter adapter;
	private Dialog dialog;
	/**
	 * A private copy of the shared list; the positions stored in row view tags index into it, so
	 * it is replaced only together with notifyDataSetChanged.
	 */
	private List<ChannelData> lines = new ArrayList<ChannelData>();
	/** The line whose SwitchDetailActivity is open; its new readings are passed on. */
	private String detailId;
	/**
	 * The last menu command sent, -1 before any. handlerMessage uses it to read reply code 5,
	 * which counts as failure after a wiring command.
	 */
	private int action = -1;

	@Override
	public void handlerMessage(Message msg) {
		// The loading dialog from loading() is closed on every reply, success or not, before the
		// toast is shown.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		String message = msg.getData().getString("Message");
		switch (msg.what) {
		case 1: // 开关、远程锁定、断电自动分闸
		case 3: // 消音复位
		case 4: // 接线
		case 9: // UDP
			done(true, null);
			break;
		case 5: // 异常分闸解锁（带Message为失败）；接线失败
			// Code 5 is success only for an unlock without a Message; after WIRING it is always a
			// failure, and the Message, if any, becomes the toast text.
			done(action != WIRING && message == null, message);
			break;
		case 11:
			done(false, message);
			break;
		default: // 2、6、10
			done(false, null);
			break;
		}
	}

	private void done(boolean ok, String message) {
		if (ok) {
			// On a direct UDP link, a successful command also pushes the switch config through
			// RealTimeUDP, whose context must be set before sendSwitchConfig.
			if (Tooles.udp()) {
				RealTimeUDP udp = RealTimeUDP.getInstance();
				udp.context = this;
				udp.sendSwitchConfig();
			}
			Toast.makeText(this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
		} else {
			// An empty or missing message falls back to the generic failure text.
			Toast.makeText(this, message != null && message.length() > 0 ? message : "操作失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_list);
		handler = new HandlerUtil.HandlerMessage(this);
		listView = findViewById(R.id.switch_list);
		emptyView = findViewById(R.id.switch_empty);
		adapter = new LineAdapter();
		listView.setAdapter(adapter);
		// Fills the list before the receiver is registered, so the screen starts with whatever
		// realTimeData already holds.
		showLines();

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing detailId here stops the receiver from forwarding readings once the detail
		// screen has been left.
		detailId = null;
		// The line editors set isRef once a change was sent.
		if (StaticDatas.isRef) {
			StaticDatas.isRef = false;
			if (Tooles.udp()) {
				RealTimeUDP udp = RealTimeUDP.getInstance();
				udp.context = this;
				udp.sendSwitchConfig();
			}
			showLines();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null)
			unregisterReceiver(myBroadcastRecive);
		// Removes every pending message and callback, so late replies are not delivered to a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	private void showLines() {
		// With no realtime data the list becomes empty and the empty view is shown instead of the
		// rows.
		lines = StaticDatas.realTimeData == null ? new ArrayList<ChannelData>()
				: new ArrayList<ChannelData>(StaticDatas.realTimeData.getDatas());
		emptyView.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private String time() {
		// Returns "" when no realtime data exists, so the detail screen always gets a non-null
		// time.
		return StaticDatas.realTimeData == null ? "" : StaticDatas.realTimeData.getDateTime();
	}

	/**
	 * Expects StaticDatas.deviceData to be set; every limit edit, lock and unlock through
	 * IntefaceManager passes this id.
	 */
	private static String mac() {
		return StaticDatas.deviceData.getLoginId();
	}

	public void backAction(View view) {
		finish();
	}

	public void settingAction(View view) {
		startActivity(new Intent(this, SwitchSettingActivity.class));
	}

	public void detailAction(View view) {
		// The tag is the row position that LineAdapter.getView stored on the row view.
		ChannelData data = lines.get((Integer) view.getTag());
		// Remembered so that later realtime broadcasts can be passed on to the detail screen for
		// this line.
		detailId = data.getInfoId();
		Intent intent = new Intent(this, SwitchDetailActivity.class);
		intent.putExtra("Data", data);
		intent.putExtra("Time", time());
		startActivity(intent);
	}

	/** As MainActivity.controlAction: confirm, then ask for the opposite of the line's state. */
	public void switchAction(View view) {
		// Only this path checks isEnablectrl; the menu commands call check with switching false.
		final ChannelData data = lines.get((Integer) view.getTag());
		if (!check(data, true))
			return;
		// For example, a line that is on (isOc true) asks to turn it off and then sends false, the
		// opposite of its current state.
		String message = (data.isOc() ? "您确定关断" : "您确定开启") + data.getName() + "？";
		Tooles.confirm(this, message, new Runnable() {
			public void run() {
				loading();
				if (Tooles.udp()) {
					UDPManager.getInstance().sendOpenClose(data.getInfoId(), !data.isOc(), handler);
				} else {
					IntefaceManager.sendOpenClose(data.getInfoId(), !data.isOc(), handler);
				}
			}
		});
	}

	public void moreAction(View view) {
		final ChannelData data = lines.get((Integer) view.getTag());
		String[] items = new String[WIRING + 1];
		System.arraycopy(LIMITS, 0, items, 0, LIMITS.length);
		items[ALARM] = "报警设置";
		items[TRIP] = "脱扣设置";
		// The lock and auto-close labels follow the line's current state, so the same id toggles
		// in both directions.
		items[LOCK] = data.isRemoteLock() ? "远程解锁" : "远程锁定";
		items[UNLOCK] = "异常分闸解锁";
		items[AUTO_CLOSE] = data.getAutoClose() == 1 ? "关闭断电自动分闸" : "开启断电自动分闸";
		items[SILENCE] = "消音复位";
		items[WIRING] = "接线方式";
		SmallDialog smallDialog = new SmallDialog();
		smallDialog.setOnDialogItemClickLitenter(new SmallDialog.ItemOnClick() {
			public void ItemClick(int id) {
				lineAction(data, id);
			}
		});
		smallDialog.dialog(this, data.getName(), items);
	}

	private void lineAction(final ChannelData data, final int id) {
		if (id < LIMITS.length) {
			// Aligned with LIMITS: the name (0) and voltage (3) open with no current value and an
			// empty unit; for example, id 2 sends getMxgl with the unit 安.
			String[] values = { null, data.getMxgg(), data.getMxgl(), null, data.getMxld(), data.getMxgw() };
			String[] units = { "", "瓦", "安", "", "毫安", "摄氏度" };
			Intent intent = new Intent(this, SwitchLimitEditActivity.class);
			intent.putExtra("ChannelData", data);
			intent.putExtra("mac", mac());
			intent.putExtra("name", LIMITS[id]);
			intent.putExtra("value", values[id]);
			intent.putExtra("unit", units[id]);
			startActivity(intent);
			return;
		}
		// The alarm and trip screens take only the line address and its current mask, not the
		// whole ChannelData.
		if (id == ALARM || id == TRIP) {
			Intent intent = new Intent(this, id == ALARM ? SwitchAlarmActivity.class : SwitchTripActivity.class);
			intent.putExtra("addr", data.getInfoId());
			intent.putExtra("value", id == ALARM ? data.getEnableAlarm() : data.getEnableTrip());
			startActivity(intent);
			return;
		}
		if (id == WIRING) {
			wiring(data);
			return;
		}
		// The checks come only after the editor screens, so editors open even when Tooles.check
		// would fail.
		if (!check(data, false))
			return;
		// Over UDP, only unlock and auto-close have a UDPManager call; lock and silencing reset
		// are refused here before the loading dialog appears.
		if (Tooles.udp() && (id == LOCK || id == SILENCE)) {
			Toast.makeText(this, "局域网直连时不支持此操作", Toast.LENGTH_SHORT).show();
			return;
		}
		// Set before sending, so handlerMessage reads the reply against this command.
		action = id;
		loading();
		String addr = data.getInfoId();
		if (id == LOCK) {
			// Sends 1 when the line is locked now and 0 when it is not, mirroring the menu label
			// chosen in moreAction.
			IntefaceManager.sendRemoteSwitchLock(data.isRemoteLock() ? 1 : 0, mac(), data, handler);
		} else if (id == UNLOCK) {
			if (Tooles.udp())
				UDPManager.getInstance().sendLock(addr, handler);
			else
				IntefaceManager.sendSwitchUnlock(mac(), addr, handler);
		} else if (id == AUTO_CLOSE) {
			// Toggles the value: 1 becomes 0, and any other value becomes 1.
			int autoClose = data.getAutoClose() == 1 ? 0 : 1;
			if (Tooles.udp()) {
				UDPManager.getInstance().sendModifyAutoClose(addr, autoClose, handler);
			} else {
				// The HTTP call gets a fresh ChannelData holding only the address and the new
				// auto-close value.
				ChannelData d = new ChannelData();
				d.setInfoId(addr);
				d.setAutoClose(autoClose);
				IntefaceManager.sendAutoClose(d, handler);
			}
		} else {
			// Ids 8 to 11 remain after the earlier returns, so this branch handles only SILENCE
			// (11).
			IntefaceManager.sendSilencingReset(SILENCING_RESET, addr, handler);
		}
	}

	/** The line's parent: another line, or "-1" for a line fed directly. */
	private void wiring(final ChannelData data) {
		// Every other line is a candidate parent, matched by info id. For example, with lines A, B
		// and C, wiring B offers A, C and then the direct-feed entry.
		final List<ChannelData> parents = new ArrayList<ChannelData>();
		for (ChannelData c : lines)
			if (!c.getInfoId().equals(data.getInfoId()))
				parents.add(c);
		String[] items = new String[parents.size() + 1];
		for (int i = 0; i < parents.size(); i++)
			items[i] = "接入" + parents.get(i).getName();
		items[parents.size()] = "进线直连";
		SmallDialog smallDialog = new SmallDialog();
		smallDialog.setOnDialogItemClickLitenter(new SmallDialog.ItemOnClick() {
			public void ItemClick(int id) {
				if (!check(data, false))
					return;
				// The last menu entry sits at index parents.size(); picking it sends "-1". In the
				// example above, id 2 sends "-1" and id 1 sends C's id.
				String parent = id < parents.size() ? parents.get(id).getInfoId() : "-1";
				action = WIRING;
				loading();
				if (Tooles.udp())
					UDPManager.getInstance().sendModifyZNO(data.getInfoId(), parent, handler);
				else
					IntefaceManager.sendWiring(data.getInfoId(), parent, handler);
			}
		});
		smallDialog.dialog(this, "接线方式", items);
	}

	private void loading() {
		// Each call replaces the field, so handlerMessage closes only the most recent loading
		// dialog.
		dialog = Tooles.createLoadingDialog(this, "请稍等...");
		dialog.show();
	}

	/** Network, then a box online or on UDP, then (for switching) a line that may be remotely switched. */
	private boolean check(ChannelData data, boolean switching) {
		if (!Tooles.check(this, true))
			return false;
		if (switching && !data.isEnablectrl()) {
			Toast.makeText(this, data.getName() + "已手动关闭，请手动打开再操作！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private class LineAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return lines.size();
		}

		@Override
		public Object getItem(int position) {
			return lines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every view inside is reset below for the current line, including
			// the tags.
			if (convertView == null)
				convertView = LayoutInflater.from(SwitchActivity.this).inflate(R.layout.switch_cell, parent, false);
			ChannelData data = lines.get(position);
			View item = convertView.findViewById(R.id.switchcell_item);
			Button switchButton = convertView.findViewById(R.id.switchcell_switch);
			View more = convertView.findViewById(R.id.switchcell_more);
			((TextView) convertView.findViewById(R.id.switchcell_name)).setText(data.getName());
			StringBuilder state = new StringBuilder(getString(data.isOc() ? R.string.adapters_on : R.string.adapters_off));
			// Voltage, current and power are shown only when a voltage reading exists; a missing
			// current or power shows as blank through text().
			if (data.getA_v() != null && data.getA_v().length() > 0)
				state.append("  ").append(Tooles.floatDot(data.getA_v(), "0.#")).append("伏 ").append(text(data.getA_a())).append("安 ")
						.append(text(data.getA_p())).append("瓦");
			if (data.isRemoteLock())
				state.append("  远程锁定");
			if (!data.isEnablectrl())
				state.append("  已手动关闭");
			((TextView) convertView.findViewById(R.id.switchcell_state)).setText(state);
			switchButton.setSelected(data.isOc());
			switchButton.setText(data.isOc() ? "关断" : "开启");
			// The same position is put on the row, the switch button and the more button, for
			// detailAction, switchAction and moreAction.
			item.setTag(position);
			switchButton.setTag(position);
			more.setTag(position);
			return convertView;
		}
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both the realtime and the device-change broadcasts reload the list; only realtime
			// updates are passed on to an open detail screen.
			showLines();
			if (detailId == null || !"cn.update.realtime".equals(intent.getAction()))
				return;
			for (ChannelData data : lines) {
				if (detailId.equals(data.getInfoId())) {
					Intent detail = new Intent("cn.update.channeldetail");
					detail.putExtra("Data", data);
					detail.putExtra("Time", time());
					// The fresh ChannelData and its time go out as cn.update.channeldetail, for
					// the detail screen opened by detailAction.
					sendBroadcast(detail);
				}
			}
		}
	}
}
