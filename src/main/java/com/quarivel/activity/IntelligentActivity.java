/*
 * Lists the current box's cloud scene rules and edits one rule in a form. load asks
 * IntefaceManager to fill scenes and to reply on handler. handlerMessage then draws the list, puts
 * a fetched detail into the form, or, after a save, resets the form and reloads. The form lives in
 * fields (condLine, elecType, comp, actionLines, action, time, timeName, repeat), and showForm
 * redraws every form view from them after each change. saveAction checks the fields, builds one
 * condition and one action into StaticDatas.conditionData/actionData, and sends them as JSON with
 * the rule; a "cn.update.selectDevice" broadcast reloads the list.
 */
package com.quarivel.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.ActionData;
import com.quarivel.model.ChannelData;
import com.quarivel.model.CombineScenData;
import com.quarivel.model.CombineScenDetailData;
import com.quarivel.model.ConditionData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;
import com.quarivel.view.SmallDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * SceneActivity's third tab: the current box's condition → action rules kept by the cloud. The form holds one
 * rule: when a reading of one line compares to a value (in a time window on chosen days), lines are switched.
 */
public class IntelligentActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {
	/**
	 * Parallel to ELEC_TYPES: one index (elecType) picks both the shown name and the code that is
	 * sent, so the two arrays must keep the same order and length.
	 */
	private static final String[] ELEC_NAMES = { "电压(V)", "电流(A)", "功率(W)", "温度(℃)", "漏电(mA)" };
	private static final String[] ELEC_TYPES = { "V", "A", "W", "T", "LD" };
	/**
	 * Each operator is both shown and sent as it stands, and comp indexes it.
	 */
	private static final String[] COMPS = { ">", "<", ">=", "<=", "=" };
	/**
	 * Index 0 is sent as "open" and 1 as "close", both in saveAction and when reading a rule back
	 * in edit.
	 */
	private static final String[] ACTIONS = { "合闸", "分闸" };

	/**
	 * Passed to sendCombineScene in load and read by showScenes and sceneMenu after the reply.
	 * rows holds one text per scene at the same index, so a list position indexes both.
	 */
	private final List<CombineScenData> scenes = new ArrayList<CombineScenData>();
	private final List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView emptyView, condLineView, condTypeView, compView, actionLinesView, actionView, timeView;
	private EditText nameView, valueView;
	private HandlerUtil.HandlerMessage handler;
	private MyBroadcastReciver myBroadcastRecive;
	/** The rule in the form: its id ("" for a new one), condition line, time window ("HH:mm~HH:mm") and repeat days. */
	private String sceneId, condLine, timeName, time, repeat;
	/**
	 * A sorted set keeps each chosen line id once and in a fixed order, so the joined addrs and
	 * the shown names come out the same on every redraw.
	 */
	private final TreeSet<String> actionLines = new TreeSet<String>();
	/**
	 * Indexes into ELEC_NAMES/ELEC_TYPES, COMPS and ACTIONS.
	 */
	private int elecType, comp, action;
	/**
	 * Set just before sendCombineSave so that handlerMessage reads a following code 1 or 2 as the
	 * save's reply and not as a list or detail reply.
	 */
	private boolean saving;

