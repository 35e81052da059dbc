package com.quarivel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quarivel.TestSupport;
import com.quarivel.model.ChannelData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app's UDP classes (DeviceDiscoveryUdp, UDPManager, RealTimeUDP) against the box stand-in on 127.0.0.1:5918. */
@RunWith(RobolectricTestRunner.class)
public class BoxUdpTest {
	private final List<Message> messages = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) keeps a copy; the original is recycled by the looper after
			// dispatch.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		TestSupport.box();
		StaticDatas.deviceDatas.clear();
	}

	@After
	public void tearDown() {
		StaticDatas.deviceDatas.clear();
		StaticDatas.deviceData = null;
		StaticDatas.channelDatas.clear();
	}

	@Test
	public void lineSwitchedOffOverUdpReadsOffInRealTimeUdp() {
		TestSupport.udpBox();
		RealTimeUDP realTime = RealTimeUDP.getInstance();
		realTime.context = RuntimeEnvironment.getApplication();
		try {
			TestSupport.waitUntil(() -> read(realTime, "4") == Boolean.TRUE, 10000);

			UDPManager.getInstance().sendOpenClose("4", false, handler);
			// UDPManager hands the ack on 2 s later: move the looper clock on while waiting
			TestSupport.waitUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return !messages.isEmpty(); }, 10000);
			assertEquals(9, messages.get(0).what);
			assertEquals(0, messages.get(0).getData().getByteArray("datas")[3]);

			TestSupport.waitUntil(() -> read(realTime, "4") == Boolean.FALSE, 10000);
			assertTrue(StaticDatas.channelDatas.get("3").isOc());
		} finally {
			UDPManager.getInstance().sendOpenClose("4", true, null);
			realTime.stop();
		}
	}

	/** Asks for the real-time records (the first reply also fetches the config) and reads one line's state. */
	private static Boolean read(RealTimeUDP realTime, String id) {
		// Each call sends a request and gives the reply 50 ms. It returns null until the line
		// appears in the map.
		realTime.sendSwitchDatas();
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of dropping it.
			Thread.currentThread().interrupt();
		}
		ChannelData c = StaticDatas.channelDatas.get(id);
		return c == null ? null : c.isOc();
	}
}
