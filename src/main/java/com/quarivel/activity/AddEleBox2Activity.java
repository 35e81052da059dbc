/*
 * Reads the sharer's user id from the scanned code, requests that user's shared boxes, lists them
 * for multiple choice and sends the chosen box ids to be saved. Replies arrive through
 * handlerMessage on a handler built on this activity: what 1 and 2 end the list load, and what 3
 * and 4 end the save. sharedDatas is handed to the load request, and its contents are copied into
 * datas only on what 1, so the adapter shows nothing until then. A successful save sets
 * StaticDatas.isAddBox, returns result 500 and closes the screen.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import com.quarivel.model.DeviceData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Adds the boxes another user shares by QR code: the scanned "code" ends in "_" and the sharer's
 * user id. The chosen boxes are saved to this user's list.
 */
public class AddEleBox2Activity extends BaseActivity implements HandlerUtil.OnReceiveMessage {
	private final List<DeviceData> datas = new ArrayList<DeviceData>();
	private final List<DeviceData> sharedDatas = new ArrayList<DeviceData>();
	/**
	 * Login ids of the ticked boxes; the LinkedHashSet ignores repeats and keeps tick order, so
	 * the saved list follows the order the user ticked.
	 */
	private final Set<String> chooseMacs = new LinkedHashSet<String>();
	private String fromUid = "";
	private BoxAdapter adapter;
	private View loadingBgView;
	private HandlerUtil.HandlerMessage handler;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_electricbox2);
		handler = new HandlerUtil.HandlerMessage(this);
		loadingBgView = findViewById(R.id.loadingbg);
		adapter = new BoxAdapter();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		SysApplication.getInstance().addActivity(this);
		String code = getIntent().getStringExtra("code");
		if (code != null)
			fromUid = code.substring(code.lastIndexOf('_') + 1).trim();
		// An empty id, from a missing code or one ending in '_', closes the screen before any
		// request is sent.
		if (fromUid.length() == 0) {
			Toast.makeText(this, "无法识别该二维码！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		IntefaceManager.sendQrCodeUserDevices(fromUid, sharedDatas, handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		// Drops queued replies so none reach the views after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			case 1:
				loadingBgView.setVisibility(View.GONE);
				datas.clear();
				// datas is refilled only here, so a failed load leaves the list empty.
				datas.addAll(sharedDatas);
				adapter.notifyDataSetChanged();
				if (datas.size() == 0)
					Toast.makeText(this, "没有可添加的电箱", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				loadingBgView.setVisibility(View.GONE);
				Toast.makeText(this, "获取分享的电箱失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (dialog != null)
					dialog.dismiss();
				Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
				StaticDatas.isAddBox = true;
				// Result 500 tells the opening screen that boxes were added.
				setResult(500, new Intent());
				finish();
				break;
			case 4:
				if (dialog != null)
					dialog.dismiss();
				break;
		}
	}

	public void backAction(View view) {
		finish();
	}

	public void itemClickAction(View view) {
		int position = (Integer) view.getTag();
		// Ignores a stale tag that points past the current list.
		if (position < datas.size()) {
			String mac = datas.get(position).getLoginId();
			// Toggles the choice: remove returns false when the box was not chosen, and only then
			// is it added.
			if (!chooseMacs.remove(mac))
				chooseMacs.add(mac);
			adapter.notifyDataSetChanged();
		}
	}

	public void sureAction(View view) {
		if (chooseMacs.size() == 0) {
			Toast.makeText(this, "请选择要添加的电箱", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog = Tooles.createLoadingDialog(this, "请稍等...");
		dialog.show();
		// The ids go as one comma list in tick order, e.g. "A1,B2"; the dialog closes on what 3 or
		// 4.
		IntefaceManager.sendSaveDeviceShare(fromUid, TextUtils.join(",", chooseMacs), handler, this);
	}

	private class BoxAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(AddEleBox2Activity.this).inflate(R.layout.check_cell, parent, false);
			DeviceData data = datas.get(position);
			// The row carries its position so a click can map it back to datas.
			convertView.setTag(position);
			convertView.findViewById(R.id.check_icon).setSelected(chooseMacs.contains(data.getLoginId()));
			((TextView) convertView.findViewById(R.id.check_name)).setText(data.getName());
			((TextView) convertView.findViewById(R.id.check_text)).setText(data.getLoginId());
			return convertView;
		}
	}
}
