package com.quarivel.activity;

import static com.quarivel.activity.EditBoxJobTest.yes;
import static com.quarivel.activity.SwitchActivityTest.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;

import com.quarivel.TestSupport;
import com.quarivel.common.RealTime;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.ChannelData;
import com.quarivel.model.DeviceData;
import com.quarivel.model.RealTimeData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Switch flags (SwitchSettingActivity, WAN) and automatic addressing (AutoAddress1/2Activity, LAN and UDP). */
@RunWith(RobolectricTestRunner.class)
public class AutoAddressJobTest {
	private RealTime poller;

	@After
	public void tearDown() {
		if (poller != null)
			poller.kill();
		StaticDatas.WanORLan = "WAN";
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
	}

	@Test
	public void remoteAndDisplayFlagsSetOverWan() {
		poller = SwitchActivityTest.wanBox("5B0000000401");
		SwitchSettingActivity a = Robolectric.buildActivity(SwitchSettingActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.switchsetting_list);
		waitIdle(() -> grid.getCount() == 3);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.setting_remote).performClick();
		SwitchActivityTest.confirm();
		waitIdle(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.setting_display).performClick();
		SwitchActivityTest.confirm();
		waitIdle(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		RealTimeData before = StaticDatas.realTimeData;
		waitIdle(() -> StaticDatas.realTimeData != before); // read back from the cloud
		ChannelData line2 = StaticDatas.realTimeData.getDatas().get(1), line3 = StaticDatas.realTimeData.getDatas().get(2);
		assertEquals(0, line2.getControl());
		assertEquals(1, line2.getVisibility());
		assertEquals(0, line3.getVisibility());
		a.autoAddressAction(null);
		assertEquals("请在局域网内使用！", ShadowToast.getTextOfLatestToast());
	}

	/** Starts addressing on the first screen; the second stops it, which closes both. */
	private static void address() {
		AutoAddress1Activity first = Robolectric.buildActivity(AutoAddress1Activity.class).setup().get();
		first.nextAction(null);
		waitIdle(() -> shadowOf(first).peekNextStartedActivity() != null);
		AutoAddress2Activity second = Robolectric.buildActivity(AutoAddress2Activity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		second.nextAction(null);
		waitIdle(() -> first.isFinishing() && second.isFinishing());
	}

	private static void enter(AutoAddress1Activity a, String number) {
		a.addAction(null);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list)).performItemClick(null, 0, 0); // 录入添加
		yes(R.id.etText, number);
	}

	@Test
	public void addressingOverLanAndUdp() {
		DeviceData box = new DeviceData();
		box.setLoginId(TestSupport.BOX_ID);
		box.setIp("127.0.0.1");
		box.setPort("" + TestSupport.box().httpPort());
		box.setOnline(true);
		StaticDatas.deviceData = box;
		StaticDatas.WanORLan = "LAN";
		address();

		box.setOnline(false);
		box.setPort("5918");
		box.setUDP(true);
		StaticDatas.WanORLan = "WAN";
		address();
		AutoAddress1Activity a = Robolectric.buildActivity(AutoAddress1Activity.class).setup().get();
		a.saveAction(null);
		assertEquals("请先录入线路！", ShadowToast.getTextOfLatestToast());
		enter(a, "AB1234567");
		assertEquals("录入失败，线路编号不正确", ShadowToast.getTextOfLatestToast());
		enter(a, "AB123456789012");
		enter(a, "AB123456789013");
		assertEquals(2, ((GridView) a.findViewById(R.id.gridView)).getCount());
		a.saveAction(null);
		waitIdle(a::isFinishing);
		assertEquals("命令已提交，生效中. . .", ShadowToast.getTextOfLatestToast());
	}
}
