package com.quarivel.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quarivel.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** UDPManager's box password change (0xD4) as its callers use it, against the box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UDPManagerTest {
	private final List<Message> acks = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			acks.add(Message.obtain(msg));
		}
	};

	@After
	public void tearDown() {
		StaticDatas.deviceData = null;
	}

	/** ChangePasswordActivity sends (old, new) and EditEleBoxActivity's reset ("", new): the box takes both. */
	@Test
	public void boxTakesPasswordChangeAndReset() {
		TestSupport.udpBox();
		assertEquals(0, status(() -> UDPManager.getInstance().sendChangePassword(TestSupport.BOX_PASSWORD, "87654321", handler)));
		assertEquals(0, status(() -> UDPManager.getInstance().sendChangePassword("", TestSupport.BOX_PASSWORD, handler)));
	}

	/** The status byte of the box's ack. */
	private int status(Runnable send) {
		acks.clear();
		send.run();
		TestSupport.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return !acks.isEmpty();
		}, 10000);
		assertEquals(9, acks.get(0).what);
		return acks.get(0).getData().getByteArray("datas")[3];
	}
}
