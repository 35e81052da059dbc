/*
 * Drives the appliance-state screen against a box reached over WAN. The test taps the first grid
 * cell to open the edit dialog, fills in line, type, name and power, and saves. It then checks
 * both the grid and a separate ElectricAppliance fetch, deletes the entry and checks both again.
 * The poller from SwitchActivityTest.wanBox and the StaticDatas fields are process-wide, so
 * tearDown kills the poller and clears deviceData and eleApplData. fetch overwrites
 * StaticDatas.eleApplData, so any assertion that reads entries from it must come right after a
 * fetch.
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarivel.common.ElectricAppliance;
import com.quarivel.common.RealTime;
import com.quarivel.common.StaticDatas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** EleAppStateActivity over WAN: a sensor added on a line and deleted, as the cloud stand-in keeps them. */
@RunWith(RobolectricTestRunner.class)
public class EleAppStateActivityTest {
	/**
	 * Assigned inside the test and killed in tearDown without a null check, so tearDown depends on
	 * the test having reached the wanBox call.
	 */
	private RealTime poller;

	@After
	public void tearDown() {
		poller.kill();
		StaticDatas.deviceData = null;
		StaticDatas.eleApplData = null;
	}

	/** The box's sensors as the ElectricAppliance collector fetches them now. */
	private static int fetch() {
		// Cleared first so the wait ends only once the collector has written a new result, not on
		// data left by the screen or an earlier fetch.
		StaticDatas.eleApplData = null;
		ElectricAppliance collector = new ElectricAppliance(RuntimeEnvironment.getApplication());
		collector.start();
		try {
			waitUntil(() -> StaticDatas.eleApplData != null, 10000);
		} finally {
			// Stopped in finally, so the collector is killed even when the wait fails.
			collector.kill();
		}
		// Returns only the count, but leaves the result in StaticDatas.eleApplData, and the caller
		// reads single entries from there.
		return StaticDatas.eleApplData.getDatas().size();
	}

	@Test
	public void sensorAddedThenDeleted() {
		poller = SwitchActivityTest.wanBox("5A0000000005");
		// Cleared before the screen is built so it cannot start from entries left in the static
		// field.
		StaticDatas.eleApplData = null;
		EleAppStateActivity a = Robolectric.buildActivity(EleAppStateActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.eleappstate_list);
		// Before any sensor exists the grid holds one cell, and the count drops back to 1 after
		// the delete. Tapping that cell's item opens the edit dialog read below.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.eleapplcell_item).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((Spinner) edit.findViewById(R.id.eleappedit_line)).setSelection(2);
		((Spinner) edit.findViewById(R.id.eleappedit_type)).setSelection(1);
		((EditText) edit.findViewById(R.id.eleappedit_name)).setText("厨房烟感");
		((EditText) edit.findViewById(R.id.eleappedit_power)).setText("15");
		((EditText) edit.findViewById(R.id.eleappedit_sleeppower)).setText("1");
		edit.findViewById(R.id.eleappedit_ok).performClick();
		// The save is asynchronous, so the fetch waits for its success toast.
		waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000);

		assertEquals(1, fetch());
		// Spinner positions count from 0, so line position 2 is stored as channel "3", and type
		// position 1 comes back as 烟感.
		assertEquals("3", StaticDatas.eleApplData.getDatas().get(0).getChannel());
		assertEquals("烟感", StaticDatas.eleApplData.getDatas().get(0).getType());
		// The grid refreshes on its own timing; once it has the sensor it holds two cells, with
		// the sensor first.
		waitUntil(() -> grid.getAdapter().getCount() == 2, 10000);
		assertEquals("厨房烟感", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.eleapplcell_name)).getText().toString());

		grid.getAdapter().getView(0, null, grid).findViewById(R.id.eleapplcell_delete).performClick();
		// Accepts the delete confirmation dialog so the request is actually sent.
		SwitchActivityTest.confirm();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(1, grid.getAdapter().getCount());
		// A fresh fetch shows the deletion reached the server, not only the grid.
		assertEquals(0, fetch());
	}
}
