/*
 * Exercises SwitchActivity and the screens it opens, against a box logged in over WAN or UDP.
 * wanBox provisions the box, logs in with sendServiceLogin, marks the box online and starts a
 * RealTime poller whose readings fill StaticDatas.realTimeData. Tests keep that poller in a field
 * so tearDown can kill it and reset the shared static state. row, confirm, state and menu simulate
 * taps on list rows, the confirmation dialog and a line's bottom menu, while waitUntil and
 * waitIdle poll until asynchronous replies show up.
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quarivel.TestSupport;
import com.quarivel.adapter.SwitchDetailAdapter;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.RealTime;
import com.quarivel.common.RealTimeUDP;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.model.ChannelData;
import com.quarivel.model.DeviceData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** SwitchActivity on a box of the stand-ins: switching, a line's live detail, its limit and alarm mask. */
@RunWith(RobolectricTestRunner.class)
public class SwitchActivityTest {
	/**
	 * Set by the tests that call wanBox; the UDP test stops its own reader in a finally block
	 * instead.
	 */
	private RealTime poller;

	@After
	public void tearDown() {
		if (poller != null)
			poller.kill();
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
		// The limit editor sets isRef and SwitchActivity's resume clears it; resetting it here
		// stops one test's flag from leaking into the next.
		StaticDatas.isRef = false;
	}

