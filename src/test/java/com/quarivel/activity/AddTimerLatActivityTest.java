/*
 * Checks the coordinate-based timer form, AddTimerLatActivity. One test walks through its
 * empty-field messages. The other saves for a box whose fail message marks it as present on the
 * local network. Each test puts one blank ChannelData under the line key in the screen's datas
 * map, so the line check is met and the coordinate checks are reached.
 */
package com.quarivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.quarivel.TestSupport;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.ChannelData;
import com.quarivel.model.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AddTimerLatActivityTest {

	/** An empty coordinate field is named in the message: latitude first, then longitude. */
	@Test
	public void emptyCoordinateIsNamed() {
		AddTimerLatActivity a = Robolectric.buildActivity(AddTimerLatActivity.class).setup().get();
		// One blank channel under the line key gets past the line check, so the first message
		// reached concerns the coordinates.
		a.datas.put("线路", Collections.singletonList(new ChannelData()));
		EditText lat = a.findViewById(R.id.timer_lat), lon = a.findViewById(R.id.timer_long);
		lon.setText("113.9");
		a.saveAction(null);
		assertEquals("请输入纬度！", ShadowToast.getTextOfLatestToast());
		// Latitude is filled and longitude is cleared, so the second save reaches the longitude
		// message.
		lat.setText("22.5");
		lon.setText("");
		a.saveAction(null);
		assertEquals("请输入经度！", ShadowToast.getTextOfLatestToast());
	}

	/** A box off line to the cloud but seen on the local network passes the checks, and the timer goes out. */
	@Test
	public void boxOnTheLocalNetworkSavesTheTimer() {
		TestSupport.cloud();
		DeviceData box = new DeviceData();
		// Only the fail message is set, with no id, address or online flag, and the save still
		// goes ahead.
		box.setFailMessage("局域网在线");
		StaticDatas.deviceData = box;
		ActivityController<AddTimerLatActivity> c = Robolectric.buildActivity(AddTimerLatActivity.class).setup();
		try {
			AddTimerLatActivity a = c.get();
			a.datas.put("线路", Collections.singletonList(new ChannelData()));
			EditBoxJobTest.fill(a, R.id.timer_lat, "22.5");
			EditBoxJobTest.fill(a, R.id.timer_long, "113.9");
			// The timer field gets 15; with both coordinates filled, all three inputs are present
			// for the save.
			EditBoxJobTest.fill(a, R.id.timer_time, "15");
			a.saveAction(null);
			assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 保存中，请稍等...
			ShadowDialog.getLatestDialog().dismiss();
		} finally {
			// destroy and the reset of deviceData run in finally, so a failed assertion cannot
			// leave this box in the shared static for later tests.
			c.destroy();
			StaticDatas.deviceData = null;
		}
	}
}
