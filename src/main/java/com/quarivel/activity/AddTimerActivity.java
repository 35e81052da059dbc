/*
 * Builds one clock-time timer from a set of chosen lines, a time, a close-or-open action and a
 * weekday set, and saves it as a UDP timing command or as a TimerRecData through IntefaceManager.
 * onCreate fills the form from the timer at selectPosition in the passed TimerData, or falls back
 * to the current time, 合闸 and every day when none is found. The line grid waits for
 * StaticDatas.realTimeData and is redrawn on each cn.update.realtime broadcast. Save replies come
 * back through handlerMessage, which waits three seconds after a success before setting
 * StaticDatas.isRef and closing.
 */
package com.quarivel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quarivel.adapter.AddTimerAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.model.ChannelData;
import com.quarivel.model.TimerData;
import com.quarivel.model.TimerRecData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Add/edit screen for a clock-time timer (the sibling of AddTimerLatActivity); selectPosition -1 means a new
 * timer. It is saved over UDP when TimerActivity lists the box's timers over UDP, else through the cloud or LAN page.
 */
public class AddTimerActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {
	/**
	 * Weekday characters in bit order: index 0 is 日 (Sunday), so in the UDP REPT mask bit 0 is
	 * Sunday and bit 6 is Saturday.
	 */
	private static final String WEEK = "日一二三四五六";
	private TextView titleView, timeView, statusView, repeatView;
	private RelativeLayout loadingBgView;
	private LinearLayout contextBgView;
	private GridView listView;
	private AddTimerAdapter adapter;
	private MyBroadcastReciver myBroadcastRecive;
	private HandlerUtil.HandlerMessage handler;
	private Dialog dialog;
	private TimerRecData timer;
	/**
	 * Keyed by line id, so a line is chosen at most once; saveAction turns the keys into the
	 * channel list.
	 */
	public HashMap<String, ChannelData> curSelectDatas = new HashMap<String, ChannelData>();// 当前选择的线路

