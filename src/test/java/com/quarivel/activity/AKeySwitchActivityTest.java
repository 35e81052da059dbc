/*
 * Uses SwitchActivityTest.wanBox to set up a WAN box with the given id and keep its poller, then
 * checks AKeySwitchActivity's state line before and after the all-off action and its confirmation.
 * tearDown kills the poller and clears the current box and its live data so later tests start
 * without them.
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quarivel.common.RealTime;
import com.quarivel.common.StaticDatas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SceneActivity's first tab on a WAN box of the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AKeySwitchActivityTest {
	private RealTime poller;

	@After
	public void tearDown() {
		if (poller != null)
			poller.kill();
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
	}

	@Test
	public void allLinesSwitchedOffByOneTap() {
		poller = SwitchActivityTest.wanBox("5A0000000102");
		AKeySwitchActivity a = Robolectric.buildActivity(AKeySwitchActivity.class).setup().get();
		TextView state = a.findViewById(R.id.akeyswitch_state);
		assertEquals("已通 3 路，共 3 路", state.getText().toString());
		a.allOffAction(null);
		SwitchActivityTest.confirm();
		// The state line is updated asynchronously, so the main looper is run for up to 15 s until
		// it shows the expected text.
		waitUntil(() -> state.getText().toString().equals("已通 0 路，共 3 路"), 15000);
	}
}
