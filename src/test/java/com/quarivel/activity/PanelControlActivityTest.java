/*
 * Switches the control panel on through PanelControlActivity for a box from
 * SwitchActivityTest.wanBox. It then checks that the box's next real-time report carries panel
 * state "1".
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

/** PanelControlActivity over WAN: the panel switched on, as the box then reports it. */
@RunWith(RobolectricTestRunner.class)
public class PanelControlActivityTest {
	private RealTime poller;

	@After
	public void tearDown() {
		// Only the single test assigns poller, so a new test added here must assign it as well.
		poller.kill();
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
	}

	@Test
	public void panelSwitchedOn() {
		poller = SwitchActivityTest.wanBox("5A0000000006");
		PanelControlActivity a = Robolectric.buildActivity(PanelControlActivity.class).setup().get();
		TextView state = a.findViewById(R.id.panel_state);
		assertEquals("面板已关闭", state.getText().toString());
		a.findViewById(R.id.panel_switch).performClick();
		waitUntil(() -> "面板已开启".equals(state.getText().toString()), 10000);

		// Clearing the cached data and waiting for it to be filled again makes the check read a
		// report made after the switch.
		StaticDatas.realTimeData = null;
		waitUntil(() -> StaticDatas.realTimeData != null, 10000);
		assertEquals("1", StaticDatas.realTimeData.getPanelState());
	}
}
