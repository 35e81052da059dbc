/*
 * Covers two settings flows. The first test creates a user with two boxes and saves the login;
 * login() then restarts from NoDeviceActivity into LoginActivity, so StaticDatas.deviceData shows
 * which box opens. It turns the tip switch on, picks the other box as default through a filtered
 * search, and logs in again to see that default take effect. The second test drives
 * SettingAppPasswordActivity's pattern pad with synthetic touches from draw, checking the
 * too-short message, the repeat prompt and the saved pattern.
 */
package com.quarivel.activity;

import static com.quarivel.activity.SwitchActivityTest.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.TestSupport;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.toole.Tooles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** SetupActivity's tip switch and default box (DefaultBoxActivity); the app's unlock pattern (SettingAppPasswordActivity). */
@RunWith(RobolectricTestRunner.class)
public class SetupJobTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Logs in again from the launcher with the saved login; returns the box it opens. */
	private String login() {
		// The user, box list and box are cleared first, so the returned id can only come from this
		// launch, not from an earlier session.
		StaticDatas.userId = null;
		StaticDatas.userDevices.clear();
		StaticDatas.deviceData = null;
		NoDeviceActivity start = Robolectric.buildActivity(NoDeviceActivity.class).setup().get();
		// The intent that NoDeviceActivity started is replayed into a LoginActivity; after its
		// setup, StaticDatas.deviceData is read as the box that opened.
		Robolectric.buildActivity(LoginActivity.class, shadowOf(start).getNextStartedActivity()).setup();
		return StaticDatas.deviceData.getLoginId();
	}

	@Test
	public void tipSavedAndDefaultBoxOpensAtLogin() {
		TestSupport.cloud();
		StaticDatas.WanORLan = "WAN";
		PersonalActivityTest.newUser("Secret-123");
		String[] boxes = {ElectricBoxActivityTest.newBox("Home"), ElectricBoxActivityTest.newBox("Shop")};
		IntefaceManager.sendUserDevices(PersonalActivityTest.handler(), context);
		PersonalActivityTest.await(1);
		// Saving the login is what lets login() sign in again without any typed credentials.
		Tooles.saveLoginData(StaticDatas.userId, context);
		String first = login();

		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		setup.findViewById(R.id.check).performClick();
		// A second, fresh SetupActivity must show the switch selected, which proves the tip
		// setting was stored and not just toggled on the first view.
		assertTrue(Robolectric.buildActivity(SetupActivity.class).setup().get().findViewById(R.id.check).isSelected());
		setup.defaultAction(null);
		ActivityController<DefaultBoxActivity> picker = Robolectric.buildActivity(DefaultBoxActivity.class, shadowOf(setup).getNextStartedActivity()).setup();
		DefaultBoxActivity pick = picker.get();
		ListView list = pick.findViewById(R.id.elebox_list);
		waitIdle(() -> list.getCount() == 2);
		// Whichever box opened first, the default is set to the other one, so the final
		// assertNotEquals can only pass if the saved default changed which box opens.
		String other = first.equals(boxes[0]) ? "Shop" : "Home";
		// The search text is the first two letters in lowercase ("sh" or "ho"), and it must filter
		// the two boxes down to one, so the match ignores case.
		EditBoxJobTest.fill(pick, R.id.ed_search, other.substring(0, 2).toLowerCase());
		assertEquals(1, list.getCount());
		list.getAdapter().getView(0, null, list).performClick();
		StaticDatas.isAddBox = true; // back from adding a box mid-search: the list reloads, the user's boxes kept
		picker.pause().resume();
		assertEquals(2, StaticDatas.userDevices.size());
		pick.saveAction(null);
		// The save completes asynchronously; waitIdle advances the looper until the picker is
		// finishing.
		waitIdle(pick::isFinishing);
		assertNotEquals(first, login());
		assertEquals(other, StaticDatas.deviceData.getName());
	}

	/** Drags a finger over the given points (1..9, row by row) of the pattern pad and lifts it. */
	private static void draw(View pad, int... points) {
		// The pad is split into a 3x3 grid: point p (1..9) maps to column (p-1)%3 and row (p-1)/3
		// and is touched at the cell centre. For example, on a 300 px pad, point 6 gives index 5,
		// column 2, row 1, so x=250 and y=150.
		float cell = pad.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		// The loop runs points.length+1 times: DOWN on the first point, MOVE on each later one,
		// then UP again on the last point, with event times rising by 1 ms each.
		for (int i = 0; i <= points.length; i++) {
			int p = points[Math.min(i, points.length - 1)] - 1;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (p % 3 + 0.5f) * cell, (p / 3 + 0.5f) * cell, 0));
		}
	}

	@Test
	public void unlockPatternDrawnTwiceIsSaved() {
		SettingAppPasswordActivity a = Robolectric.buildActivity(SettingAppPasswordActivity.class).setup().get();
		View pad = ((ViewGroup) a.findViewById(R.id.body_layout)).getChildAt(0);
		TextView tip = a.findViewById(R.id.settingapppassword_tig);
		draw(pad, 1, 2, 3);
		assertEquals("至少连接4个点，请重新输入", tip.getText().toString());
		draw(pad, 1, 2, 3, 6);
		assertEquals("请再次输入绘制解锁图案", tip.getText().toString());
		draw(pad, 1, 2, 3, 6);
		assertTrue(a.isFinishing());
		// The activity finishes with result code 500, and the pattern is stored as the digits of
		// the points in drawing order.
		assertEquals(500, shadowOf(a).getResultCode());
		assertEquals("1236", context.getSharedPreferences("appPassWord", Context.MODE_PRIVATE).getString("app_password", ""));
	}
}