	@Override
	public void handlerMessage(Message msg) {
		byte[] ack = msg.getData().getByteArray("datas");
		// Success is what 1, or a UDP reply (what 9) whose status byte 3 is 0; the length test
		// keeps byte 3 from being read on a short reply. Either way the close is delayed three
		// seconds by posting what 3.
		if (msg.what == 1 || (msg.what == 9 && ack != null && ack.length > 3 && ack[3] == 0)) {// 保存成功（UDP应答状态0）
			handler.sendEmptyMessageDelayed(3, 3000);
		} else if (msg.what == 3) {
			if (dialog != null) dialog.dismiss();
			Toast.makeText(this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
			StaticDatas.isRef = true;
			finish();
		} else {// 2：失败提示已由接口给出；UDP失败（10或应答状态非0）
			if (dialog != null) dialog.dismiss();
			if (msg.what != 2) Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int selectPosition = getIntent().getIntExtra("selectPosition", -1);
		TimerData timerData = (TimerData) getIntent().getSerializableExtra("TimerData");
		setContentView(R.layout.add_timer);
		handler = new HandlerUtil.HandlerMessage(this);
		loadingBgView = (RelativeLayout) findViewById(R.id.addtimer_loadingbg);
		contextBgView = (LinearLayout) findViewById(R.id.addtimer_contextbg);
		listView = (GridView) findViewById(R.id.addtimer_list);
		titleView = (TextView) findViewById(R.id.addtimer_title);
		timeView = (TextView) findViewById(R.id.timer_time);
		statusView = (TextView) findViewById(R.id.timer_status);
		repeatView = (TextView) findViewById(R.id.timer_repeat);
		// A missing TimerData or an out-of-range position leaves timer null, and the screen then
		// works as a new timer.
		if (timerData != null && selectPosition > -1 && selectPosition < timerData.getDatas().size()) {
			timer = timerData.getDatas().get(selectPosition);
		}
		if (timer == null) {
			titleView.setText("新添定时");
			timeView.setText(new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
			statusView.setText("合闸");
			repeatView.setText("每天");
		} else {
			titleView.setText("修改定时");
			String time = timer.getTime() == null ? "" : timer.getTime();
			// Stored times may carry seconds; only HH:mm is shown, e.g. "07:30:00" becomes
			// "07:30".
			timeView.setText(time.length() > 5 ? time.substring(0, 5) : time);
			// Only the exact text "false" shows 分闸; null or any other status shows 合闸.
			statusView.setText("false".equals(timer.getStatus()) ? "分闸" : "合闸");
			repeatView.setText(cycles(timer.getWeekday()));
			String channel = timer.getChannel() == null ? "" : timer.getChannel();
			for (String infoId : channel.split(channel.contains(",") ? "," : "\\|")) {
				if (infoId.length() > 0) {
					ChannelData data = new ChannelData();
					data.setInfoId(infoId);
					data.setName(StaticDatas.nodeDatas.get(infoId));
					curSelectDatas.put(infoId, data);
				}
			}
		}
		showLines();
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
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	/** The grid shows once the box's lines are known. */
	private void showLines() {
		// Without any lines the loading view stays up, and a later realtime broadcast calls this
		// again.
		if (StaticDatas.realTimeData == null || StaticDatas.realTimeData.getDatas().size() == 0) return;
		loadingBgView.setVisibility(View.GONE);
		contextBgView.setVisibility(View.VISIBLE);
		// The adapter is made once; later calls only refresh it.
		if (adapter == null) {
			adapter = new AddTimerAdapter(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/** A box's weekday text ("一三五") as CycleActivity shows it, "周一,周三,周五"; all seven days as 每天. */
	public static String cycles(String weekday) {
		if (weekday == null) return "";
		// Length alone decides 每天, so any text of seven or more characters counts as every day.
		if (weekday.length() >= 7) return "每天";
		String cycles = "";
		for (int i = 0; i < weekday.length(); i++) {
			cycles += (cycles.length() == 0 ? "周" : ",周") + weekday.charAt(i);
		}
		return cycles;
	}

	/** CycleActivity's "周一,周三" or 每天 as the box's weekday text ("一三", "日一二三四五六"). */
	static String weekday(String cycles) {
		// Strips 周 and commas, e.g. "周一,周三" becomes "一三"; "每天" passes through unchanged and maps
		// to all seven days.
		String week = cycles.replace("周", "").replace(",", "");
		return week.equals("每天") ? WEEK : week;
	}

	/** The timer list is read over UDP under the same test (TimerActivity), so it is saved there too. */
	private static boolean udp() {
		// Needs a current device flagged for UDP with a non-empty IP.
		return StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp() != null
				&& StaticDatas.deviceData.getIp().length() > 0;
	}

	public void backAction(View view) {
		finish();
	}

	public void itemClickAction(View view) {
		ChannelData channelData = (ChannelData) view.getTag();
		if (channelData != null) {
			// The view's selected state, not the map, decides whether this tap removes or adds the
			// line.
			if (view.isSelected()) {
				curSelectDatas.remove(channelData.getInfoId());
			} else {
				curSelectDatas.put(channelData.getInfoId(), channelData);
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void timeSelectAction(View view) {
		String[] time = timeView.getText().toString().split(":");
		// Hour and minute fall back to 0 unless the text splits into exactly two integer parts.
		int hour = time.length == 2 && Tooles.isInteger(time[0]) ? Integer.parseInt(time[0]) : 0;
		int minute = time.length == 2 && Tooles.isInteger(time[1]) ? Integer.parseInt(time[1]) : 0;
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker picker, int h, int m) {
				// Zero-padded, e.g. 7 and 5 give "07:05", the form saveAction later splits on ':'.
				timeView.setText(String.format(Locale.US, "%02d:%02d", h, m));
			}
		}, hour, minute, true).show();
	}

	public void statusSelectAction(View view) {
		final String[] statusStr = new String[] { "合闸", "分闸" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择动作模式");
		// Preselects 分闸 only when that is the current text, otherwise 合闸.
		builder.setSingleChoiceItems(statusStr, statusView.getText().toString().equals("分闸") ? 1 : 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				statusView.setText(statusStr[item]);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void repeatSelectAction(View view) {
		Intent intent = new Intent(this, CycleActivity.class);
		intent.putExtra("cycles", repeatView.getText().toString());
		startActivityForResult(intent, 800);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CycleActivity answers with result 600 and the new cycles text; any other result leaves
		// the repeat text as it was.
		if (requestCode == 800 && resultCode == 600) {
			repeatView.setText(data.getStringExtra("cycles"));
		}
	}

	public void saveAction(View view) {
		if (!check()) return;
		boolean open = statusView.getText().toString().equals("合闸");
		// lines in number order, switched on from the lowest and off from the highest (as AddTimerLatActivity)
		List<Long> lines = Tooles.LongReplace(TextUtils.join(",", curSelectDatas.keySet()));
		if (open) Collections.sort(lines);
		else Collections.sort(lines, Collections.reverseOrder());
		String channel = TextUtils.join(",", lines);
		String week = weekday(repeatView.getText().toString());
		String time = timeView.getText().toString();
		// A new timer has no autoid and sends an empty one.
		String autoid = timer == null ? "" : timer.getAutoid();
		dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
		dialog.show();
		if (udp()) {
			int rept = 0;
			for (int i = 0; i < WEEK.length(); i++) {
				// Sets bit i for each WEEK character present, e.g. "一三五" sets bits 1, 3 and 5,
				// giving REPT 2+8+32 = 42.
				if (week.indexOf(WEEK.charAt(i)) != -1) rept |= 1 << i;
			}
			String[] hm = time.split(":");
			HashMap<String, String> maps = new HashMap<String, String>();
			// An empty autoid is sent as CID 0.
			maps.put("CID", autoid.length() == 0 ? "0" : autoid);
			maps.put("VAL", "1");
			maps.put("Len", "" + lines.size());
			maps.put("REPT", "" + rept);
			// Time as seconds after midnight, e.g. "07:30" gives 7*3600 + 30*60 = 27000.
			maps.put("TIME", "" + (Integer.parseInt(hm[0]) * 3600 + Integer.parseInt(hm[1]) * 60));
			maps.put("EXCTIME", "0");
			// CMD is 161 for 合闸 and 162 for 分闸.
			maps.put("CMD", open ? "161" : "162");
			maps.put("NNO", channel);
			UDPManager.getInstance().sendTiming(maps, handler);
		} else {
			// When editing, the loaded TimerRecData is reused, so its fields are overwritten in
			// place.
			TimerRecData timerRecData = timer == null ? new TimerRecData() : timer;
			timerRecData.setAutoid(autoid);
			timerRecData.setTime(time);
			timerRecData.setStatus(open ? "true" : "false");
			timerRecData.setWeekday(week);
			timerRecData.setChannel(channel);
			timerRecData.setType("1");
			IntefaceManager.sendUpdateTimer(this, timerRecData, handler);
		}
	}

	// 检查：线路、周期、网络、电箱在线，E9系列不支持定时
	private boolean check() {
		String message = null;
		if (curSelectDatas.size() == 0) {
			message = "请选择线路！";
		} else if (repeatView.getText().length() == 0) {
			message = "请选择周期！";
		} else if (!Tooles.check(this, true)) {
			return false;
		} else {
			// Any chosen line whose type in StaticDatas.channelDatas is 120 or 180 blocks the
			// save; lines missing from that map pass.
			for (String infoId : curSelectDatas.keySet()) {
				ChannelData line = StaticDatas.channelDatas.get(infoId);
				String type = line == null ? null : line.getType();
				if ("120".equals(type) || "180".equals(type)) message = "E9系列设备暂不支持定时控制！";
			}
		}
		if (message != null) Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		// True only when no check set a message.
		return message == null;
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showLines();
		}
	}
}
