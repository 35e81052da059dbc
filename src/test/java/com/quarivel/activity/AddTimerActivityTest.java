/*
 * Drives the timer screens end to end on a WAN box made by SwitchActivityTest.wanBox. The test
 * keeps that box's RealTime poller in a field so tearDown can kill it and reset the shared
 * StaticDatas fields. The list's item and delete handlers are called with bare views built by
 * tagged, each carrying a position as its tag. indexOf finds a timer by its time string in the
 * list's loaded data. The main test goes from the list to the add screen, back to the list on
 * resume, and then deletes the timer. The second test checks that saving with no line chosen keeps
 * the add screen open.
 */
package com.quarivel.activity;

import static com.quarivel.activity.SwitchActivityTest.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.quarivel.common.RealTime;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.TimerRecData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A clock-time timer made in AddTimerActivity on a WAN box of the cloud stand-in, listed and deleted in TimerActivity. */
@RunWith(RobolectricTestRunner.class)
public class AddTimerActivityTest {
	/**
	 * Set only by the test that needs a WAN box, hence the null check in tearDown.
	 */
	private RealTime poller;

	@After
	public void tearDown() {
		if (poller != null)
			poller.kill();
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
		// isRef is reset because the main test's resume depends on it, and a leftover true would
		// make later tests reload lists.
		StaticDatas.isRef = false;
	}

	private static int indexOf(TimerActivity list, String time) {
		// Returns -1 while timerData is still null, that is before the list has loaded, the same
		// as for no match.
		for (int i = 0; list.timerData != null && i < list.timerData.getDatas().size(); i++)
			if (time.equals(list.timerData.getDatas().get(i).getTime()))
				return i;
		return -1;
	}

	private static View tagged(TimerActivity list, int tag) {
		View view = new View(list);
		view.setTag(tag);
		return view;
	}

	@Test
	public void clockTimerIsAddedListedAndDeleted() {
		poller = SwitchActivityTest.wanBox("5A0000000101");
		ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class).setup();
		TimerActivity list = controller.get();
		list.itemClickAction(tagged(list, -1)); // no timer yet: a new one
		Intent intent = shadowOf(list).getNextStartedActivity();
		// -1 marks a new timer; the default of 0 would name the first row, so the check tells the
		// two cases apart.
		assertEquals(-1, intent.getIntExtra("selectPosition", 0));
		AddTimerActivity add = Robolectric.buildActivity(AddTimerActivity.class, intent).setup().get();
		GridView grid = add.findViewById(R.id.addtimer_list);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.limitcell_item).performClick(); // 线路2
		add.timeSelectAction(null);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 7 and 45 come back as "07:45:00" in the stored timer, the string indexOf searches for
		// below.
		time.updateTime(7, 45);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		add.statusSelectAction(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 分闸
		add.saveAction(null);
		// saveAction sends the timer and then finishes the screen, so finishing is the sign that
		// the send is done.
		waitIdle(add::isFinishing);

		controller.pause().resume(); // StaticDatas.isRef reloads the list
		// The reload runs in the background, so the test waits until the new time shows up in
		// timerData.
		waitIdle(() -> indexOf(list, "07:45:00") != -1);
		TimerRecData timer = list.timerData.getDatas().get(indexOf(list, "07:45:00"));
		assertEquals("2", timer.getChannel());
		assertEquals("false", timer.getStatus());
		// No weekday was touched in the form, and the saved timer carries this full
		// seven-character string.
		assertEquals("日一二三四五六", timer.getWeekday());

		list.deleteAction(tagged(list, indexOf(list, "07:45:00")));
		// Deleting asks for confirmation first; confirm accepts that dialog.
		SwitchActivityTest.confirm();
		// Removal also goes through the cloud and a reload, so the test waits for the time to drop
		// out of the list.
		waitIdle(() -> indexOf(list, "07:45:00") == -1);
	}

	@Test
	public void timerWithoutLineIsNotSent() {
		// A blank Intent carries no selectPosition, and no line is tapped before saving.
		AddTimerActivity add = Robolectric.buildActivity(AddTimerActivity.class, new Intent()).setup().get();
		add.saveAction(null);
		assertEquals("请选择线路！", ShadowToast.getTextOfLatestToast());
		// The screen must stay open after the refusal so the user can pick a line.
		assertFalse(add.isFinishing());
	}
}
