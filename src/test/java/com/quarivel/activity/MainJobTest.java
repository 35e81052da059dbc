/*
 * Drives MainActivity after a real login through Jobs.main, against the cloud and box servers from
 * TestSupport. The first test follows a WAN box through its name, weather, electricity file, line
 * tiles, a switch-off, an alarm popup and a change to another box. The second test reports Wi-Fi
 * and lets SearchDeviceService move the box to LAN. The third test checks the update offer and its
 * download, and the fourth the storage prompt and the exit confirmation. tearDown closes only what
 * a test created.
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static com.quarivel.activity.Jobs.account;
import static com.quarivel.activity.Jobs.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quarivel.TestSupport;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.DeviceData;
import com.quarivel.services.SearchDeviceService;
import com.quarivel.standin.BoxServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen: the current box connected, its name, weather, total electricity and lines, tiles, alarms and other boxes. */
@RunWith(RobolectricTestRunner.class)
public class MainJobTest {
	/**
	 * Both controllers stay null unless a test assigns them, which is why tearDown checks each one
	 * before closing it.
	 */
	private ActivityController<MainActivity> main;
	private ServiceController<SearchDeviceService> search;

	@Before
	public void setUp() {
		Jobs.fresh();
	}

	@After
	public void tearDown() {
		if (main != null)
			Jobs.close(main);
		if (search != null)
			search.destroy();
	}

