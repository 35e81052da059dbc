/*
 * Builds a bare Activity whose content is a LinearLayout holding five WheelViews, then hands that
 * layout to DatePick and starts it at 29 February 2024. It then drags the year wheel up by one row
 * with three synthetic touch events sent through drag, and checks the date DatePick reports
 * afterwards.
 */
package com.quarivel.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quarivel.activity.R;
import com.quarivel.common.DatePick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DatePick's wheels: the date picked by dragging the year wheel, with the day fitted to it. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void dragYearWheelPicksNextYearAndFitsDay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		// DatePick gets only root, so the wheels are reached through it by these ids; the test
		// later looks up the year wheel the same way.
		int[] ids = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min };
		for (int id : ids) {
			WheelView wheel = new WheelView(activity);
			wheel.setId(id);
			root.addView(wheel);
		}
		activity.setContentView(root);
		DatePick pick = new DatePick(root);
		// The month is passed zero-based: 1 gives February, as the assert shows.
		pick.initDateTimePicker(2024, 1, 29);
		assertEquals("2024-02-29", pick.getTime());

		WheelView year = root.findViewById(R.id.year);
		year.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The wheel's height is split into five equal rows. For example, a measured height of 250
		// gives row = 50, so the press lands at y = 150 and the finger ends at y = 100, one row
		// higher.
		int row = year.getMeasuredHeight() / 5;
		long t = SystemClock.uptimeMillis();
		float x = 10, y = 3 * row;
		// All three events share the down time t, so they form one gesture, 400 ms apart.
		drag(year, t, t, MotionEvent.ACTION_DOWN, x, y);
		drag(year, t, t + 400, MotionEvent.ACTION_MOVE, x, y - row);
		drag(year, t, t + 800, MotionEvent.ACTION_UP, x, y - row);
		// 2025 has no 29 February: the day wheel goes back to the 1st.
		assertEquals("2025-02-01", pick.getTime());
	}

	/**
	 * Each event is taken from MotionEvent's pool by obtain with meta state 0 and is recycled back
	 * to it once dispatched.
	 */
	private static void drag(View v, long down, long time, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
