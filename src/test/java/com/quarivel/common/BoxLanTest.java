package com.quarivel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quarivel.TestSupport;
import com.quarivel.model.ChannelData;
import com.quarivel.model.DeviceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

/** The app's LAN branch (IntefaceManager, RealTime) against the box stand-in's HTTP pages. */
@RunWith(RobolectricTestRunner.class)
public class BoxLanTest {
	/**
	 * Gives each test its own cache directory.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final List<Integer> messages = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};

	@Before
	public void setUp() {
		// Cache files go into the temporary folder, not the shared location.
		StaticDatas.baseSaveUrl = folder.getRoot().getPath();
		StaticDatas.WanORLan = "LAN";
		StaticDatas.deviceData = device(TestSupport.BOX_PASSWORD);
		StaticDatas.realTimeData = null;
	}

	@After
	public void tearDown() {
		// The mode is static, so it is set back to WAN after each test.
		StaticDatas.WanORLan = "WAN";
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
	}

	private static DeviceData device(String password) {
		DeviceData d = new DeviceData();
		d.setLoginId(TestSupport.BOX_ID);
		d.setPasswork(password);
		d.setIp("127.0.0.1");
		d.setPort("" + TestSupport.box().httpPort());
		d.setOnline(true);
		d.setLogin(true);
		return d;
	}

	/**
	 * Linear search of the latest polled records; returns null while no data has arrived or the id
	 * is missing.
	 */
	private static ChannelData line(String id) {
		if (StaticDatas.realTimeData != null)
			for (ChannelData c : StaticDatas.realTimeData.getDatas())
				if (id.equals(c.getInfoId())) return c;
		return null;
	}

	@Test
	public void lineSwitchedOffOverLanReadsOffInRealtime() {
		// What 1 is the reply awaited after the switch command.
		IntefaceManager.sendOpenClose("2", false, handler);
		TestSupport.waitUntil(() -> messages.contains(1), 10000);
		RealTime poller = new RealTime(RuntimeEnvironment.getApplication());
		poller.start();
		try {
			TestSupport.waitUntil(() -> line("2") != null && !line("2").isOc(), 10000);
			assertTrue(line("3").isOc());
		} finally {
			poller.kill();
			IntefaceManager.sendOpenClose("2", true, null);
		}
	}

	/** A reply that comes while the current box has no login id is still handled and announced. */
	@Test
	public void realtimeReplyForBoxWithoutLoginIdIsAnnounced() {
		// The poller must still process the reply and broadcast "cn.update.realtime" with a null
		// login id.
		StaticDatas.deviceData.setLoginId(null);
		int[] broadcasts = {0};
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				broadcasts[0]++;
			}
		}, new IntentFilter("cn.update.realtime"));
		RealTime poller = new RealTime(RuntimeEnvironment.getApplication());
		poller.start();
		try {
			TestSupport.waitUntil(() -> broadcasts[0] > 0, 10000);
		} finally {
			poller.kill();
		}
	}

	/** A round that fails (a UDP box whose address is not known yet) still waits before the next. */
	@Test
	public void failedRoundStillWaits() throws InterruptedException {
		// A UDP box with no address that is offline makes each round fail.
		StaticDatas.deviceData.setUDP(true);
		StaticDatas.deviceData.setIp(null);
		StaticDatas.deviceData.setOnline(false);
		RealTime poller = new RealTime(RuntimeEnvironment.getApplication());
		poller.start();
		try {
			// The first 300 ms are left out of the measurement. Over the next 500 ms the thread
			// may use under 100 ms of CPU, which a loop retrying without waiting would exceed.
			Thread.sleep(300);
			long before = ManagementFactory.getThreadMXBean().getThreadCpuTime(poller.getId());
			Thread.sleep(500);
			long cpuMs = (ManagementFactory.getThreadMXBean().getThreadCpuTime(poller.getId()) - before) / 1000000;
			assertTrue("busy for " + cpuMs + " ms", cpuMs < 100);
		} finally {
			poller.kill();
		}
	}

	@Test
	public void refusedBoxPasswordReachesFailureBranch() {
		// A wrong password produces what 2, and the failure text "password error" is stored on the
		// current device.
		IntefaceManager.sendLogin(device("wrong-pwd"), handler, false, true);
		TestSupport.waitUntil(() -> !messages.isEmpty(), 10000);
		assertEquals(2, (int) messages.get(0));
		assertEquals("密码错误", StaticDatas.deviceData.getFailMessage());

		messages.clear();
		// The right password then produces what 3.
		IntefaceManager.sendLogin(device(TestSupport.BOX_PASSWORD), handler, false, true);
		TestSupport.waitUntil(() -> !messages.isEmpty(), 10000);
		assertEquals(3, (int) messages.get(0));
	}
}
