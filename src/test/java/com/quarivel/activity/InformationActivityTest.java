package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.quarivel.common.Alarm;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.RealTime;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.AlarmRecData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** InformationActivity over WAN: a record of the box marked read, then deleted, as the cloud stand-in keeps them. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {
	private RealTime poller;

	@After
	public void tearDown() {
		poller.kill();
		StaticDatas.deviceData = null;
		StaticDatas.alarmData = null;
	}

	/** The box's records as the Alarm collector fetches them now. */
	private static List<AlarmRecData> fetch() {
		// Cleared so the wait ends only on the collector's new result.
		StaticDatas.alarmData = null;
		Alarm alarm = new Alarm(RuntimeEnvironment.getApplication());
		alarm.start();
		try {
			waitUntil(() -> StaticDatas.alarmData != null, 10000);
		} finally {
			// Stopped in finally, so the collector is killed even if the wait fails.
			alarm.kill();
		}
		List<AlarmRecData> all = new ArrayList<>(StaticDatas.alarmData.getAlarmDatas());
		// Alarm records come first, then state records; the test reads index 0 of this merged
		// list.
		all.addAll(StaticDatas.alarmData.getStateDatas());
		return all;
	}

	private static String text(InformationActivity a) {
		return ((TextView) SwitchActivityTest.row(a, R.id.info_list, 0).findViewById(R.id.check_text)).getText().toString();
	}

	@Test
	public void recordMarkedReadThenDeleted() {
		poller = SwitchActivityTest.wanBox("5A0000000004");
		boolean[] done = new boolean[1];
		// Sent only to produce a record; any reply ends the wait, whatever its code.
		IntefaceManager.sendOpenClose("3", false, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done[0] = true;
			}
		});
		waitUntil(() -> done[0], 10000);
		String autoid = fetch().get(0).getAutoid();

		InformationActivity a = Robolectric.buildActivity(InformationActivity.class).setup().get();
		assertTrue(text(a).endsWith("未读"));
		// Selecting the row sets what readAction and later deleteAction act on.
		SwitchActivityTest.row(a, R.id.info_list, 0).performClick();
		a.readAction(null);
		waitUntil(() -> text(a).endsWith("已读"), 10000);
		AlarmRecData stored = fetch().get(0);
		// The same record, matched by autoid, is now stored as read.
		assertEquals(autoid, stored.getAutoid());
		assertTrue(stored.isIsread());

		SwitchActivityTest.row(a, R.id.info_list, 0).performClick();
		a.deleteAction(null);
		SwitchActivityTest.confirm();
		// The empty view shows once the only record is gone.
		waitUntil(() -> a.findViewById(R.id.info_empty).getVisibility() == View.VISIBLE, 10000);
		// No fetched record may still carry the deleted autoid.
		for (AlarmRecData r : fetch())
			assertTrue(!r.getAutoid().equals(autoid));
	}
}
