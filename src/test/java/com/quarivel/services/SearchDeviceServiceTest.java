package com.quarivel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quarivel.TestSupport;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.DeviceData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The LAN search service finds the box stand-in and tells the search screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchDeviceServiceTest {

	@After
	public void tearDown() {
		StaticDatas.deviceDatas.clear();
	}

	@Test
	public void serviceFindsBoxOnThisMachine() {
		TestSupport.box();
		StaticDatas.deviceDatas.clear();
		int[] searched = {0};
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				searched[0]++;
			}
		}, new IntentFilter("cn.search.device"));

		ServiceController<SearchDeviceService> service = Robolectric.buildService(SearchDeviceService.class).create();
		try {
			TestSupport.waitUntil(() -> StaticDatas.deviceDatas.containsKey(TestSupport.BOX_ID) && searched[0] > 0, 15000);
			DeviceData found = StaticDatas.deviceDatas.get(TestSupport.BOX_ID);
			assertEquals("127.0.0.1", found.getIp());
			assertTrue(found.isUDP());
		} finally {
			service.destroy();
		}
		assertTrue(StaticDatas.deviceDatas.isEmpty());
	}
}
