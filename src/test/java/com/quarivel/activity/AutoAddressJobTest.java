/*
 * Tests SwitchSettingActivity's per-line flags over WAN and the two-screen automatic addressing
 * flow over LAN and UDP. All of it shares the static StaticDatas fields, which tearDown puts back
 * to WAN with no box and no data. address runs the flow once: the first screen's next action
 * starts the second, and the second's next action finishes both. enter adds a line number through
 * the first screen's add dialog. Two tests check that the screens register their receivers with
 * RECEIVER_NOT_EXPORTED, read through SwitchActivityTest.exportFlag.
 */
package com.quarivel.activity;

import static com.quarivel.activity.EditBoxJobTest.yes;
import static com.quarivel.activity.SwitchActivityTest.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		// The rows fill in once the poller's data arrives; three are expected, and rows 1 and 2
		// are the second and third lines.
		waitIdle(() -> grid.getCount() == 3);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.setting_remote).performClick();
		SwitchActivityTest.confirm();
		// Each flag change is confirmed and saved to the cloud before the next tap.
		waitIdle(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so the second wait cannot be met by the toast from the first save.
		ShadowToast.reset();
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.setting_display).performClick();
		SwitchActivityTest.confirm();
		waitIdle(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The old object is kept so the wait can detect a newly polled realTimeData rather than
		// edits to the old one.
		RealTimeData before = StaticDatas.realTimeData;
		waitIdle(() -> StaticDatas.realTimeData != before); // read back from the cloud
		ChannelData line2 = StaticDatas.realTimeData.getDatas().get(1), line3 = StaticDatas.realTimeData.getDatas().get(2);
		assertEquals(0, line2.getControl());
		assertEquals(1, line2.getVisibility());
		assertEquals(0, line3.getVisibility());
		a.autoAddressAction(null);
		// In WAN mode, addressing stops at the local-network message instead of opening the flow.
		assertEquals("请在局域网内使用！", ShadowToast.getTextOfLatestToast());
	}

	/** With no box loaded yet, over WAN, automatic addressing asks for the local network; the screen opens on Android 14. */
	@Test
	public void addressingAsksForTheLanBeforeAnyBox() {
		ActivityController<SwitchSettingActivity> screen = Robolectric.buildActivity(SwitchSettingActivity.class);
		// The flag is read from the controller before setup, for the receiver registered for this
		// action.
		assertEquals(Context.RECEIVER_NOT_EXPORTED, SwitchActivityTest.exportFlag(screen, "cn.update.realtime"));
		screen.get().autoAddressAction(null);
		assertEquals("请在局域网内使用！", ShadowToast.getTextOfLatestToast());
		screen.destroy();
	}

	/** Starts addressing on the first screen; the second stops it, which closes both. */
	private static void address() {
		AutoAddress1Activity first = Robolectric.buildActivity(AutoAddress1Activity.class).setup().get();
		first.nextAction(null);
		// The second screen may start after background work, so the test waits until an intent is
		// queued.
		waitIdle(() -> shadowOf(first).peekNextStartedActivity() != null);
		// Built from the intent the first screen started, so the second screen gets whatever
		// extras the first put in it.
		AutoAddress2Activity second = Robolectric.buildActivity(AutoAddress2Activity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		second.nextAction(null);
		// Both screens must be finishing, which shows that stopping on the second screen closes
		// the first as well.
		waitIdle(() -> first.isFinishing() && second.isFinishing());
	}

	private static void enter(AutoAddress1Activity a, String number) {
		a.addAction(null);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list)).performItemClick(null, 0, 0); // 录入添加
		// Types the number into the dialog's etText field and presses its OK view.
		yes(R.id.etText, number);
	}

	@Test
	public void addressingOverLanAndUdp() {
		DeviceData box = new DeviceData();
		box.setLoginId(TestSupport.BOX_ID);
		box.setIp("127.0.0.1");
		// The LAN pass sends to the local box's HTTP port, with the box online and the mode set to
		// LAN.
		box.setPort("" + TestSupport.box().httpPort());
		box.setOnline(true);
		StaticDatas.deviceData = box;
		StaticDatas.WanORLan = "LAN";
		address();

		// Second pass: the box is offline, flagged UDP on port 5918, and the mode is WAN, and the
		// same flow must still close both screens.
		box.setOnline(false);
		box.setPort("5918");
		box.setUDP(true);
		StaticDatas.WanORLan = "WAN";
		address();
		AutoAddress1Activity a = Robolectric.buildActivity(AutoAddress1Activity.class).setup().get();
		a.saveAction(null);
		// Saving with no line entered is refused at once.
		assertEquals("请先录入线路！", ShadowToast.getTextOfLatestToast());
		// AB1234567 has 9 characters and is refused; the two 14-character numbers below are
		// accepted, so the grid shows 2 entries.
		enter(a, "AB1234567");
		assertEquals("录入失败，线路编号不正确", ShadowToast.getTextOfLatestToast());
		enter(a, "AB123456789012");
		enter(a, "AB123456789013");
		assertEquals(2, ((GridView) a.findViewById(R.id.gridView)).getCount());
		a.saveAction(null);
		// After the save, the screen finishes once the command has gone out.
		waitIdle(a::isFinishing);
		assertEquals("命令已提交，生效中. . .", ShadowToast.getTextOfLatestToast());
	}

	/** The first screen opens on Android 14, its receiver taking the app's own broadcasts alone and going with the screen. */
	@Test
	public void receiverGoesWithTheScreen() {
		ActivityController<AutoAddress1Activity> screen = Robolectric.buildActivity(AutoAddress1Activity.class);
		// The flag is read before setup, for the receiver of the device-selection action.
		assertEquals(Context.RECEIVER_NOT_EXPORTED, SwitchActivityTest.exportFlag(screen, "cn.update.selectDevice"));
		screen.destroy();
		// After destroy, no receiver remains for the action, so the registration does not outlive
		// the screen.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("cn.update.selectDevice")).isEmpty());
	}

	/** A save the box does not answer ends in the failure message with the wait dialog closed. */
	@Test
	public void unansweredSaveClosesTheWait() {
		DeviceData box = new DeviceData();
		box.setLoginId(TestSupport.BOX_ID);
		box.setIp("127.0.0.1");
		box.setPort("5917"); // no box answers there
		box.setUDP(true);
		StaticDatas.deviceData = box;
		ActivityController<AutoAddress1Activity> screen = Robolectric.buildActivity(AutoAddress1Activity.class).setup();
		// One valid line is entered first, so the save gets past the empty-list check and actually
		// sends.
		enter(screen.get(), "AB123456789012");
		screen.get().saveAction(null);
		// The wait allows up to 20 s for the unanswered UDP send to give up and show the failure
		// toast.
		TestSupport.waitUntil(() -> "失败".equals(ShadowToast.getTextOfLatestToast()), 20000);
		// The latest dialog is the wait dialog opened by the save, and it must be closed after the
		// failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		screen.destroy();
	}
}
