/*
 * Lists the user's boxes, lets one become the current box, opens the add and edit screens, and
 * starts Wi-Fi setup for the current box. initDatas asks the server through sendUserDevices. Its
 * reply, what 1, makes updateUserDevices rebuild StaticDatas.userDevices from the cache file and
 * the local database. Wi-Fi networks come either over HTTP (replies what 11 or 12) or from the
 * box's reported SSID, and choosing one opens WifiPwdActivity. When the user returns from other
 * screens, the list reloads either through the add flags in onResume or through the result codes
 * in onActivityResult.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quarivel.adapter.ElectricBoxAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.GetURL;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.db.DevicesDB;
import com.quarivel.model.DeviceData;
import com.quarivel.model.WifiData;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;
import com.quarivel.view.DevicesView;
import com.quarivel.view.SmallDialog;

import org.apache.http.Header;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's boxes (StaticDatas.userDevices): pick the current one, add, edit, and set up the
 * current box's Wi-Fi.
 */
public class ElectricBoxActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {
	/**
	 * The same list object as StaticDatas.userDevices, so the in-place clear and addAll in
	 * updateUserDevices show through it.
	 */
	public List<DeviceData> electricDevices = StaticDatas.userDevices;
	/**
	 * Reread from StaticDatas.deviceData wherever the current box may have changed.
	 */
	public DeviceData _deviceData;
	private ElectricBoxAdapter adapter;
	/**
	 * Shown only while the first load has nothing to list.
	 */
	private RelativeLayout loadingBgView;
	private HandlerUtil.HandlerMessage handler;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electricbox);
		handler = new HandlerUtil.HandlerMessage(this);
		loadingBgView = (RelativeLayout) findViewById(R.id.loadingbg);
		_deviceData = StaticDatas.deviceData;
		adapter = new ElectricBoxAdapter(this);
		((ListView) findViewById(R.id.elebox_list)).setAdapter(adapter);
		initDatas();
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also back from an add screen, one an NFC tag opened included (it returns no result): the add
		// screen clears isAddEleBox in its onDestroy, which comes after this.
		if (StaticDatas.isAddBox || StaticDatas.isAddEleBox) {
			// Only isAddBox is cleared here; isAddEleBox is left for the add screen to clear.
			StaticDatas.isAddBox = false;
			initDatas();
		}
		// Picks up a box chosen on another screen.
		_deviceData = StaticDatas.deviceData;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			case 1:
				loadingBgView.setVisibility(View.GONE);
				updateUserDevices();
				break;
			case 11:
				if (dialog != null)
					dialog.dismiss();
				WifiData wifiData = (WifiData) msg.obj;
				// A null parse result reaches showWifis as null and produces the empty-list toast.
				showWifis(wifiData == null ? null : wifiData.getWifis());
				break;
			case 12:
				if (dialog != null)
					dialog.dismiss();
				Toast.makeText(this, "获取WiFi列表失败", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	private void initDatas() {
		// When boxes are already listed, the reload runs without covering them.
		if (StaticDatas.userDevices.size() == 0)
			loadingBgView.setVisibility(View.VISIBLE);
		IntefaceManager.sendUserDevices(handler, this);
	}

	/** The server's list (cached by sendUserDevices) after the boxes not uploaded yet. */
	private void updateUserDevices() {
		// Cleared first, so a failed cache read leaves only the database devices rather than stale
		// entries.
		StaticDatas.userDevices.clear();
		try {
			List<DeviceData> list = AnalyticalTooles.analyticalUserDevices(
					Tooles.readCacheFile(StaticDatas.baseSaveUrl + "/Cache/userdevices_" + StaticDatas.userId), this);
			if (list != null)
				StaticDatas.userDevices.addAll(list);
		} catch (IOException e) {
		}
		DevicesDB db = new DevicesDB(this);
		db.open();
		// addAll at index 0 puts the database devices before the server's.
		StaticDatas.userDevices.addAll(0, db.getDevices());
		db.close();
		_deviceData = StaticDatas.deviceData;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 500 reloads the list and result 700 closes this screen as well; the request code
		// is not checked, and other results change nothing here.
		if (resultCode == 500) {
			initDatas();
		} else if (resultCode == 700) {
			finish();
		}
	}

	public void backAction(View view) {
		finish();
	}

	public void addAction(View view) {
		startActivityForResult(new Intent(this, AddEleBoxActivity.class), 800);
	}

	public void itemClickAction(View view) {
		int position = (Integer) view.getTag();
		// Positions at or past the end of the list are ignored.
		if (position < electricDevices.size()) {
			DevicesView.selectDevice(this, electricDevices.get(position));
			_deviceData = StaticDatas.deviceData;
			adapter.notifyDataSetChanged();
		}
	}

	public void editAction(View view) {
		int position = (Integer) view.getTag();
		if (position < electricDevices.size()) {
			Intent intent = new Intent(this, EditEleBoxActivity.class);
			// The box goes to the edit screen as the "DeviceData" extra.
			intent.putExtra("DeviceData", electricDevices.get(position));
			startActivityForResult(intent, 800);
		}
	}

	/**
	 * The networks the current box sees: its wifis.xml page on the LAN; otherwise (UDP or WAN) the
	 * SSID the box reported.
	 */
	public void wifiAction(View view) {
		DeviceData box = StaticDatas.deviceData;
		if (box == null) {
			Toast.makeText(this, "请先选择电箱", Toast.LENGTH_SHORT).show();
			return;
		}
		// HTTP is tried only for a non-UDP box, in "LAN" mode, with a non-empty IP; every other
		// case falls back to the reported SSID.
		if (!box.isUDP() && "LAN".equals(StaticDatas.WanORLan) && box.getIp() != null && box.getIp().length() > 0) {
			dialog = Tooles.createLoadingDialog(this, "请稍等...");
			dialog.show();
			Tooles.getHttpClient().get(GetURL.getWifisURL(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int status, Header[] headers, byte[] bytes) {
					// The body is decoded as UTF-8 and the parsed result is posted as what 11, so
					// the dialog is closed and the list is shown in handlerMessage.
					handler.obtainMessage(11, AnalyticalTooles.analyticalWifis(new String(bytes, StandardCharsets.UTF_8))).sendToTarget();
				}

				@Override
				public void onFailure(int status, Header[] headers, byte[] bytes, Throwable error) {
					handler.sendEmptyMessage(12);
				}
			});
		} else {
			// This list holds at most the one reported SSID, and is empty when none is known.
			List<String> wifis = new ArrayList<String>();
			if (box.getSsID() != null && box.getSsID().length() > 0)
				wifis.add(box.getSsID());
			showWifis(wifis);
		}
	}

	private void showWifis(List<String> wifis) {
		if (wifis == null || wifis.size() == 0) {
			Toast.makeText(this, "未获取到WiFi列表", Toast.LENGTH_SHORT).show();
			return;
		}
		// The array is captured for the click handler, whose id indexes into it.
		final String[] items = wifis.toArray(new String[0]);
		SmallDialog smallDialog = new SmallDialog();
		smallDialog.setOnDialogItemClickLitenter(new SmallDialog.ItemOnClick() {
			@Override
			public void ItemClick(int id) {
				Intent intent = new Intent(ElectricBoxActivity.this, WifiPwdActivity.class);
				intent.putExtra("SSID", items[id]);
				startActivity(intent);
			}
		});
		smallDialog.dialog(this, "选择WiFi", items);
	}
}