	/**
	 * A box provisioned in the cloud stand-in (3 lines, or a line per module model), logged in over WAN as MainActivity
	 * does, with its real-time poller.
	 */
	static RealTime wanBox(String mac, String... models) {
		// With module models, the box gets one line per model; otherwise it gets 3 lines, and its
		// password matches the one used for the login below.
		if (models.length > 0)
			TestSupport.cloud().addBox(mac, "box-pass", models);
		else
			TestSupport.cloud().addBox(mac, "box-pass", 3);
		StaticDatas.WanORLan = "WAN";
		// The cached client and readings are dropped, so nothing from an earlier box is reused,
		// and the wait below sees only this box's data.
		StaticDatas.client = null;
		StaticDatas.realTimeData = null;
		DeviceData box = new DeviceData();
		box.setLoginId(mac);
		box.setPasswork("box-pass");
		StaticDatas.deviceData = box;
		// A one-element array lets the anonymous Handler write the reply code back; 0 means no
		// reply has arrived yet.
		int[] reply = new int[1];
		IntefaceManager.sendServiceLogin(mac, "box-pass", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.what;
			}
		}, false, true);
		waitUntil(() -> reply[0] != 0, 10000);
		assertEquals(3, reply[0]);
		box.setOnline(true);
		box.setLogin(true);
		RealTime poller = new RealTime(RuntimeEnvironment.getApplication());
		poller.start();
		// The method returns only after the first poll has delivered at least one line, so callers
		// can read realTimeData at once.
		waitUntil(() -> StaticDatas.realTimeData != null && !StaticDatas.realTimeData.getDatas().isEmpty(), 10000);
		return poller;
	}

	/**
	 * Opens a screen as Android 14 does for this app's target (a receiver registered without an export flag throws) and
	 * gives the export flag its receiver of this action was registered with.
	 */
	static int exportFlag(ActivityController<?> screen, String action) {
		// The property is cleared in finally, so activities set up later in the same run skip the
		// export validation even if this setup throws.
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		try {
			screen.setup();
		} finally {
			System.clearProperty("robolectric.validateReceiverExportFlags");
		}
		// Scans all registered receivers and returns the first whose filter has the action, masked
		// to the two export bits. For example, a receiver registered with RECEIVER_NOT_EXPORTED
		// gives that constant, and one with neither flag gives 0; -1 means no receiver has the
		// action.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.intentFilter.hasAction(action))
				return w.flags & (Context.RECEIVER_EXPORTED | Context.RECEIVER_NOT_EXPORTED);
		return -1;
	}

	/** Waits while moving the looper clock on (UDP acks and the editors' follow-ups are delayed). */
	static void waitIdle(BooleanSupplier cond) {
		// Each poll idles the main looper for 100 ms of virtual time before testing the condition,
		// so delayed posts get to run, with an overall limit of 15 s.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		}, 15000);
	}

	static View row(Activity a, int list, int position) {
		ListView listView = a.findViewById(list);
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so a row
		// exists even without a layout pass, and clicks reach the listeners the adapter attaches.
		return listView.getAdapter().getView(position, null, listView);
	}

	static void confirm() {
		// Presses tvYes on the most recent dialog, so it must be called right after the tap that
		// shows the confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
	}

	private static String state(Activity a, int position) {
		return ((TextView) row(a, R.id.switch_list, position).findViewById(R.id.switchcell_state)).getText().toString();
	}

	/** Opens a line's menu and picks an entry; returns the screen it starts. */
	private static Intent menu(SwitchActivity a, int position, int item) {
		// The item is a position in the bottom list; in the tests below, 1 opens the limit editor,
		// 6 the alarm mask, and 11 triggers 消音复位.
		row(a, R.id.switch_list, position).findViewById(R.id.switchcell_more).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list)).performItemClick(null, item, item);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * A linear search by info id over the current readings; it returns null when the readings lack
	 * that line.
	 */
	private static ChannelData line(String id) {
		for (ChannelData c : StaticDatas.realTimeData.getDatas())
			if (c.getInfoId().equals(id))
				return c;
		return null;
	}

	@Test
	public void switchedLineShowsItsNewState() {
		poller = wanBox("5A0000000001");
		SwitchActivity a = Robolectric.buildActivity(SwitchActivity.class).setup().get();
		// Waits for the second row to show 已合闸 before tapping, so the change to 已分闸 can only come
		// from the tap; row 0 must stay as it was.
		waitUntil(() -> state(a, 1).startsWith("已合闸"), 10000);
		row(a, R.id.switch_list, 1).findViewById(R.id.switchcell_switch).performClick();
		confirm();
		waitUntil(() -> state(a, 1).startsWith("已分闸"), 10000);
		assertTrue(state(a, 0).startsWith("已合闸"));
	}

	@Test
	public void detailShowsReadingsAndFollowsLiveData() {
		poller = wanBox("5A0000000002");
		SwitchActivity a = Robolectric.buildActivity(SwitchActivity.class).setup().get();
		row(a, R.id.switch_list, 1).findViewById(R.id.switchcell_item).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(SwitchDetailActivity.class.getName(), intent.getComponent().getClassName());
		((ChannelData) intent.getSerializableExtra("Data")).setType("380"); // three-phase: five sections
		SwitchDetailActivity detail = Robolectric.buildActivity(SwitchDetailActivity.class, intent).setup().get();
		TextView name = detail.findViewById(R.id.name);
		assertEquals("线路2（已通）", name.getText().toString());
		SwitchDetailAdapter adapter = (SwitchDetailAdapter) ((ListView) detail.findViewById(R.id.list)).getAdapter();
		String[] order = { "线路数据", "A相数据", "B相数据", "C相数据", "零线数据" };
		for (int i = 0; i < order.length; i++)
			assertEquals(order[i], adapter.getItem(i));
		// datas maps each section title to rows of {label, value}; the 线路数据 section must contain a
		// 电压 row with the value 220.
		boolean voltage = false;
		for (String[] r : adapter.datas.get("线路数据"))
			voltage |= r[0].equals("电压") && r[1].equals("220");
		assertTrue(voltage);

		IntefaceManager.sendOpenClose("2", false, null);
		waitUntil(() -> name.getText().toString().equals("线路2（已断）"), 10000);
	}

	/** The line list and a line's detail open on Android 14, their receivers taking the app's own broadcasts alone. */
	@Test
	public void lineScreensTakeTheAppsOwnBroadcastsAlone() {
		ActivityController<SwitchActivity> list = Robolectric.buildActivity(SwitchActivity.class);
		assertEquals(Context.RECEIVER_NOT_EXPORTED, exportFlag(list, "cn.update.realtime"));
		ActivityController<SwitchDetailActivity> detail = Robolectric.buildActivity(SwitchDetailActivity.class,
				new Intent().putExtra("Data", new ChannelData()));
		assertEquals(Context.RECEIVER_NOT_EXPORTED, exportFlag(detail, "cn.update.channeldetail"));
		detail.destroy();
		list.destroy();
	}

	@Test
	public void changedLimitAndAlarmMaskReadBack() {
		poller = wanBox("5A0000000003");
		ActivityController<SwitchActivity> controller = Robolectric.buildActivity(SwitchActivity.class).setup();
		SwitchActivity a = controller.get();
		Intent limit = menu(a, 1, 1);
		assertEquals("功率限额", limit.getStringExtra("name"));
		assertEquals("瓦", limit.getStringExtra("unit"));
		SwitchLimitEditActivity editor = Robolectric.buildActivity(SwitchLimitEditActivity.class, limit).setup().get();
		((EditText) editor.findViewById(R.id.etValue)).setText("5000");
		editor.saveAction(null);
		waitIdle(editor::isFinishing);
		// A successful save leaves isRef true; pausing and resuming SwitchActivity must then reset
		// it to false.
		assertTrue(StaticDatas.isRef);
		controller.pause().resume();
		assertTrue(!StaticDatas.isRef);

		Intent alarm = menu(a, 1, 6);
		assertEquals("2", alarm.getStringExtra("addr"));
		// The alarm mask travels as a bit string whose character at index 31 holds bit 0 (短路报警,
		// per the comment below), and it starts as '0'.
		assertEquals('0', alarm.getStringExtra("value").charAt(31));
		SwitchAlarmActivity alarms = Robolectric.buildActivity(SwitchAlarmActivity.class, alarm).setup().get();
		row(alarms, R.id.lvList, 0).findViewById(R.id.check).performClick(); // 短路报警, bit 0
		alarms.saveAction(null);
		waitIdle(alarms::isFinishing);

		waitUntil(() -> "5000".equals(line("2").getMxgg()) && line("2").getEnableAlarm().endsWith("1"), 10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5000", menu(a, 1, 1).getStringExtra("value"));
		assertEquals('1', menu(a, 1, 6).getStringExtra("value").charAt(31));
	}

	/** The line's alarm as the cloud stand-in's next read of the lines gives it. */
	private static int alarm(int addr) {
		// Reads the whole response as one token (the \A delimiter) and takes the alarm of entry
		// addr-1, so addr 2 reads the second line. Any I/O or JSON error becomes an
		// IllegalStateException.
		try (Scanner in = new Scanner(new URL(StaticDatas.ServerIP + "/appx/query/channels.as").openStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("data").getJSONObject(addr - 1).getInt("alarm");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void silencingResetClearsTheLineAlarm() {
		poller = wanBox("5A0000000004");
		SwitchActivity a = Robolectric.buildActivity(SwitchActivity.class).setup().get();
		IntefaceManager.sendRemotectrl(a, new RequestParams("cmd", "LIMIT_VOLTAGE", "nodeNo", "2", "upper", "210", "lower", "170"), null);
		waitUntil(() -> alarm(2) != 0, 10000);
		menu(a, 1, 11); // 消音复位
		// The reset shows up only in a later read of the lines, so the looper keeps being idled
		// while alarm(2) is polled.
		waitIdle(() -> alarm(2) == 0);
	}

	@Test
	public void lineSwitchedOverUdp() {
		// RealTimeUDP needs its context set before use, and each poll below calls sendSwitchDatas
		// to request fresh readings from the box.
		TestSupport.udpBox();
		StaticDatas.realTimeData = null;
		RealTimeUDP realTime = RealTimeUDP.getInstance();
		realTime.context = RuntimeEnvironment.getApplication();
		try {
			SwitchActivity a = Robolectric.buildActivity(SwitchActivity.class).setup().get();
			waitIdle(() -> {
				realTime.sendSwitchDatas();
				// The UDP box has four lines; row 3 is the fourth line and must show 已合闸 before it
				// is tapped.
				return a.<ListView>findViewById(R.id.switch_list).getCount() == 4 && state(a, 3).startsWith("已合闸");
			});
			row(a, R.id.switch_list, 3).findViewById(R.id.switchcell_switch).performClick();
			confirm();
			waitIdle(() -> {
				realTime.sendSwitchDatas();
				return state(a, 3).startsWith("已分闸");
			});
		} finally {
			UDPManager.getInstance().sendOpenClose("4", true, null);
			realTime.stop();
		}
	}
}
