package com.quarivel.common;

import static org.junit.Assert.assertTrue;

import com.quarivel.model.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.management.ManagementFactory;

@RunWith(RobolectricTestRunner.class)
public class CheckDeviceStateTest {

	/** With no box logged in the state checker waits between rounds instead of spinning. */
	@Test
	public void idleWithoutLoggedInBox() throws InterruptedException {
		assertIdle(false);
	}

	/** A round that fails (a logged-in box with no stored password) waits as well. */
	@Test
	public void idleAfterFailedRound() throws InterruptedException {
		assertIdle(true);
	}

	private static void assertIdle(boolean login) throws InterruptedException {
		DeviceData box = new DeviceData();
		box.setLoginId("ABCDEF654321");
		box.setLogin(login);
		StaticDatas.deviceData = box;
		CheckDeviceState check = new CheckDeviceState(RuntimeEnvironment.getApplication());
		check.start();
		try {
			Thread.sleep(500);
			long cpuMs = ManagementFactory.getThreadMXBean().getThreadCpuTime(check.getId()) / 1000000;
			assertTrue("busy for " + cpuMs + " ms", cpuMs < 100);
		} finally {
			check.kill();
			check.join(2000);
			StaticDatas.deviceData = null;
		}
	}
}
