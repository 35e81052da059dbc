/*
 * Stores a timer on the UDP box through UDPManager, then lists it and deletes it through
 * TimerUdpHttp, which reports each result as a broadcast rather than as a return value. A receiver
 * registered on the application context collects those broadcasts in arrival order. broadcast
 * takes the oldest one and checks its action, so each step expects the broadcast that it caused.
 */
package com.quarivel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quarivel.TestSupport;
import com.quarivel.model.TimerData;
import com.quarivel.model.TimerRecData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** TimerActivity's timer list and deletes over UDP, against the box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimerUdpHttpTest {
	private final List<Intent> broadcasts = new ArrayList<>();
	private final List<Message> acks = new ArrayList<>();

	@After
	public void tearDown() {
		// Clears the shared current device so later tests start without one.
		StaticDatas.deviceData = null;
	}

	/** UDPManager hands replies on 2 s later: the looper clock is moved on while waiting. */
	private void await(java.util.function.BooleanSupplier cond) {
		TestSupport.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		}, 10000);
	}

	private Intent broadcast(String action) {
		await(() -> !broadcasts.isEmpty());
		Intent intent = broadcasts.remove(0);
		assertEquals(action, intent.getAction());
		return intent;
	}

	@Test
	public void udpListIsParsedAndDeletesAreAnswered() {
		TestSupport.udpBox();
		Context context = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter("cn.update.timer");
		filter.addAction("cn.update.timerDElete");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);

		// a timer set the way the app sets one: lines 3 and 4, Sunday and Tuesday, 08:31, switch on
		HashMap<String, String> timer = new HashMap<>();
		// TIME is seconds after midnight, 8 × 3600 + 31 × 60 = 30660, read back as 08:31:00; REPT
		// 5 is binary 101, the two days named above.
		String[] fields = {"CID", "0", "VAL", "1", "Len", "2", "REPT", "5", "TIME", "30660", "EXCTIME", "0", "CMD", "161", "NNO", "3,4"};
		for (int i = 0; i < fields.length; i += 2) {
			timer.put(fields[i], fields[i + 1]);
		}
		UDPManager.getInstance().sendTiming(timer, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				acks.add(msg);
			}
		});
		// Waits for the box's ack so the timer is stored before the list is asked for.
		await(() -> !acks.isEmpty());

		TimerUdpHttp timers = new TimerUdpHttp(context);
		timers.getUDP();
		TimerData data = (TimerData) broadcast("cn.update.timer").getSerializableExtra("TimerData");
		TimerRecData found = null;
		for (TimerRecData t : data.getDatas()) {
			// Matches by lines and time because the box's list can hold other timers.
			if ("3,4".equals(t.getChannel()) && "08:31:00".equals(t.getTime())) {
				found = t;
			}
		}
		assertNotNull(found);
		assertEquals("日二", found.getWeekday());
		assertEquals("true", found.getStatus());
		assertEquals(0xFFFFFF90, found.uid);

		// Deletes by position in the parsed list, so the index of found is passed.
		timers.getUDPDelete(data, data.getDatas().indexOf(found));
		assertEquals("22", broadcast("cn.update.timerDElete").getStringExtra("udpDelete"));
		// the box refuses to delete a timer it no longer holds
		timers.getUDPMultipleDelete(data, new ArrayList<>(Arrays.asList(found.getAutoid())));
		assertEquals("23", broadcast("cn.update.timerDElete").getStringExtra("udpDelete"));
	}
}
