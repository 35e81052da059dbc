/*
 * Checks the electricity list of a WAN box. Rows are the yearly total followed by the lines in
 * wiring order. Tapping a line offers to move it under another line, and after confirming, the
 * list reorders. The test first flips the online flag on the shared StaticDatas.deviceData to see
 * the refusal, then restores it before the real move.
 */
package com.quarivel.activity;

import static com.quarivel.activity.SwitchActivityTest.waitIdle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.common.RealTime;
import com.quarivel.common.StaticDatas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ElectricityActivity lists the year's total and each line by its wiring; a line rewired under another moves there. */
@RunWith(RobolectricTestRunner.class)
public class ElectricityJobTest {
	private RealTime poller;

	@After
	public void tearDown() {
		poller.kill();
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
	}

	private static String[] names(ElectricityActivity a) {
		ListView list = a.findViewById(R.id.electricity_list);
		// Builds each row's view from the adapter and reads its node label, so the names follow
		// the adapter's current order.
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.eleitem_node)).getText().toString();
		return names;
	}

	@Test
	public void linesListedByWiringAndOneRewired() {
		poller = SwitchActivityTest.wanBox("5B0000000301");
		ElectricityActivity a = Robolectric.buildActivity(ElectricityActivity.class).setup().get();
		// Four channel entries and a set adapter are needed before the rows can be read.
		waitIdle(() -> a.electricityData != null && a.channelDatas.size() == 4
				&& a.<ListView>findViewById(R.id.electricity_list).getAdapter() != null);
		assertArrayEquals(new String[] {"年度总电量", "线路1", "线路2", "线路3"}, names(a));
		assertEquals("年度总电量", ((TextView) a.findViewById(R.id.electricity_tip)).getText().toString());

		ListView list = a.findViewById(R.id.electricity_list);
		// Changed on the shared box object, so the tap is refused with a toast before any dialog
		// opens.
		StaticDatas.deviceData.setOnline(false);
		list.getAdapter().getView(1, null, list).findViewById(R.id.eleitem_node).performClick();
		assertEquals("您连接的电箱不在线！", ShadowToast.getTextOfLatestToast());
		StaticDatas.deviceData.setOnline(true);
		list.getAdapter().getView(1, null, list).findViewById(R.id.eleitem_node).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 线路1 into 线路3
		SwitchActivityTest.confirm();
		waitIdle(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		waitIdle(() -> a.channelDatas.size() == 4 && a.channelDatas.get(3).getInfoId().equals("1"));
		assertArrayEquals(new String[] {"年度总电量", "线路2", "线路3", "线路1"}, names(a));
		// hashHigher maps a line id to the line it now sits under, here 1 under 3.
		assertEquals("3", a.hashHigher.get("1").getInfoId());
	}
}
