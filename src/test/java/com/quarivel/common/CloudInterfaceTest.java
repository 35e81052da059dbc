/*
 * Drives the app's IntefaceManager calls against a local CloudServer and checks what reaches the
 * shared StaticDatas state or the test's handler. Each request reports back through
 * HandlerUtil.HandlerMessage into handlerMessage, which queues copies that await then picks out by
 * their what code. The helpers chain the account flow: register asks for an SMS code, reads it
 * back from the server and registers, login returns the parsed UserPersonal, and newBox adds a box
 * to the server under a fresh MAC. setUp resets the static routing state before each test, because
 * StaticDatas outlives a single test.
 */
package com.quarivel.common;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarivel.TestSupport;
import com.quarivel.model.ChannelData;
import com.quarivel.model.DeviceData;
import com.quarivel.model.RealTimeData;
import com.quarivel.model.UserPersonal;
import com.quarivel.standin.CloudServer;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.RSAUtils;
import com.quarivel.toole.Tooles;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's account, box and control calls against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudInterfaceTest implements HandlerUtil.OnReceiveMessage {

	/**
	 * Counts boxes across every test in this JVM so each newBox MAC is new, e.g. the third call
	 * gives C0FFEE000003.
	 */
	private static int boxes;
	private final List<Message> received = new ArrayList<>();
	private final HandlerUtil.HandlerMessage handler = new HandlerUtil.HandlerMessage(this);
	private Context context;
	private CloudServer cloud;

	@Override
	public void handlerMessage(Message msg) {
		// Android recycles a Message once dispatch returns, so a copy is kept for reading later.
		received.add(Message.obtain(msg));
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		cloud = TestSupport.cloud();
		// StaticDatas is static and shared by every test, so the WAN route and an empty client are
		// set before each one.
		StaticDatas.WanORLan = "WAN";
		StaticDatas.client = null;
	}

	private Message await(int what) {
		Message[] found = new Message[1];
		waitUntil(() -> {
			for (Message m : received) {
				if (m.what == what) {
					// Later matches overwrite earlier ones, so the newest reply with this code
					// wins.
					found[0] = m;
				}
			}
			return found[0] != null;
		}, 10000);
		// Clears every queued message, including ones with other codes, so a later await cannot
		// pick up this step's replies.
		received.clear();
		return found[0];
	}

	/** Registers a new phone account through the app's SMS and register calls. */
	private String register(String password) {
		// A fresh number per call keeps registrations from colliding: nanoTime 12345678901 leaves
		// 45678901, giving 13945678901, and %08d pads small remainders to eight digits.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		Map<String, Object> param = new HashMap<>();
		param.put("phone", phone);
		param.put("type", "1");
		param.put("curTime", System.currentTimeMillis() + "");
		// The code request goes out as RSA-encrypted JSON; the code is then read back from the
		// server rather than from an SMS.
		IntefaceManager.sendIdentify(RSAUtils.getEncryptPublicKey(new Gson().toJson(param)), handler, context);
		await(2);
		IntefaceManager.sendRegUser(new String[] {phone, password, cloud.lastSmsCode(phone)}, handler, context);
		await(4);
		return phone;
	}

	private UserPersonal login(String phone, String password) {
		IntefaceManager.sendUserLogin(new String[] {phone, password}, handler, context);
		// Code 3 carries the parsed UserPersonal under Data; the tests treat code "0" in it as a
		// successful login.
		return (UserPersonal) await(3).getData().getSerializable("Data");
	}

	private String newBox(String password) {
		String mac = String.format("C0FFEE%06d", ++boxes);
		cloud.addBox(mac, password, 3);
		return mac;
	}

	@Test
	public void loginThenAddedBoxIsListed() {
		String phone = register("Secret-123");
		UserPersonal user = login(phone, "Secret-123");
		assertEquals("0", user.getCode());
		// The device calls below take no user argument, so the logged-in id is put in the shared
		// state first.
		StaticDatas.userId = user.getUserId();
		String mac = newBox("box-pass1");
		DeviceData box = new DeviceData();
		box.setLoginId(mac);
		box.setPasswork("box-pass1");
		box.setName("Home");
		box.setCity("深圳");
		IntefaceManager.sendAddDevice(box, handler);
		await(9);

		IntefaceManager.sendUserDevices(handler, context);
		await(1);
		// The listing fills userDeviceDatas keyed by MAC and writes a per-user cache file, both
		// checked below.
		DeviceData listed = StaticDatas.userDeviceDatas.get(mac);
		assertNotNull(listed);
		assertEquals("box-pass1", listed.getPasswork());
		assertEquals("Home", listed.getName());
		assertTrue(new File(StaticDatas.baseSaveUrl + "/Cache/userdevices_" + user.getUserId()).isFile());
	}

	@Test
	public void switchedLineReadsBackInRealtime() {
		String mac = newBox("box-pass2");
		DeviceData box = new DeviceData();
		box.setLoginId(mac);
		box.setPasswork("box-pass2");
		StaticDatas.deviceData = box;
		IntefaceManager.sendServiceLogin(mac, "box-pass2", handler, false, true);
		await(3);
		IntefaceManager.sendOpenClose("2", false, handler);
		await(1);

		String[] body = new String[1];
		// Reads realtime straight through the shared HTTP client; onFailure stores an empty body
		// so the wait below still ends.
		Tooles.getHttpClient().post(GetURL.getRealTimeURL(), new RequestParams("verid", ""), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] bytes) {
				body[0] = new String(bytes);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] bytes, Throwable error) {
				body[0] = "";
			}
		});
		waitUntil(() -> body[0] != null, 10000);
		RealTimeData realTime = AnalyticalTooles.analyticalRealTimeData(body[0], context);
		Map<String, Boolean> oc = new HashMap<>();
		for (ChannelData line : realTime.getDatas()) {
			oc.put(line.getInfoId(), line.isOc());
		}
		assertEquals(Boolean.FALSE, oc.get("2"));
		assertEquals(Boolean.TRUE, oc.get("1"));
	}

	/** A line whose limit is JSON null is passed over like other unreadable values, not thrown at the poller. */
	@Test
	public void realtimeReplyWithNullLimitIsTolerated() {
		// Reaching the assertion proves no exception escaped the parser; the reply has no verid,
		// and the parsed verId comes back as one space.
		RealTimeData realTime = AnalyticalTooles.analyticalRealTimeData("{\"code\":\"0\",\"data\":[{\"addr\":1,\"title\":\"L1\",\"mxgl\":null}]}", context);
		assertEquals(" ", realTime.getVerId());
	}

	@Test
	public void wrongPasswordsReachFailureBranches() {
		String phone = register("Secret-456");
		UserPersonal user = login(phone, "not-it");
		assertFalse("0".equals(user.getCode()));
		assertEquals("密码错误", user.getMessage());

		String mac = newBox("box-pass3");
		DeviceData box = new DeviceData();
		box.setLoginId(mac);
		StaticDatas.deviceData = box;
		// A wrong box password reports code 2 and writes the failure text onto the object held in
		// StaticDatas.deviceData, which is box.
		IntefaceManager.sendServiceLogin(mac, "wrong", handler, false, true);
		await(2);
		assertEquals("电箱密码错误", box.getFailMessage());
	}
}
