package com.quarivel.common;

import static com.quarivel.TestSupport.waitUntil;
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
import com.quarivel.model.DeviceData;
import com.quarivel.standin.CloudServer;
import com.quarivel.toole.Tooles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The alarm collector against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	@After
	public void tearDown() {
		StaticDatas.deviceData = null;
		StaticDatas.alarmData = null;
		StaticDatas.client = null;
	}

	@Test
	public void collectorStoresCloudAlarmsCachesAndBroadcasts() {
		Context context = RuntimeEnvironment.getApplication();
		CloudServer cloud = TestSupport.cloud();
		// WAN mode with no client sends the login to the cloud.
		StaticDatas.WanORLan = "WAN";
		StaticDatas.client = null;
		String mac = "A1A2A3000001";
		cloud.addBox(mac, "alarm-pass", 2);
		DeviceData box = new DeviceData();
		box.setLoginId(mac);
		box.setPasswork("alarm-pass");
		StaticDatas.deviceData = box;
		List<Integer> replies = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.what);
			}
		};
		// Waits for what 3, the same reply BoxLanTest sees after a correct password.
		IntefaceManager.sendServiceLogin(mac, "alarm-pass", handler, false, true);
		waitUntil(() -> replies.contains(3), 10000);
		// The HTTP client is set only after login, followed by the online flag, before the switch
		// command is sent.
		StaticDatas.client = Tooles.getHttpClient();
		box.setOnline(true);
		// a remote switch-off is logged by the box as a state message
		IntefaceManager.sendOpenClose("2", false, handler);
		waitUntil(() -> replies.contains(1), 10000);

		int[] broadcasts = {0};
		// Counts alarm broadcasts; the first one means the collector has stored its data.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				broadcasts[0]++;
			}
		}, new IntentFilter("cn.update.alarm"));
		Alarm alarm = new Alarm(context);
		alarm.start();
		try {
			waitUntil(() -> broadcasts[0] > 0, 10000);
		} finally {
			// Killed in finally so the thread stops even if the wait times out.
			alarm.kill();
		}
		// The first state record is the switch-off sent above.
		assertEquals("远程分闸", StaticDatas.alarmData.getStateDatas().get(0).getInfo());
		// The collector caches per box under "Cache/alarm_" plus the login id.
		assertTrue(new File(StaticDatas.baseSaveUrl + "/Cache/alarm_" + mac).isFile());
	}
}
