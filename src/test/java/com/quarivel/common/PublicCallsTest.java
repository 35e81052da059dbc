/*
 * Exercises IntefaceManager calls along two paths. In one, a time set goes straight to a local
 * BoxServer in LAN mode and is read back from its realtime page. In the other, a community account
 * logs in and runs its alarm and voltage queries against the cloud. Replies arrive through the
 * HandlerMessage into got, and await returns the Data object of the first one with a given code.
 * The current device and the WAN/LAN mode live in static StaticDatas fields, so the LAN test puts
 * them back when it ends.
 */
package com.quarivel.common;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.quarivel.TestSupport;
import com.quarivel.activity.Jobs;
import com.quarivel.model.DeviceData;
import com.quarivel.model.MyChartData;
import com.quarivel.model.UptownAlarmData;
import com.quarivel.standin.BoxServer;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.HandlerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

/** Public calls no screen reaches: the box's time set over the LAN, and the community account with its queries. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest implements HandlerUtil.OnReceiveMessage {
	private final List<Message> got = new ArrayList<>();
	private final HandlerUtil.HandlerMessage handler = new HandlerUtil.HandlerMessage(this);
	private final Context context = RuntimeEnvironment.getApplication();

	@Override
	public void handlerMessage(Message msg) {
		got.add(Message.obtain(msg));
	}

	private <T> T await(int what) {
		waitUntil(() -> got.stream().anyMatch(m -> m.what == what), 10000);
		// Takes the earliest reply with this code and then clears the queue, so this step's
		// replies never reach the next await.
		Message m = got.stream().filter(g -> g.what == what).findFirst().get();
		got.clear();
		// T is inferred from the assigned variable, so a reply of another type fails there with
		// ClassCastException.
		return m.getData() == null ? null : (T) m.getData().getSerializable("Data");
	}

	private static String boxTime(BoxServer box) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + box.httpPort() + "/realtime.xml").openStream()) {
			// The \A delimiter makes next() return the whole body as one token.
			String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			return AnalyticalTooles.analyticalRealTimeData(body, RuntimeEnvironment.getApplication()).getDateTime();
		}
	}

	/** Rows of a parsed result that no screen reads yet (no getter). */
	private static int rows(Object data, String field) throws Exception {
		// Reads a private list by reflection, so a renamed field fails with NoSuchFieldException.
		Field f = data.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return ((List<?>) f.get(data)).size();
	}

	@Test
	public void boxTimeIsSetOverTheLan() throws Exception {
		BoxServer box = TestSupport.box();
		DeviceData lan = new DeviceData();
		lan.setLoginId(TestSupport.BOX_ID);
		lan.setIp("127.0.0.1");
		lan.setPort(String.valueOf(box.httpPort()));
		StaticDatas.deviceData = lan;
		// LAN mode with the box's loopback IP and HTTP port sends the time set straight to the
		// box.
		StaticDatas.WanORLan = "LAN";
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow = f.format(c.getTime());
		IntefaceManager.sendSynchronous(TestSupport.BOX_ID, TestSupport.BOX_PASSWORD, tomorrow);
		waitUntil(() -> {
			try {
				// Compares only the first 13 characters, the date and hour, so seconds passing
				// during the wait do not matter.
				return boxTime(box).startsWith(tomorrow.substring(0, 13));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 10000);
		// Sets the box back to the current time and resets the shared state, since the box and
		// StaticDatas outlive this test.
		IntefaceManager.sendSynchronous(TestSupport.BOX_ID, TestSupport.BOX_PASSWORD, f.format(Calendar.getInstance().getTime()));
		StaticDatas.WanORLan = "WAN";
		StaticDatas.deviceData = null;
	}

	@Test
	public void communityAccountQueriesItsBuildings() throws Exception {
		TestSupport.cloud();
		String phone = Jobs.account("Secret-123", "5A00000C0001", "box-pass1", "1栋", "5A00000C0002", "box-pass2", "2栋");
		for (String mac : new String[] {"5A00000C0001", "5A00000C0002"}) {
			IntefaceManager.sendServiceLogin(mac, mac.endsWith("1") ? "box-pass1" : "box-pass2", handler, false, true);
			await(3);
			// Sets voltage limits of 170 to 210 on node 2 of each box; the alarm counts asserted
			// at the end are checked against these two boxes.
			IntefaceManager.sendRemotectrl(context, new RequestParams("cmd", "LIMIT_VOLTAGE", "nodeNo", "2", "upper", "210", "lower", "170"), handler);
			await(1);
		}
		IntefaceManager.sendAccountLogin(phone, "wrong", handler, context);
		// A wrong password gives code 3, shows the toast and leaves accountClient null.
		await(3);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(StaticDatas.accountClient);
		IntefaceManager.sendAccountLogin(phone, "Secret-123", handler, context);
		await(1);
		// Buildings come back in the order the account was created with.
		assertEquals("[1栋, 2栋]", StaticDatas.accountData.getDatas().toString());

		IntefaceManager.sendUptownAlarms(1, handler);
		UptownAlarmData all = await(1);
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// Date parts are taken in GMT+8, and the month is made one-based: Calendar.MONTH gives 0
		// for January, so one is added.
		String[] month = {"1栋", now.get(Calendar.YEAR) + "", now.get(Calendar.MONTH) + 1 + "", now.get(Calendar.DAY_OF_MONTH) + ""};
		IntefaceManager.sendUptownMonthAlarms(1, month, handler);
		UptownAlarmData one = await(3);
		IntefaceManager.sendUptownHoursOfDayVoltage(handler);
		MyChartData hours = await(1);
		IntefaceManager.sendUptownDaysOfMonthVoltage(month, handler);
		MyChartData days = await(2);
		IntefaceManager.sendUptownHoursOfDayPower(month, handler);
		MyChartData power = await(1);
		assertEquals(2, rows(all, "inforDatas"));
		assertEquals(1, rows(one, "alarmDatas"));
		// Hour lists are indexed by hour of day and day lists from zero, so the 5th of a month is
		// index 4.
		assertEquals("220.0", hours.getDatas().get(now.get(Calendar.HOUR_OF_DAY)));
		assertEquals("220.0", days.getDatas().get(now.get(Calendar.DAY_OF_MONTH) - 1));
		assertEquals("0.0", power.getDatas().get(now.get(Calendar.HOUR_OF_DAY)));
	}
}
