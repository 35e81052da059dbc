package com.quarivel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quarivel.activity.MainActivity;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.db.AutoDeviceDB;
import com.quarivel.model.DeviceData;
import com.quarivel.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of the user's boxes under a screen's title bar; the arrow turns while it is
 * open. Picking a box makes it the current one.
 */
public class DevicesView extends PopupWindow {
	private View anchor;
	private ImageView arrow;

	public DevicesView(final Activity activity, View anchor, ImageView arrow) {
		super(activity);
		this.anchor = anchor;
		this.arrow = arrow;
		ListView list = new ListView(activity);
		list.setBackgroundColor(Color.WHITE);
		showDevices(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				selectDevice(activity, StaticDatas.userDevices.get(position));
			}
		});
		setContentView(list);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (DevicesView.this.arrow != null)
					DevicesView.this.arrow.setRotation(0);
			}
		});
	}

	public void show() {
		if (arrow != null)
			arrow.setRotation(180);
		showAsDropDown(anchor);
	}

	/**
	 * Fills list with the names of StaticDatas.userDevices (the login id where a box has no
	 * name) and checks the current box.
	 */
	static void showDevices(ListView list) {
		List<String> names = new ArrayList<String>();
		int checked = -1;
		for (int i = 0; i < StaticDatas.userDevices.size(); i++) {
			DeviceData data = StaticDatas.userDevices.get(i);
			String name = data.getName();
			names.add(name != null && name.length() > 0 ? name : data.getLoginId());
			if (isCurrent(data))
				checked = i;
		}
		list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_single_choice, names));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (checked >= 0)
			list.setItemChecked(checked, true);
	}

	private static boolean isCurrent(DeviceData data) {
		DeviceData current = StaticDatas.deviceData;
		return current != null && current.getLoginId() != null && current.getLoginId().equalsIgnoreCase(data.getLoginId());
	}

	/**
	 * Makes data the current box: it is stored as the box to open next time, the main screen
	 * drops the old box's data, restarts its collectors and logs in to the new box, and
	 * cn.update.selectDevice tells the open screens. Picking the current box changes nothing.
	 */
	public static void selectDevice(Context context, DeviceData data) {
		if (isCurrent(data))
			return;
		MainActivity main = StaticDatas.mainActivity;
		if (main != null)
			main.stop(true);
		// The old box's LAN address must not be used for the new one.
		StaticDatas.WanORLan = "WAN";
		StaticDatas.deviceData = data;
		data.setLogin(true);
		AutoDeviceDB db = new AutoDeviceDB(context);
		db.open();
		db.insert(data);
		db.close();
		if (main != null) {
			main.handler.sendEmptyMessage(6);
			main.start();
			IntefaceManager.sendLogin(data.getLoginId().toUpperCase(), data.getPasswork(), main.handler, false);
		}
		Tooles.registerXGPush(data.getLoginId(), 0);
		context.sendBroadcast(new Intent("cn.update.selectDevice"));
	}
}
