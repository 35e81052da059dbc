/*
 * Runs the leakage self-test on the current box and reads and saves its automatic monthly test
 * settings. onCreate fetches the settings only when the box is online. testAction picks a main
 * switch, directly when there is at most one and through TotalSwitchView otherwise. sendLeak sends
 * the test through IntefaceManager when online and through UDPManager otherwise. Every reply
 * arrives in handlerMessage, which closes the loading dialog first; a code 2 test reply or a
 * successful save fetches the settings again, so the last-test time and schedule refresh.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.model.ChannelData;
import com.quarivel.model.LeakData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;
import com.quarivel.view.TotalSwitchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Leakage self-test of the current box: run it on a main switch, show the last test, and set the
 * monthly automatic test (day, hour, minute).
 */
public class LeakActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	private HandlerUtil.HandlerMessage handler;
	private Dialog dialog;
	private TextView resultView, lastView;
	private ImageButton autoView;
	private EditText dayView, hourView, minuteView;

	@Override
	public void handlerMessage(Message msg) {
		// The loading dialog closes on any reply, success or failure.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		switch (msg.what) {
		case 1: // 自检配置
			LeakData data = (LeakData) msg.getData().getSerializable("LeakData");
			if (data != null)
				show(data);
			break;
		// Codes 2 and 9 both mean the test command went out; only code 2 also fetches the settings
		// again.
		case 2:
		case 9:
			resultView.setText("自检命令已发送，线路将断开");
			if (msg.what == 2)
				IntefaceManager.sendGetLeakDatas(handler);
			break;
		case 3:
		case 10:
			resultView.setText("自检失败");
			break;
		case 5:
			Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
			IntefaceManager.sendGetLeakDatas(handler);
			break;
		case 6:
			Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leak);
		handler = new HandlerUtil.HandlerMessage(this);
		resultView = findViewById(R.id.leak_result);
		lastView = findViewById(R.id.leak_last);
		autoView = findViewById(R.id.leak_auto);
		dayView = findViewById(R.id.leak_day);
		hourView = findViewById(R.id.leak_hour);
		minuteView = findViewById(R.id.leak_minute);
		// When the box is offline nothing is fetched and the fields stay as laid out.
		if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline())
			IntefaceManager.sendGetLeakDatas(handler);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	private void show(LeakData data) {
		// The selected state of the button stands for the automatic test being on.
		autoView.setSelected(data.isState());
		if (data.getDate() != null)
			dayView.setText(data.getDate());
		if (data.getHour() != null)
			hourView.setText(data.getHour());
		if (data.getMinutes() != null)
			minuteView.setText(data.getMinutes());
		String last = data.getDatetime();
		// Shows "无" when no last test time is given.
		lastView.setText("上次自检：" + (last == null || last.length() == 0 ? "无" : last));
	}

	public void backAction(View view) {
		finish();
	}

	/** With several main switches the user picks one (TotalSwitchView calls sendLeak). */
	public void testAction(View view) {
		// Without real-time data there are no main switches, so the test is sent with null.
		List<ChannelData> totals = StaticDatas.realTimeData == null ? new ArrayList<ChannelData>()
				: StaticDatas.realTimeData.getTotalRoadDatas();
		if (totals.size() > 1) {
			new TotalSwitchView.Builder(this).create().show();
		} else {
			sendLeak(totals.isEmpty() ? null : totals.get(0));
		}
	}

	/** Runs the test on this main switch (null: the box's default line). */
	public void sendLeak(ChannelData data) {
		// Stops with no dialog and no request when Tooles.check refuses.
		if (!Tooles.check(this, true))
			return;
		String num = data == null ? null : data.getInfoId();
		dialog = Tooles.createLoadingDialog(this, "自检中，请稍等...");
		dialog.show();
		resultView.setText("");
		if (StaticDatas.deviceData.isOnline()) {
			IntefaceManager.sendLeak(this, handler, num);
		} else {
			UDPManager.getInstance().sendLeak(num, handler);
		}
	}

	public void autoAction(View view) {
		// The toggle sends the inverted state with index 0, while saveAction keeps the state and
		// sends index 1; both check the same fields first.
		sendAuto(!autoView.isSelected(), 0);
	}

	public void saveAction(View view) {
		sendAuto(autoView.isSelected(), 1);
	}

	private void sendAuto(boolean on, int index) {
		String day = dayView.getText().toString().trim();
		String hour = hourView.getText().toString().trim();
		String minute = minuteView.getText().toString().trim();
		// Each field must be a whole number in range, e.g. day "32" or an empty field is rejected
		// before any request.
		if (!inRange(day, 1, 31) || !inRange(hour, 0, 23) || !inRange(minute, 0, 59)) {
			Toast.makeText(this, "请输入正确的自检时间（日1-31，时0-23，分0-59）", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Tooles.check(this, false))
			return;
		dialog = Tooles.createLoadingDialog(this, "请稍等...");
		dialog.show();
		IntefaceManager.sendAuToLeak(on, Arrays.asList(day, hour, minute), index, this, handler);
	}

	private static boolean inRange(String s, int min, int max) {
		// isInteger is checked first so parseInt never meets a non-number.
		if (!Tooles.isInteger(s))
			return false;
		int v = Integer.parseInt(s);
		return v >= min && v <= max;
	}
}
