/*
 * Follows a time window from the rule form down two screens and back. IntelligentActivity starts
 * IntelligentTimeActivity, whose custom choice starts IntelligentTime2Activity with request code
 * 500. Because the screens are built separately, each result is passed up by hand with
 * receiveResult. The rule form receives the time screen's result with code 600 and shows the
 * window text.
 */
package com.quarivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.TimePicker;

import com.quarivel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** A custom time window picked in IntelligentTime2Activity reaches the rule form through IntelligentTimeActivity. */
@RunWith(RobolectricTestRunner.class)
public class IntelligentTime2ActivityTest {

	private static void set(TimePicker picker, int hour, int minute) {
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	@Test
	public void customRangeIsReturnedToTheRule() {
		TestSupport.cloud();
		IntelligentActivity rules = Robolectric.buildActivity(IntelligentActivity.class).setup().get();
		rules.timeAction(null);
		IntentForResult window = shadowOf(rules).getNextStartedActivityForResult();
		IntelligentTimeActivity time = Robolectric.buildActivity(IntelligentTimeActivity.class, window.intent).setup().get();
		time.timeAction(null);
		SceneActivityTest.pick(4); // 自定义
		IntentForResult custom = shadowOf(time).getNextStartedActivityForResult();
		assertEquals(500, custom.requestCode);
		IntelligentTime2Activity pick = Robolectric.buildActivity(IntelligentTime2Activity.class, custom.intent).setup().get();

		set(pick.findViewById(R.id.time_start), 22, 0);
		set(pick.findViewById(R.id.time_end), 6, 30); // ends before it starts
		pick.confirmAction(null);
		// A window that ends before it starts is refused, so 22:00 to 06:30 is rejected and the
		// picker stays open.
		assertEquals("结束时间须晚于开始时间！", ShadowToast.getTextOfLatestToast());
		assertFalse(pick.isFinishing());

		set(pick.findViewById(R.id.time_end), 23, 30);
		pick.confirmAction(null);
		// The picker answers with the same code 500 it was started with, carrying the start time
		// in time1.
		assertEquals(500, shadowOf(pick).getResultCode());
		assertEquals("22:00", shadowOf(pick).getResultIntent().getStringExtra("time1"));
		shadowOf(time).receiveResult(custom.intent, 500, shadowOf(pick).getResultIntent());
		time.confirmAction(null);
		// The time screen joins start and end with a tilde.
		assertEquals("22:00~23:30", shadowOf(time).getResultIntent().getStringExtra("time"));
		shadowOf(rules).receiveResult(window.intent, 600, shadowOf(time).getResultIntent());
		// The rule form shows the window with 至 between the times and appends 每天.
		assertEquals("22:00 至 23:30，每天", ((TextView) rules.findViewById(R.id.intelligent_time)).getText().toString());
	}
}
