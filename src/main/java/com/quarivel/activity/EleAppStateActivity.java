/*
 * Lists the box's sensor records from StaticDatas.eleApplData in a grid, with their latest states
 * from StaticDatas.eleAppStateDatas shown as text. Tapping a cell opens edit, which builds a
 * dialog whose OK button sends the record through IntefaceManager.sendUpdateDevice. deleteAction
 * asks for confirmation and then sends sendDeleteDevice. Both requests answer on handler, and
 * handlerMessage tells a delete from a save by whether deletedId is set. So deletedId must be
 * assigned before the delete request goes out, and it is cleared after each reply. The three
 * registered broadcasts redraw the grid and the state text.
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.adapter.EleApplAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.AlarmRecData;
import com.quarivel.model.ChannelData;
import com.quarivel.model.EleApplRecData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Temperature, smoke and water sensors of the box's lines (StaticDatas.eleApplData, kept by
 * ElectricAppliance) with their latest reported state (StaticDatas.eleAppStateDatas): add, edit, delete.
 */
public class EleAppStateActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	/**
	 * Routes the replies of both request kinds back to handlerMessage on this activity.
	 */
	private HandlerUtil.HandlerMessage handler;
	private MyBroadcastReciver myBroadcastRecive;
	private EleApplAdapter adapter;
	private TextView statesView;
	/**
	 * dialog is the current loading dialog; editDialog is kept so that a successful save can close
	 * it.
	 */
	private Dialog dialog, editDialog;
	/**
	 * Autoid of the record whose delete is in flight; null means the next reply belongs to a save.
	 */
	private String deletedId;

	@Override
	public void handlerMessage(Message msg) {
		// Every reply ends the wait, whatever its outcome.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (msg.what == 1) {
			// The record is also removed from the local list, walking backwards so that removals
			// do not shift indices still to be visited; every entry with that autoid goes.
			if (deletedId != null && StaticDatas.eleApplData != null) {
				List<EleApplRecData> datas = StaticDatas.eleApplData.getDatas();
				for (int i = datas.size() - 1; i >= 0; i--)
					if (deletedId.equals(datas.get(i).getAutoid()))
						datas.remove(i);
				adapter.notifyDataSetChanged();
			} else if (editDialog != null) {
				editDialog.dismiss();
			}
			Toast.makeText(this, deletedId != null ? "删除成功" : "保存成功", Toast.LENGTH_SHORT).show();
		} else if (msg.what == 2) {
			Toast.makeText(this, deletedId != null ? "删除失败" : "保存失败", Toast.LENGTH_SHORT).show();
		}
		// Cleared after every reply, success or failure, so a later save is not reported as a
		// delete.
		deletedId = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eleappstate);
		handler = new HandlerUtil.HandlerMessage(this);
		statesView = findViewById(R.id.eleappstate_states);
		adapter = new EleApplAdapter(this);
		((GridView) findViewById(R.id.eleappstate_list)).setAdapter(adapter);
		showStates();

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.electricapp");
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
		// Drops replies still queued so that none reaches handlerMessage after the views are gone.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	/** One line per line and sensor: its latest reported state and time. */
	private void showStates() {
		StringBuilder text = new StringBuilder();
		// Each outer key is printed before each of its inner entries, so a key with three sensors
		// gives three lines; the order follows the maps' iteration.
		for (Map.Entry<String, HashMap<String, AlarmRecData>> node : StaticDatas.eleAppStateDatas.entrySet())
			for (AlarmRecData data : node.getValue().values())
				text.append(node.getKey()).append("  ").append(data.getInfo()).append("  ").append(data.getDatetime()).append('\n');
		// trim drops the final newline; with no states the text is empty.
		statesView.setText(text.toString().trim());
	}

	public void backAction(View view) {
		finish();
	}

	/** The add cell is tagged -1, a sensor cell with its index. */
	public void itemClickAction(View view) {
		int position = (Integer) view.getTag();
		// edit(null) opens an empty dialog for a new record.
		edit(position < 0 ? null : StaticDatas.eleApplData.getDatas().get(position));
	}

	public void deleteAction(View view) {
		final EleApplRecData data = StaticDatas.eleApplData.getDatas().get((Integer) view.getTag());
		Tooles.confirm(this, "您确定删除" + data.getName() + "？", new Runnable() {
			public void run() {
				// If Tooles.check fails, no loading dialog is shown and deletedId stays null.
				if (!Tooles.check(EleAppStateActivity.this, false))
					return;
				deletedId = data.getAutoid();
				loading();
				IntefaceManager.sendDeleteDevice(EleAppStateActivity.this, data.getAutoid(), handler);
			}
		});
	}

	private void edit(final EleApplRecData data) {
		// The line picker needs the real-time channel list; with no line to choose, no dialog is
		// opened.
		final List<ChannelData> lines = StaticDatas.realTimeData == null ? new ArrayList<ChannelData>()
				: StaticDatas.realTimeData.getDatas();
		if (lines.isEmpty()) {
			Toast.makeText(this, "未获取到线路数据！", Toast.LENGTH_SHORT).show();
			return;
		}
		View layout = LayoutInflater.from(this).inflate(R.layout.eleappstate_edit, null);
		final Spinner lineView = layout.findViewById(R.id.eleappedit_line);
		final Spinner typeView = layout.findViewById(R.id.eleappedit_type);
		final EditText nameView = layout.findViewById(R.id.eleappedit_name);
		final EditText powerView = layout.findViewById(R.id.eleappedit_power);
		final EditText sleepView = layout.findViewById(R.id.eleappedit_sleeppower);
		final CheckBox statusView = layout.findViewById(R.id.eleappedit_status);
		final String[] types = getResources().getStringArray(R.array.lines_sensor_types);
		List<String> names = new ArrayList<String>();
		// Defaults to the first line, which is kept for a new record or when the record's channel
		// is not among the lines; for example, a channel that matches the third line's infoId
		// selects index 2.
		int line = 0;
		for (int i = 0; i < lines.size(); i++) {
			names.add(lines.get(i).getName());
			if (data != null && lines.get(i).getInfoId().equals(data.getChannel()))
				line = i;
		}
		lineView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
		lineView.setSelection(line);
		typeView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types));
		if (data != null) {
			// A type not found in lines_sensor_types leaves the spinner on its first entry.
			for (int i = 0; i < types.length; i++)
				if (types[i].equals(data.getType()))
					typeView.setSelection(i);
			nameView.setText(data.getName());
			powerView.setText(data.getPower());
			sleepView.setText(data.getSleeppower());
			// Only the status "开" checks the box; any other value shows it unchecked.
			statusView.setChecked("开".equals(data.getStatus()));
		}
		editDialog = new Dialog(this, R.style.Dialog);
		editDialog.setContentView(layout);
		layout.findViewById(R.id.eleappedit_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editDialog.dismiss();
			}
		});
		layout.findViewById(R.id.eleappedit_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = nameView.getText().toString().trim();
				String power = powerView.getText().toString().trim();
				String sleep = sleepView.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(EleAppStateActivity.this, "请输入名称！", Toast.LENGTH_SHORT).show();
					return;
				}
				// isInteger is tested first and || short-circuits, so parseInt only runs on
				// strings that passed it; "12" and "0" are accepted, while "-3" is rejected either
				// by isInteger or by the sign test.
				if (!Tooles.isInteger(power) || !Tooles.isInteger(sleep) || Integer.parseInt(power) < 0 || Integer.parseInt(sleep) < 0) {
					Toast.makeText(EleAppStateActivity.this, "请输入正确的功率！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!Tooles.check(EleAppStateActivity.this, false))
					return;
				EleApplRecData rec = new EleApplRecData();
				// "0" marks a new record; an edited record keeps its autoid.
				rec.setAutoid(data == null ? "0" : data.getAutoid());
				// Spinner positions match lines because names was built from it in the same order.
				rec.setChannel(lines.get(lineView.getSelectedItemPosition()).getInfoId());
				rec.setType(types[typeView.getSelectedItemPosition()]);
				rec.setName(name);
				rec.setPower(power);
				rec.setSleeppower(sleep);
				rec.setStatus(statusView.isChecked() ? "开" : "关");
				loading();
				// deletedId is null here, so the reply is reported as a save.
				IntefaceManager.sendUpdateDevice(EleAppStateActivity.this, rec, handler);
			}
		});
		editDialog.show();
	}

	private void loading() {
		// Each call makes a new dialog and replaces the reference, so handlerMessage only
		// dismisses the latest one.
		dialog = Tooles.createLoadingDialog(this, "请稍等...");
		dialog.show();
	}


	/**
	 * Any of the three actions reloads both views from the shared static data.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
			showStates();
		}
	}
}
