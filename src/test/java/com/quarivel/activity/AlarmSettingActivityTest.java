/*
 * Checks that an alarm type turned off in AlarmSettingActivity is kept by the cloud for a fresh
 * user and comes back off when the screen reopens. The turned-off type is also held in the shared
 * StaticDatas.alarmList. open waits up to ten seconds for the screen's datas list to load, and
 * check returns the check view of the first row.
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quarivel.TestSupport;
import com.quarivel.common.StaticDatas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alarm types that pop up, kept per user by the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingActivityTest {

	private static AlarmSettingActivity open() {
		AlarmSettingActivity a = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
		// The list is loaded in the background; an empty datas list means the load has not
		// finished yet.
		waitUntil(() -> a.datas.size() > 0, 10000);
		return a;
	}

	private static View check(AlarmSettingActivity a) {
		return SwitchActivityTest.row(a, R.id.alarmsetting_list, 0).findViewById(R.id.check);
	}

	@Test
	public void alarmTypeTurnedOffStaysOff() {
		TestSupport.cloud();
		ElectricBoxActivityTest.newUser();
		AlarmSettingActivity a = open();
		String type = a.datas.get(0).getInfo();
		// The first type may start off, so it is turned on first; this makes the click below a
		// real change from on to off.
		if (!check(a).isSelected()) {
			check(a).performClick();
			waitUntil(() -> check(a).isSelected(), 10000);
		}
		check(a).performClick();
		waitUntil(() -> !check(a).isSelected(), 10000);
		// Turning a type off adds its info string to alarmList.
		assertTrue(StaticDatas.alarmList.contains(type));

		// The local list is cleared first, so the reopened screen can only refill it from what the
		// cloud returns.
		StaticDatas.alarmList.clear();
		AlarmSettingActivity again = open();
		assertEquals(type, again.datas.get(0).getInfo());
		assertFalse(check(again).isSelected());
		assertTrue(StaticDatas.alarmList.contains(type));
	}
}
