package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.TestSupport;
import com.quarivel.common.RealTime;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.DeviceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** LeakActivity over LAN on the box stand-in: the self-test, its result and the automatic test. */
@RunWith(RobolectricTestRunner.class)
public class LeakActivityTest {
	/**
	 * Holds the activity's lifecycle so that tearDown can destroy the same instance that setUp
	 * built.
	 */
	private ActivityController<LeakActivity> controller;
	private LeakActivity activity;
	/**
	 * Only withTwoMainSwitchesThePickedOneIsTested assigns this, so it stays null in the other
	 * tests and tearDown checks for that.
	 */
	private RealTime poller;

	@Before
	public void setUp() {
		DeviceData box = new DeviceData();
		box.setLoginId(TestSupport.BOX_ID);
		box.setPasswork(TestSupport.BOX_PASSWORD);
		box.setIp("127.0.0.1");
		box.setPort("" + TestSupport.box().httpPort());
		box.setOnline(true);
		box.setLogin(true);
		// Must be set before the activity is built, because setup() runs the activity's create and
		// resume with whatever StaticDatas holds at that moment.
		StaticDatas.WanORLan = "LAN";
		StaticDatas.deviceData = box;
		// Clears real-time data that an earlier test may have left, so the activity cannot show
		// stale lines.
		StaticDatas.realTimeData = null;
		controller = Robolectric.buildActivity(LeakActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// The activity is destroyed before the shared fields are reset, so it never runs with a
		// null box while still alive.
		controller.destroy();
		if (poller != null)
			poller.kill();
		// Restores WAN and drops the box so that later test classes in the same JVM don't inherit
		// this class's LAN setup.
		StaticDatas.WanORLan = "WAN";
		StaticDatas.deviceData = null;
	}

	/**
	 * Casts the view to TextView, so it throws if the id names a view of another kind.
	 */
	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void selfTestShowsResultAndAutoTestIsSet() {
		// First waits for the label to get its prefix after the activity loads, so the later wait
		// can tell a new result apart from the initial one.
		waitUntil(() -> text(R.id.leak_last).startsWith("上次自检："), 10000);
		activity.findViewById(R.id.leak_test).performClick();
		// Matches the prefix followed by "20", which holds only once the label carries a value
		// after the prefix, not just the bare prefix.
		waitUntil(() -> text(R.id.leak_last).startsWith("上次自检：20"), 10000);
		assertEquals("自检命令已发送，线路将断开", text(R.id.leak_result));

		((EditText) activity.findViewById(R.id.leak_day)).setText("15");
		((EditText) activity.findViewById(R.id.leak_hour)).setText("3");
		((EditText) activity.findViewById(R.id.leak_minute)).setText("30");
		// The switch's starting state comes from the box, so the test records it and then checks
		// that a click changes it, rather than expecting one fixed state.
		boolean wasOn = activity.findViewById(R.id.leak_auto).isSelected();
		activity.findViewById(R.id.leak_auto).performClick();
		waitUntil(() -> activity.findViewById(R.id.leak_auto).isSelected() != wasOn, 10000);
		// After saving, the typed day and minute must still be shown in their fields.
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("15", text(R.id.leak_day));
		assertEquals("30", text(R.id.leak_minute));
	}

	@Test
	public void withTwoMainSwitchesThePickedOneIsTested() {
		// Replaces the LAN box with one from wanBox, given an id and three line models, two of
		// which repeat; the returned poller is killed in tearDown.
		poller = SwitchActivityTest.wanBox("5A00000C0001", "JZK2L100", "JZK2L100", "JFK2L103");
		activity.findViewById(R.id.leak_test).performClick();
		// Tapping test with two candidates opens a picker instead of sending the command at once;
		// the test expects exactly two rows.
		ListView mains = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals(2, mains.getAdapter().getCount());
		// Picks the row at position 1, which is the second row.
		mains.performItemClick(null, 1, 1);
		// Only entry 1's isOc turns false while entry 0 keeps true, which shows that only the
		// picked switch was acted on.
		waitUntil(() -> !StaticDatas.realTimeData.getDatas().get(1).isOc(), 10000);
		assertTrue(StaticDatas.realTimeData.getDatas().get(0).isOc());
	}

	@Test
	public void outOfRangeTimeIsRefused() {
		((EditText) activity.findViewById(R.id.leak_day)).setText("1");
		((EditText) activity.findViewById(R.id.leak_hour)).setText("24");
		((EditText) activity.findViewById(R.id.leak_minute)).setText("0");
		// Clears recorded dialogs so that a null latest dialog afterwards proves saveAction opened
		// none.
		ShadowDialog.reset();
		// Called directly with a null view; hour 24 is the value outside the range that saveAction
		// accepts, so it stops at the warning toast.
		activity.saveAction(null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请输入正确的自检时间"));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
