/*
 * Lists the current box's scenes and runs or deletes one. load hands the scenes list to
 * sendCombineScene. The reply, what 1 without "Data", makes showScenes mirror that list into
 * executesList, which the adapter shows by name. Running a scene asks for its detail, and that
 * reply, what 1 with "Data", goes to run. Delete replies are 3 and 4, and a successful delete
 * reloads the list. A selectDevice broadcast, sent when another box is chosen, also reloads it.
 */
package com.quarivel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.adapter.ExecuteAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.ActionData;
import com.quarivel.model.CombineScenData;
import com.quarivel.model.CombineScenDetailData;
import com.quarivel.model.ExecutesData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

/**
 * SceneActivity's second tab: the current box's scenes (the rules of IntelligentActivity); one is run at once
 * (its switch actions sent now, as AKeySwitchActivity sends them) or deleted.
 */
public class ExecuteActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage, ExecuteAdapter.ExecuteLisListener {

	public List<ExecutesData> executesList = new ArrayList<ExecutesData>();
	/** The scenes behind executesList, index for index. */
	private final List<CombineScenData> scenes = new ArrayList<CombineScenData>();
	private ExecuteAdapter adapter;
	private TextView emptyView;
	private HandlerUtil.HandlerMessage handler;
	private MyBroadcastReciver myBroadcastRecive;

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 1:// 场景列表（无数据）或场景详情（"Data"）
			CombineScenDetailData detail = (CombineScenDetailData) msg.getData().getSerializable("Data");
			if (detail == null) {
				showScenes();
			} else {
				// The detail reply runs at once; confirmation was already given in onControlClick.
				run(detail);
			}
			break;
		case 2:
			Toast.makeText(this, "获取场景失败", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			// Reloading keeps positions in scenes and executesList aligned after the removal.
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
		setContentView(R.layout.execute);
		handler = new HandlerUtil.HandlerMessage(this);
		emptyView = (TextView) findViewById(R.id.execute_empty);
		adapter = new ExecuteAdapter(this);
		adapter.setOnControlClick(this);
		((ListView) findViewById(R.id.execute_list)).setAdapter(adapter);
		load();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.selectDevice");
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

	private static String mac() {
		// Falls back to an empty string, so requests are still sent when no box or login id is
		// known.
		return StaticDatas.deviceData == null || StaticDatas.deviceData.getLoginId() == null ? "" : StaticDatas.deviceData.getLoginId();
	}

	private void load() {
		IntefaceManager.sendCombineScene(scenes, handler);
	}

	private void showScenes() {
		// Rebuilt from scratch each time so that both lists keep the same length and order.
		executesList.clear();
		for (CombineScenData scene : scenes) {
			ExecutesData exec = new ExecutesData();
			exec.setName(scene.getName());
			executesList.add(exec);
		}
		emptyView.setVisibility(executesList.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/** Sends the scene's switch actions ("open"/"close" of its lines). */
	private void run(CombineScenDetailData detail) {
		int sent = 0;
		// A detail without actions counts as empty.
		List<ActionData> actions = detail.getActions() == null ? new ArrayList<ActionData>() : detail.getActions();
		for (ActionData action : actions) {
			String type = action.getActionType();
			// Only open and close actions with a non-empty address list are sent; for example, an
			// open on "1,2" plus a close with no addresses sends one command.
			if ((type.equals("open") || type.equals("close")) && action.getAddrs().length() > 0) {
				AKeySwitchActivity.switchLines(action.getAddrs(), type.equals("open"));
				sent++;
			}
		}
		// sent decides which toast appears, not how many commands went out.
		Toast.makeText(this, sent > 0 ? "命令已提交，生效中. . ." : "该场景没有开关动作", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onControlClick(int position) {
		// Positions past the scene list are ignored, and Tooles.check must pass before the
		// confirmation is shown.
		if (position >= scenes.size() || !Tooles.check(this, true)) return;
		final CombineScenData scene = scenes.get(position);
		Tooles.confirm(this, "您确定执行" + scene.getName() + "？", new Runnable() {
			public void run() {
				// The reply comes back to handlerMessage as what 1 carrying "Data".
				IntefaceManager.sendCombineSceneDetail(mac(), scene.getId(), handler);
			}
		});
	}

	@Override
	public void onDeleteClick(int position) {
		if (position >= scenes.size()) return;
		final CombineScenData scene = scenes.get(position);
		Tooles.confirm(this, "您确定删除" + scene.getName() + "？", new Runnable() {
			public void run() {
				// The reply is what 3 on success or what 4 on failure.
				IntefaceManager.sendCombineDelete(mac(), scene.getId(), handler);
			}
		});
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The scene list belongs to the current box, so a change of box reloads it.
			load();
		}
	}
}
