package com.quarivel.gesturespassword;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentViewTest {

	private final List<String> calls = new ArrayList<>();

	private final Drawl.GestureCallBack callBack = new Drawl.GestureCallBack() {
		public void checkedSuccess() {
			calls.add("success");
		}

		public void checkedFail() {
			calls.add("fail");
		}

		public void getPassword(String password) {
			calls.add("set " + password);
		}
	};

	private ContentView pad(String stored) {
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		ContentView view = new ContentView(parent.getContext(), stored, callBack);
		view.setParentView(parent);
		int side = ScreenUtils.getScreenDispaly(parent.getContext())[0];
		parent.measure(View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(side * 2, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, side, side * 2);
		return view;
	}

	/** Drags a finger over the given points (1..9, row by row) and lifts it. */
	private void draw(ContentView view, int... points) {
		float cell = view.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			float x = ((points[i] - 1) % 3 + 0.5f) * cell, y = ((points[i] - 1) / 3 + 0.5f) * cell;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
			if (i == points.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	@Test
	public void drawnPatternIsCheckedAgainstStoredOne() {
		ContentView view = pad("1235");
		draw(view, 1, 2, 3, 5);
		draw(view, 1, 2, 3, 6);
		draw(view, 1, 2, 3);
		assertEquals("[success, fail, fail]", calls.toString());
	}

	@Test
	public void withoutStoredPatternTheDrawnOneIsHandedOn() {
		ContentView view = pad("");
		draw(view, 7, 5, 3, 6);
		assertEquals("[set 7536]", calls.toString());
	}
}
