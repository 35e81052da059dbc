/*
 * Opens each box picker over the two boxes in StaticDatas.userDevices and clicks the second row:
 * the DevicesView drop-down under a title bar view, and the MainDevicesView dialog.
 * assertCurrentIsB then checks the three effects that a pick must have. The same object becomes
 * StaticDatas.deviceData, AutoDeviceDB stores its id for the next start, and a
 * cn.update.selectDevice broadcast is sent.
 */
package com.quarivel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quarivel.activity.R;
import com.quarivel.common.StaticDatas;
import com.quarivel.db.AutoDeviceDB;
import com.quarivel.model.DeviceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking a box in either picker makes it the current box for this run and the next start. */
@RunWith(RobolectricTestRunner.class)
public class DevicesViewTest {
	private Activity activity;
	private View titleBar;
	private DeviceData boxA, boxB;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		titleBar = new View(activity);
		activity.setContentView(titleBar);
		boxA = box("A1B2C3D4E5F6", "厨房");
		boxB = box("0A0B0C0D0E0F", "车库");
		StaticDatas.userDevices.clear();
		StaticDatas.userDevices.add(boxA);
		StaticDatas.userDevices.add(boxB);
		// boxA is current, so the drop-down opens with row 0 checked.
		StaticDatas.deviceData = boxA;
	}

	@After
	public void tearDown() {
		StaticDatas.userDevices.clear();
		StaticDatas.deviceData = null;
	}

	private static DeviceData box(String id, String name) {
		DeviceData d = new DeviceData();
		d.setLoginId(id);
		d.setName(name);
		d.setPasswork("pw" + id);
		return d;
	}

	private static void pick(ListView list, int position) {
		// The row view is built from the adapter and passed to performItemClick, which runs the
		// list's click listener as a tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private void assertCurrentIsB() {
		assertSame(boxB, StaticDatas.deviceData);
		AutoDeviceDB db = new AutoDeviceDB(activity);
		db.open();
		DeviceData stored = db.getData();
		db.close();
		// The id is compared upper-cased, so the check holds whatever case the table stores ids
		// in.
		assertEquals("0A0B0C0D0E0F", stored.getLoginId().toUpperCase());
		boolean sent = false;
		// Scans every broadcast the application has sent, so the pick's broadcast passes wherever
		// it sits in the list.
		for (Intent i : shadowOf(activity.getApplication()).getBroadcastIntents())
			sent |= "cn.update.selectDevice".equals(i.getAction());
		assertTrue("cn.update.selectDevice sent", sent);
	}

	@Test
	public void pickInTitleBarDropDown() {
		DevicesView view = new DevicesView(activity, titleBar, new ImageView(activity));
		view.show();
		ListView list = (ListView) view.getContentView();
		assertEquals(2, list.getCount());
		assertTrue(list.isItemChecked(0));
		pick(list, 1);
		assertCurrentIsB();
	}

	@Test
	public void pickInMainScreenPicker() {
		Dialog dialog = new MainDevicesView.Builder(activity).create();
		dialog.show();
		ListView list = dialog.findViewById(R.id.lv_list);
		pick(list, 1);
		assertCurrentIsB();
	}
}