	private static String text(Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Cell i of the main screen's page (0: functions, 1..: control tiles), as its adapter makes it. */
	private static View cell(MainActivity a, int page, int i) {
		// Asks the pager adapter for page `page` inside a throwaway FrameLayout; page 0 holds
		// functions and later pages hold control tiles.
		GridView grid = (GridView) a.pagerAdapter.instantiateItem(new FrameLayout(a), page);
		// A null convertView makes the adapter build a new cell, so each call reflects the
		// adapter's current data rather than an on-screen view.
		return grid.getAdapter().getView(i, null, grid);
	}

	@Test
	public void wanBoxShowsItsDataSwitchesFromATileAndAnotherIsPicked() {
		String phone = account("Secret-123", "5A00000B0001", "box-pass1", "Home", "5A00000B0002", "box-pass2", "Shop");
		main = Jobs.main(phone, "Secret-123");
		MainActivity a = main.get();
		// The box's online flag is set asynchronously after main opens, so the test waits for it
		// before checking the WAN mode.
		waitUntil(() -> StaticDatas.deviceData.isOnline(), 10000);
		assertEquals("WAN", StaticDatas.WanORLan);
		assertEquals("Home", text(a, R.id.device_name));
		// Expects digits, "度，", then non-space text.
		waitUntil(() -> text(a, R.id.weather).matches("\\d+度，\\S+"), 10000);
		// Waits for the file the app writes under Cache, named electricity_ followed by the box
		// id.
		waitUntil(() -> new File(StaticDatas.baseSaveUrl + "/Cache/electricity_5A00000B0001").exists(), 10000);
		// Cell 2 of the functions page shows the total as "0 度" for a box with no usage.
		assertEquals("0 度", ((TextView) cell(a, 0, 2).findViewById(R.id.menu_text)).getText().toString());

		// Cell 9 of the functions page opens ControlSwitchActivity, which the test then builds
		// from the started intent.
		cell(a, 0, 9).performClick();
		ControlSwitchActivity lines = Robolectric.buildActivity(ControlSwitchActivity.class, next(a)).setup().get();
		// Waits for all four of the box's lines to be listed before tapping rows.
		waitUntil(() -> ((ListView) lines.findViewById(R.id.controlswitch_list)).getAdapter().getCount() == 4, 10000);
		SwitchActivityTest.row(lines, R.id.controlswitch_list, 1).performClick();
		SwitchActivityTest.row(lines, R.id.controlswitch_list, 3).performClick();
		// Tapping rows 1 and 3 adds tiles, which gives two pages: the functions page plus one page
		// of tiles.
		assertEquals(2, a.pagerAdapter.getCount());
		View tile = cell(a, 1, 0).findViewById(R.id.control_item);
		// Row 1 becomes the first tile, and its name is "线路2", so list position 1 maps to line
		// number 2.
		assertEquals("线路2", ((TextView) tile.findViewById(R.id.control_name)).getText().toString());
		tile.performClick();
		assertEquals("您确定关断线路2？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
		SwitchActivityTest.confirm();
		// The tile's state text changes only after the box reports the switch-off, so the test
		// rebuilds the cell until it shows "已分闸".
		waitUntil(() -> ((TextView) cell(a, 1, 0).findViewById(R.id.control_state)).getText().toString().equals("已分闸"), 10000);
		DeviceData home = StaticDatas.deviceData;
		StaticDatas.deviceData = null; // no current box: a tile tapped says so
		cell(a, 1, 0).findViewById(R.id.control_item).performClick();
		assertEquals("您连接的电箱不在线！", ShadowToast.getTextOfLatestToast());
		// Restores the box so that the alarm and box-picker steps below have a current box.
		StaticDatas.deviceData = home;

		RequestParams limit = new RequestParams("cmd", "LIMIT_VOLTAGE", "nodeNo", "3", "upper", "210", "lower", "170");
		IntefaceManager.sendRemotectrl(a, limit, null);
		Intent alarm = next(a);
		assertEquals(ShowNewInfoActivity.class.getName(), alarm.getComponent().getClassName());
		ShowNewInfoActivity popup = Robolectric.buildActivity(ShowNewInfoActivity.class, alarm).setup().get();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("线路3", ((TextView) shown.findViewById(R.id.newalarm_node)).getText().toString());
		assertEquals("过压报警", ((TextView) shown.findViewById(R.id.newalarm_info)).getText().toString());
		// Dismissing the alarm dialog finishes the popup activity.
		shown.findViewById(R.id.cancel_button).performClick();
		assertTrue(popup.isFinishing());

		// Opens the list of the user's boxes, which must hold both of them.
		a.selectDeviceAction(null);
		ListView boxes = ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
		assertEquals(2, boxes.getAdapter().getCount());
		boxes.performItemClick(null, 1, 1);
		// The name, the online flag and the real-time data all update asynchronously, so every one
		// of them is awaited together.
		waitUntil(() -> text(a, R.id.device_name).equals("Shop") && StaticDatas.deviceData.isOnline() && StaticDatas.realTimeData != null
				&& "5A00000B0002".equals(StaticDatas.realTimeData.getDeviceId()), 10000);
	}

	@Test
	public void searchServiceFindsTheBoxAndItsLinesComeOverTheLan() {
		String phone = account("Secret-123", TestSupport.BOX_ID, TestSupport.BOX_PASSWORD, "Lab");
		BoxServer box = TestSupport.box();
		Application app = RuntimeEnvironment.getApplication();
		// Reports a connected Wi-Fi network before main opens; the test then expects main to have
		// started SearchDeviceService.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		main = Jobs.main(phone, "Secret-123");
		waitUntil(() -> StaticDatas.deviceData.isOnline(), 10000);
		// Before the search service runs, the box is still reached over WAN.
		assertEquals("WAN", StaticDatas.WanORLan);

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SearchDeviceService.class.getName(), started.getComponent().getClassName());
		// Only create() is run on the service, which is enough for it to find the box.
		search = Robolectric.buildService(SearchDeviceService.class, started).create();
		// Waits longer here, 15000, because finding the box over LAN takes more steps than a reply
		// from the server.
		waitUntil(() -> "LAN".equals(StaticDatas.WanORLan), 15000);
		// Once found, the box's port becomes the local server's HTTP port.
		assertEquals(String.valueOf(box.httpPort()), StaticDatas.deviceData.getPort());
		// Over LAN, the first real-time line is named "总路".
		waitUntil(() -> StaticDatas.realTimeData != null && "总路".equals(StaticDatas.realTimeData.getDatas().get(0).getName()), 10000);
	}

	@Test
	public void newerAppIsOfferedAndDownloaded() throws Exception {
		// The published package is these 14 bytes, so the download can be compared byte for byte.
		byte[] build = "quarivel 7.6.0".getBytes("UTF-8");
		TestSupport.cloud().publishApp(80, "7.6.0", "修复问题@新增功能", build);
		// Set before main opens; the test then expects the upgrade offer.
		StaticDatas.isAppUpgradeVersion = true;
		main = Jobs.main(account("Secret-123"), "Secret-123");
		// Waits specifically for a dialog that has a version field, since other dialogs can appear
		// first.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvVersion) != null, 10000);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("v7.6.0", ((TextView) offer.findViewById(R.id.tvVersion)).getText().toString());
		assertEquals("修复问题\n新增功能", ((TextView) offer.findViewById(R.id.tvRemark)).getText().toString());
		offer.findViewById(R.id.tv_upgrade).performClick();
		File apk = new File(StaticDatas.baseSaveUrl + "/apk");
		// Waits until the file reaches the full 14 bytes before it checks the toast and the
		// content.
		waitUntil(() -> apk.length() == build.length, 10000);
		assertEquals("后台下载中~~", ShadowToast.getTextOfLatestToast());
		assertTrue(Arrays.equals(build, Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void storagePromptThenBackAsksBeforeTheAppExits() {
		main = Jobs.main(account("Secret-123"), "Secret-123");
		MainActivity a = main.get();
		Application app = RuntimeEnvironment.getApplication(); // all-files access not granted yet
		// Sets the all-files storage op to MODE_DEFAULT, so the app sees the permission as not yet
		// granted.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
				app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
		// Advances the main looper 3 seconds so that the storage prompt, shown after a delay,
		// appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Dialog storage = ShadowDialog.getLatestDialog();
		assertEquals("电博士需要申请外部存储权限", ((TextView) storage.findViewById(R.id.tvTitle)).getText().toString());
		storage.findViewById(R.id.tvNo).performClick();
		// Back opens an exit confirmation instead of closing the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出应用吗?", ((TextView) ask.findViewById(R.id.tvMessage)).getText().toString());
		// Answering no keeps the activity running.
		ask.findViewById(R.id.tvNo).performClick();
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Confirming exits, finishes the activity and clears the user id and client.
		SwitchActivityTest.confirm();
		assertTrue(a.isFinishing());
		assertNull(StaticDatas.userId);
		assertNull(StaticDatas.client);
	}
}
