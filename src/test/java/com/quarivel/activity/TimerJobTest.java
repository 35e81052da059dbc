package com.quarivel.activity;

import static com.quarivel.activity.EditBoxJobTest.fill;
import static com.quarivel.activity.EditBoxJobTest.text;
import static com.quarivel.activity.SwitchActivityTest.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.quarivel.TestSupport;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.RealTime;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.DeviceData;
import com.quarivel.model.TimerRecData;
import com.quarivel.toole.Tooles;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** TimerActivity: a sunset timer with repeat days added (AddTimerLatActivity, CycleActivity), two deleted at once. */
@RunWith(RobolectricTestRunner.class)
public class TimerJobTest {
	/**
	 * Set only by the first test; tearDown kills it so its thread does not keep polling into the
	 * next test.
	 */
	private RealTime poller;

	/**
	 * StaticDatas fields are static and outlive the test, so the current box, its real-time data
	 * and the refresh flag are cleared here.
	 */
	@After
	public void tearDown() {
		if (poller != null)
			poller.kill();
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
		StaticDatas.isRef = false;
	}

	/**
	 * Builds a new cell view for the position from the adapter and clicks its child with the given
	 * id. This works only because the adapter attaches the click listener in getView. The clicked
	 * view is not the one on screen, so the effect shows up only in adapter state.
	 */
	private static void click(android.widget.AdapterView<?> list, int position, int id) {
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
	}