	@Override
	public void handlerMessage(Message msg) {
		// Codes 1 and 2 are shared by the save, list and detail requests, which is why the saving
		// flag is checked first.
		switch (msg.what) {
		case 1:// 保存成功；场景列表（无数据）或场景详情（"Data"）
			// After a successful save the form returns to a blank new rule and the list is fetched
			// again, so the saved rule shows up.
			if (saving) {
				saving = false;
				Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				newForm();
				load();
				break;
			}
			// Only a detail reply carries "Data"; without it the reply means scenes was refilled.
			CombineScenDetailData detail = (CombineScenDetailData) msg.getData().getSerializable("Data");
			if (detail == null) {
				showScenes();
			} else {
				edit(detail);
			}
			break;
		case 2:// 保存失败的原因已由接口提示
			// saving is cleared in both cases, so a later list reply is not mistaken for a save.
			if (!saving) Toast.makeText(this, "获取场景失败", Toast.LENGTH_SHORT).show();
			saving = false;
			break;
		// After a delete the list is fetched again, so the removed rule disappears.
		case 3:
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			load();
			break;
		case 4:
			Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligent);
		// Created before newForm and load, because load passes it to the request.
		handler = new HandlerUtil.HandlerMessage(this);
		emptyView = (TextView) findViewById(R.id.intelligent_empty);
		nameView = (EditText) findViewById(R.id.intelligent_name);
		condLineView = (TextView) findViewById(R.id.intelligent_cond_line);
		condTypeView = (TextView) findViewById(R.id.intelligent_cond_type);
		compView = (TextView) findViewById(R.id.intelligent_comp);
		valueView = (EditText) findViewById(R.id.intelligent_value);
		actionLinesView = (TextView) findViewById(R.id.intelligent_action_lines);
		actionView = (TextView) findViewById(R.id.intelligent_action);
		timeView = (TextView) findViewById(R.id.intelligent_time);
		ListView listView = (ListView) findViewById(R.id.intelligent_list);
		// Backed by rows, so showScenes only refills rows and calls notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sceneMenu(position);
			}
		});
		// Runs after every view is found, because showForm writes into them.
		newForm();
		load();
		IntentFilter filter = new IntentFilter();
		// When another screen picks a different device, the list is reloaded for that box.
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null) unregisterReceiver(myBroadcastRecive);
		// Drops queued replies so none reach the views of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	private static String mac() {
		// The current box's login id, or "" when there is no device or no id; every request here
		// sends it.
		return StaticDatas.deviceData == null || StaticDatas.deviceData.getLoginId() == null ? "" : StaticDatas.deviceData.getLoginId();
	}

	/** Dialogs of a tab are shown on SceneActivity, whose window they need. */
	private Context host() {
		return getParent() != null ? getParent() : this;
	}

	private void load() {
		IntefaceManager.sendCombineScene(scenes, handler);
	}

	private void showScenes() {
		rows.clear();
		for (CombineScenData scene : scenes) {
			// One row per scene: its name, two spaces, then its time range, e.g. "Night
			// 22:00~23:59".
			rows.add(scene.getName() + "  " + scene.getTimeRanges());
		}
		// The empty hint shows only when there are no scenes.
		emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void sceneMenu(int position) {
		// position indexes scenes directly because showScenes built rows in the same order.
		final CombineScenData scene = scenes.get(position);
		SmallDialog dialog = new SmallDialog();
		dialog.dialog(host(), scene.getName(), new String[] { "编辑", "删除" });
		dialog.setOnDialogItemClickLitenter(new SmallDialog.ItemOnClick() {
			@Override
			public void ItemClick(int index) {
				if (index == 0) {
					// Edit fetches the full rule; the reply comes back as code 1 with "Data" and
					// goes to edit.
					IntefaceManager.sendCombineSceneDetail(mac(), scene.getId(), handler);
				} else {
					// Delete asks for confirmation first; the reply arrives as code 3 or 4.
					Tooles.confirm(IntelligentActivity.this, "您确定删除" + scene.getName() + "？", new Runnable() {
						public void run() {
							IntefaceManager.sendCombineDelete(mac(), scene.getId(), handler);
						}
					});
				}
			}
		});
	}

	private void newForm() {
		// An empty id marks a new rule and is sent as sceneId. The defaults are power (index 2,
		// "W"), ">", switch off (index 1, "close"), the whole day and every day.
		sceneId = "";
		nameView.setText("");
		valueView.setText("");
		// A null line keeps saveAction from sending until a line is chosen.
		condLine = null;
		elecType = 2;
		comp = 0;
		actionLines.clear();
		action = 1;
		time = "00:00~23:59";
		timeName = "全天 (24小时)";
		repeat = "每天";
		showForm();
	}

	/** A saved rule in the form; the rule's own lists become StaticDatas.conditionData/actionData. */
	private void edit(CombineScenDetailData detail) {
		CombineScenData scene = detail.getScenData();
		// A detail with any part missing is not loaded, and the form keeps its current contents.
		if (scene == null || detail.getConditions() == null || detail.getActions() == null) {
			Toast.makeText(this, "获取场景失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Reset first so any field the detail lacks takes the default instead of the previous
		// rule's value.
		newForm();
		sceneId = scene.getId();
		nameView.setText(scene.getName());
		// An empty range keeps the all-day default; otherwise "08:00~18:00" shows as "08:00 至
		// 18:00".
		if (scene.getTimeRanges().length() > 0) {
			time = scene.getTimeRanges();
			timeName = time.replace("~", " 至 ");
		}
		// The server's weekday value becomes the repeat text through AddTimerActivity.cycles; if
		// it is empty, "每天" stays.
		if (scene.getWeekday().length() > 0) repeat = AddTimerActivity.cycles(scene.getWeekday());
		StaticDatas.conditionData.clear();
		StaticDatas.conditionData.addAll(detail.getConditions());
		StaticDatas.actionData.clear();
		StaticDatas.actionData.addAll(detail.getActions());
		// The form holds only one condition and one action, so only the first of each is shown.
		if (!StaticDatas.conditionData.isEmpty()) {
			ConditionData condition = StaticDatas.conditionData.get(0);
			condLine = condition.getAddrs();
			// An unknown code gives indexOf -1, which Math.max raises to 0 (voltage, or ">"); "LD"
			// gives 4.
			elecType = Math.max(0, Arrays.asList(ELEC_TYPES).indexOf(condition.getElecType()));
			comp = Math.max(0, Arrays.asList(COMPS).indexOf(condition.getCompType()));
			valueView.setText(condition.getCompValue());
		}
		if (!StaticDatas.actionData.isEmpty()) {
			ActionData actionData = StaticDatas.actionData.get(0);
			// The line ids come from the action's addrs string, as Tooles.StringReplace returns
			// them.
			actionLines.addAll(Tooles.StringReplace(actionData.getAddrs()));
			// Any action type other than "open" is shown as switch off (index 1).
			action = "open".equals(actionData.getActionType()) ? 0 : 1;
		}
		showForm();
	}

	private void showForm() {
		condLineView.setText(condLine == null ? "" : lineName(condLine));
		condTypeView.setText(ELEC_NAMES[elecType]);
		compView.setText(COMPS[comp]);
		String names = "";
		// Names are joined with commas in the set's order, e.g. ids "3" and "7" show as
		// "Kitchen,Hall" or, without names, as "3,7".
		for (String id : actionLines) {
			names += (names.length() == 0 ? "" : ",") + lineName(id);
		}
		actionLinesView.setText(names);
		actionView.setText(ACTIONS[action]);
		timeView.setText(timeName + "，" + repeat);
	}

	private static String lineName(String id) {
		String name = StaticDatas.nodeDatas.get(id);
		// Falls back to the id itself when nodeDatas has no name for it or the name is empty.
		return name == null || name.length() == 0 ? id : name;
	}

	private static List<ChannelData> lines() {
		// With no real-time data the list is empty, so the choice dialogs open with no items.
		return StaticDatas.realTimeData == null ? new ArrayList<ChannelData>() : StaticDatas.realTimeData.getDatas();
	}

	private static String[] lineNames() {
		List<ChannelData> lines = lines();
		String[] names = new String[lines.size()];
		for (int i = 0; i < names.length; i++) {
			// Names are in the same order as lines(), so a dialog index maps back through
			// lines().get(index).
			names[i] = lines.get(i).getName();
		}
		return names;
	}

	/** A single choice from a bottom list (as IntelligentTimeActivity chooses its window). */
	private void choose(String title, String[] items, SmallDialog.ItemOnClick onClick) {
		SmallDialog dialog = new SmallDialog();
		dialog.dialog(host(), title, items);
		dialog.setOnDialogItemClickLitenter(onClick);
	}

	public void condLineAction(View view) {
		choose("选择条件线路", lineNames(), new SmallDialog.ItemOnClick() {
			public void ItemClick(int index) {
				// Stores the line's info id, not its name; showForm turns it back into a name.
				condLine = lines().get(index).getInfoId();
				showForm();
			}
		});
	}

	public void condTypeAction(View view) {
		choose("选择条件类型", ELEC_NAMES, new SmallDialog.ItemOnClick() {
			public void ItemClick(int index) {
				// The index follows ELEC_NAMES and so picks the matching ELEC_TYPES code.
				elecType = index;
				showForm();
			}
		});
	}

	public void compAction(View view) {
		choose("选择比较方式", COMPS, new SmallDialog.ItemOnClick() {
			public void ItemClick(int index) {
				comp = index;
				showForm();
			}
		});
	}

	public void actionAction(View view) {
		choose("选择动作", ACTIONS, new SmallDialog.ItemOnClick() {
			public void ItemClick(int index) {
				action = index;
				showForm();
			}
		});
	}

	public void actionLinesAction(View view) {
		// Kept final so the listener maps each index to the same list that the check boxes were
		// built from.
		final List<ChannelData> lines = lines();
		boolean[] checked = new boolean[lines.size()];
		for (int i = 0; i < checked.length; i++) {
			// Lines already in actionLines start checked.
			checked[i] = actionLines.contains(lines.get(i).getInfoId());
		}
		new AlertDialog.Builder(host()).setTitle("选择动作线路")
				.setMultiChoiceItems(lineNames(), checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Each tap changes actionLines at once; the "确定" button has no listener
						// and only closes the dialog.
						if (isChecked) {
							actionLines.add(lines.get(which).getInfoId());
						} else {
							actionLines.remove(lines.get(which).getInfoId());
						}
						showForm();
					}
				}).setPositiveButton("确定", null).show();
	}

	public void timeAction(View view) {
		// Sends the current window and days; the result comes back to onActivityResult with code
		// 600.
		Intent intent = new Intent(this, IntelligentTimeActivity.class);
		intent.putExtra("repeat", repeat);
		intent.putExtra("timeName", timeName);
		intent.putExtra("time", time);
		startActivityForResult(intent, 600);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with both request and result code 600 changes the form.
		if (requestCode == 600 && resultCode == 600) {
			timeName = data.getStringExtra("timeName");
			// time is kept when the result has no "time" extra, while timeName and repeat are
			// always replaced.
			if (data.getStringExtra("time") != null) time = data.getStringExtra("time");
			repeat = data.getStringExtra("repeat");
			showForm();
		}
	}

	public void newAction(View view) {
		newForm();
	}

	public void saveAction(View view) {
		String name = nameView.getText().toString().trim(), value = valueView.getText().toString().trim();
		String message = null;
		// The checks run in order and only the first failure is shown; the value must pass
		// Tooles.isNumber.
		if (name.length() == 0) {
			message = "请输入名称！";
		} else if (condLine == null) {
			message = "请选择条件线路！";
		} else if (!Tooles.isNumber(value)) {
			message = "请输入条件数值！";
		} else if (actionLines.isEmpty()) {
			message = "请选择动作线路！";
		} else if (repeat == null || repeat.length() == 0) {
			message = "请选择周期！";
		}
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			return;
		}
		// The condition compares the "max" of the chosen reading on the condition line with the
		// value, joined by "and".
		ConditionData condition = new ConditionData();
		condition.setMac(mac());
		condition.setAddrs(condLine);
		condition.setElecType(ELEC_TYPES[elecType]);
		condition.setCalcType("max");
		condition.setCompType(COMPS[comp]);
		condition.setCompValue(value);
		condition.setLogicType("and");
		ActionData actionData = new ActionData();
		actionData.setMac(mac());
		// The action lines are sent as one comma-joined string of ids, e.g. "3,7".
		actionData.setAddrs(TextUtils.join(",", actionLines));
		actionData.setActionType(action == 0 ? "open" : "close");
		// The shared lists are replaced with just this rule's condition and action before both are
		// sent as JSON.
		StaticDatas.conditionData.clear();
		StaticDatas.conditionData.add(condition);
		StaticDatas.actionData.clear();
		StaticDatas.actionData.add(actionData);
		RequestParams params = new RequestParams();
		params.put("userId", StaticDatas.userId);
		params.put("mac", mac());
		params.put("sceneId", sceneId);
		params.put("name", name);
		params.put("status", "1");
		params.put("timeRanges", time);
		// The repeat text becomes the server's weekday value through AddTimerActivity.weekday, the
		// reverse of cycles in edit.
		params.put("weekday", AddTimerActivity.weekday(repeat));
		// conditions and actions in the fields the scene detail returns them with (AnalyticalTooles)
		Gson gson = new Gson();
		params.put("conditions", gson.toJson(StaticDatas.conditionData));
		params.put("actions", gson.toJson(StaticDatas.actionData));
		// Set before the send, so the reply is read as a save reply.
		saving = true;
		IntefaceManager.sendCombineSave(this, params, handler);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the list for the box that is now selected.
			load();
		}
	}
}
