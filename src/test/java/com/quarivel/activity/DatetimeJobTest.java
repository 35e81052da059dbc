/*
 * Tests DatetimeActivity over WAN for the time zone and the clock, and over LAN for the box's
 * server protocol. A RealTime poller in the field feeds the screen and is killed in tearDown.
 * dialog returns the latest dialog as an AlertDialog. ok presses that dialog's positive button and
 * idles the main looper so the click's work runs before the next check. The WAN test also covers
 * the offline refusal by switching the shared box's online flag off and back on around one clock
 * setting.
 */
package com.quarivel.activity;

import static com.quarivel.activity.EditBoxJobTest.fill;
import static com.quarivel.activity.EditBoxJobTest.text;
import static com.quarivel.activity.SwitchActivityTest.waitIdle;
import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.quarivel.TestSupport;
import com.quarivel.common.RealTime;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.DeviceData;
import com.quarivel.view.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** DatetimeActivity: the box's time zone (picked in TimezoneActivity) and clock over WAN, its protocol over LAN. */
@RunWith(RobolectricTestRunner.class)
public class DatetimeJobTest {
	private RealTime poller;

	@After
	public void tearDown() {
		// Each test assigns poller before anything can fail, so it is killed without a null check.
		poller.kill();
		StaticDatas.WanORLan = "WAN";
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void timeZoneAndClockSetOverWan() {
		poller = SwitchActivityTest.wanBox("5B0000000101");
		DatetimeActivity a = Robolectric.buildActivity(DatetimeActivity.class).setup().get();
		assertEquals("北京、上海、香港、台北、新加坡", text(a, R.id.timezone_name));
		// With the box marked offline, setting the clock must be refused.
		StaticDatas.deviceData.setOnline(false);
		a.timeSelectAction(null);
		ok();
		assertEquals("您连接的电箱不在线！", ShadowToast.getTextOfLatestToast());
		StaticDatas.deviceData.setOnline(true);

		a.timezoneSelectAction(null);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		TimezoneActivity zones = Robolectric.buildActivity(TimezoneActivity.class, started.intent).setup().get();
		// Typing the filter leaves exactly one zone row, which is then picked.
		fill(zones, R.id.editText, "东京");
		ListView list = zones.findViewById(R.id.list);
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		// The picked zone is handed back to the first screen by hand, using the result code and
		// intent the zone screen set.
		shadowOf(a).receiveResult(started.intent, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
		waitIdle(() -> "东京、首尔".equals(text(a, R.id.timezone_name)));

		a.timeSelectAction(null);
		((WheelView) dialog().findViewById(R.id.hour)).setCurrentItem(5);
		((WheelView) dialog().findViewById(R.id.min)).setCurrentItem(0);
		ok();
		waitIdle(() -> text(a, R.id.time).endsWith(" 05:00"));
	}

	@Test
	public void protocolSetOnTheBoxOverLan() {
		DeviceData box = new DeviceData();
		box.setLoginId(TestSupport.BOX_ID);
		box.setPasswork(TestSupport.BOX_PASSWORD);
		box.setIp("127.0.0.1");
		box.setPort("" + TestSupport.box().httpPort());
		box.setOnline(true);
		StaticDatas.deviceData = box;
		StaticDatas.WanORLan = "LAN";
		// realTimeData is cleared so the wait below passes only after the LAN poller's first read.
		StaticDatas.realTimeData = null;
		poller = new RealTime(RuntimeEnvironment.getApplication());
		poller.start();
		waitUntil(() -> StaticDatas.realTimeData != null, 10000);
		DatetimeActivity a = Robolectric.buildActivity(DatetimeActivity.class).setup().get();
		assertEquals("HTTP协议", text(a, R.id.protocol));
		String[] codes = {"3", "2"}; // MQTT, then back to HTTP
		for (String code : codes) {
			a.protocolSelectAction(null);
			// The list index is the code minus one: code 3 picks item 2 and code 2 picks item 1.
			shadowOf(dialog()).clickOnItem(Integer.parseInt(code) - 1);
			waitIdle(() -> "设置成功,请手动重启设备！".equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
			// The box must be read again before the new protocol shows, so the test waits up to 15
			// s for the poller.
			waitUntil(() -> code.equals(StaticDatas.realTimeData.getServerProtocol()), 15000);
		}
		// The loop ends on code 2, so the label is back to HTTP.
		assertEquals("HTTP协议", text(a, R.id.protocol));
	}
}