	@Test
	public void sunsetTimerAddedWithRepeatDaysThenSeveralDeleted() {
		// wanBox returns a running RealTime, which tearDown kills.
		poller = SwitchActivityTest.wanBox("5B0000000201");
		ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class).setup();
		TimerActivity list = controller.get();
		// setup() has run onCreate, but the list arrives asynchronously. Nothing below can read
		// timerData until it is non-null.
		waitIdle(() -> list.timerData != null);
		// addAction starts AddTimerLatActivity, whose intent is taken from the shadow and used to
		// build the add screen.
		list.addAction(null);
		AddTimerLatActivity add = Robolectric.buildActivity(AddTimerLatActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		GridView lines = add.findViewById(R.id.addtimer_list);
		// These two cells become channel "2,3" further down, which is sorted ascending even though
		// they are clicked in the order 2 then 1.
		click(lines, 2, R.id.limitcell_item);
		click(lines, 1, R.id.limitcell_item);
		add.typeSelectAction(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 日落触发
		add.repeatSelectAction(null);
		// The repeat button starts CycleActivity for a result. Robolectric does not carry that
		// result between separately built activities, so it is handed back by hand with
		// receiveResult.
		ShadowActivity.IntentForResult cycle = shadowOf(add).getNextStartedActivityForResult();
		CycleActivity days = Robolectric.buildActivity(CycleActivity.class, cycle.intent).setup().get();
		ListView dayList = days.findViewById(R.id.cycleview_list);
		click(dayList, 0, R.id.check_item); // 周日 off
		click(dayList, 6, R.id.check_item); // 周六 off
		shadowOf(add).receiveResult(cycle.intent, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
		// Sunday and Saturday are unchecked, which leaves the five weekdays joined by commas.
		assertEquals("周一,周二,周三,周四,周五", text(add, R.id.timer_repeat));
		fill(add, R.id.timer_lat, "22.5");
		fill(add, R.id.timer_long, "113.9");
		fill(add, R.id.timer_time, "15");
		add.saveAction(null);
		waitIdle(add::isFinishing);

		// Pausing and resuming makes the activity reload its list, which now holds the saved
		// timer.
		controller.pause().resume();
		waitIdle(() -> list.timerData.getDatas().size() == 1);
		TimerRecData timer = list.timerData.getDatas().get(0);
		// Type "3" is the dialog's item 1. The weekdays come back as bare characters without
		// commas.
		assertEquals("3", timer.getType());
		assertEquals("2,3", timer.getChannel());
		assertEquals("一二三四五", timer.getWeekday());
		// The 15 typed into the time field is stored as "-15" for this sunset timer.
		assertEquals("-15", timer.getTime());
		assertEquals("22.5", timer.getLatitude());

		// A second timer (type "2", Sunday only, empty autoid) is added behind the activity's
		// back, so only a refresh can show it.
		TimerRecData sunrise = new TimerRecData();
		sunrise.setAutoid("");
		sunrise.setChannel("1");
		sunrise.setWeekday("日");
		sunrise.setTime("10");
		sunrise.setStatus("false");
		sunrise.setType("2");
		ElectricBoxActivityTest.call(h -> IntefaceManager.sendTimerType(RuntimeEnvironment.getApplication(), sunrise, h), 1);
		GridView timers = list.findViewById(R.id.timer_list);
		StaticDatas.deviceData.setOnline(false); // off line to the cloud: the list is refreshed over HTTP all the same
		list.onRefresh();
		waitIdle(() -> list.timerData.getDatas().size() == 2);
		// The grid appends its add cell after the timers, so the count is 2 + 1.
		assertEquals(3, timers.getAdapter().getCount()); // both timers and the add cell
		StaticDatas.deviceData.setOnline(true);
		// In edit mode, deleting with nothing selected only raises a toast.
		list.editAction(null);
		list.deleteAllAction(null);
		assertEquals("请选择要删除的定时！", ShadowToast.getTextOfLatestToast());
		// Each clicked cell is counted in the delete button's label.
		click(timers, 0, R.id.timer_item);
		click(timers, 1, R.id.timer_item);
		assertEquals("删除(2)", text(list, R.id.button_delete));
		list.deleteAllAction(null);
		// The deletion runs only after the confirmation dialog is accepted.
		SwitchActivityTest.confirm();
		waitIdle(() -> list.timerData.getDatas().isEmpty());
		assertEquals("删除(0)", text(list, R.id.button_delete));
		assertEquals(1, timers.getAdapter().getCount()); // the add cell alone
	}

	@Test
	public void anotherBoxWithAnEmptyCachedListShowsNoTimers() throws IOException {
		TestSupport.cloud();
		// The cache file name is this prefix plus the box's login id, one file per box.
		String cache = StaticDatas.baseSaveUrl + "/Cache/timer_";
		// The first box's cache holds one timer; the second box's holds an empty list.
		Tooles.saveCacheFile(cache + "5B0000000301", "{\"data\":[{\"autoid\":1,\"channel\":\"1\",\"weekday\":\"日\",\"time\":\"10\",\"status\":\"true\",\"type\":\"2\"}]}");
		Tooles.saveCacheFile(cache + "5B0000000302", "{\"data\":[]}");
		DeviceData home = new DeviceData(), other = new DeviceData();
		home.setLoginId("5B0000000301");
		other.setLoginId("5B0000000302");
		String cloud = StaticDatas.ServerIP;
		// The socket listens on a free loopback port but never accepts or answers, so requests to
		// ServerIP get no reply. The activity falls back on the cache.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			StaticDatas.ServerIP = "http://127.0.0.1:" + silent.getLocalPort(); // the cloud out of reach: each box's cached list is shown
			StaticDatas.deviceData = home;
			ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class).setup();
			GridView timers = controller.get().findViewById(R.id.timer_list);
			// One cached timer plus the add cell.
			assertEquals(2, timers.getAdapter().getCount());
			StaticDatas.deviceData = other;
			// The broadcast makes the activity reload for the box now in StaticDatas.deviceData.
			// Idling the main looper delivers it.
			controller.get().sendBroadcast(new Intent("cn.update.selectDevice"));
			shadowOf(Looper.getMainLooper()).idle();
			// The second box's empty cache leaves only the add cell, with none of the first box's
			// timer left behind.
			assertEquals(1, timers.getAdapter().getCount());
			controller.destroy();
		} finally {
			// ServerIP is static, so it is restored even if an assertion fails.
			StaticDatas.ServerIP = cloud;
		}
	}
}
