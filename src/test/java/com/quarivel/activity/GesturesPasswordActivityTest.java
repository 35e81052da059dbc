/*
 * Tests the lock screen that takes a pattern on a 3x3 pad. Before the screen is built, the pattern
 * 1235 is written into the appPassWord preferences and SysApplication.isLock is set. draw then
 * feeds touch events cell by cell.
 */
package com.quarivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivel.application.SysApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screen-off lock: a wrong pattern and Back keep it, the stored pattern opens it. */
@RunWith(RobolectricTestRunner.class)
public class GesturesPasswordActivityTest {

	/** Drags a finger over the given points (1..9, row by row) of the pattern pad and lifts it. */
	private static void draw(View pad, int... points) {
		// Each cell is a third of the pad's width; rows use the same size, treating the pad as
		// square.
		float cell = pad.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= points.length; i++) {
			// The extra last index repeats the final point so ACTION_UP lands where the last move
			// ended. For 1,2,3,6 this gives DOWN at 1, MOVE at 2, 3 and 6, then UP at 6.
			int p = points[Math.min(i, points.length - 1)] - 1;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Index p maps to column p%3 and row p/3, touched at the cell centre; point 5 (p=4) is
			// column 1, row 1, the middle cell.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (p % 3 + 0.5f) * cell, (p / 3 + 0.5f) * cell, 0));
		}
	}

	@Test
	public void wrongPatternKeepsTheLockRightOneOpensIt() {
		RuntimeEnvironment.getApplication().getSharedPreferences("appPassWord", Context.MODE_PRIVATE).edit()
				.putString("app_password", "1235").commit();
		SysApplication.isLock = true;
		GesturesPasswordActivity a = Robolectric.buildActivity(GesturesPasswordActivity.class).setup().get();
		View pad = ((ViewGroup) a.findViewById(R.id.gestures_body)).getChildAt(0);
		// setup has laid out the views, so the pad has a width to divide into cells.
		assertTrue(pad.getWidth() > 0);

		// Same first three cells as the stored 1235 but a different last one.
		draw(pad, 1, 2, 3, 6);
		assertEquals("图案错误，请重新绘制", ((TextView) a.findViewById(R.id.gestures_tig)).getText().toString());
		// Sends both Back down and up; the screen must stay open and locked.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		assertTrue(SysApplication.isLock);

		draw(pad, 1, 2, 3, 5);
		assertTrue(a.isFinishing());
		assertFalse(SysApplication.isLock);
	}
}
