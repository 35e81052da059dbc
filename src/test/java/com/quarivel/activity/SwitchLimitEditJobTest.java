/*
 * Checks SwitchLimitEditActivity in three cases: voltage limits saved over UDP and read back from
 * the box's next readings, a current limit whose input drops the decimal point before a WAN save,
 * and a stored fractional limit shown by its whole part. Each case builds the editor from an
 * Intent carrying the line as ChannelData plus the limit name. The first two clean up in finally,
 * restoring limits, stopping readers and clearing StaticDatas, so a failed assertion leaves no
 * state behind.
 */
package com.quarivel.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.quarivel.TestSupport;
import com.quarivel.common.RealTime;
import com.quarivel.common.RealTimeUDP;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.model.ChannelData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SwitchLimitEditJobTest {

	/** Voltage limits set over UDP (0xC7) read back from the box's config as upper and lower. */
	@Test
	public void udpVoltageLimitsReadBack() {
		TestSupport.udpBox();
		RealTimeUDP realTime = RealTimeUDP.getInstance();
		realTime.context = RuntimeEnvironment.getApplication();
		ChannelData line = new ChannelData();
		line.setInfoId("2");
		line.setType("220");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitchLimitEditActivity.class)
				.putExtra("ChannelData", line).putExtra("name", "电压限额");
		try {
			SwitchLimitEditActivity edit = Robolectric.buildActivity(SwitchLimitEditActivity.class, intent).setup().get();
			((EditText) edit.findViewById(R.id.edDyUpper)).setText("260");
			((EditText) edit.findViewById(R.id.edDyLower)).setText("180");
			edit.saveAction(null);
			SwitchActivityTest.waitIdle(() -> {
				realTime.sendSwitchDatas();
				ChannelData c = StaticDatas.channelDatas.get("2");
				return edit.isFinishing() && c != null && "260".equals(c.getMxgy());
			});
			assertEquals("180", StaticDatas.channelDatas.get("2").getMxqy());
		} finally {
			UDPManager.getInstance().sendModifyVOL("2", 270, 170, null);
			realTime.stop();
			StaticDatas.deviceData = null;
			StaticDatas.channelDatas.clear();
		}
	}

	/** The current limit is sent as a whole number: typing 1.5 gives 15 (no point), which is saved over WAN. */
	@Test
	public void currentLimitIsTypedAsWholeNumber() {
		RealTime poller = SwitchActivityTest.wanBox("5A0000001703");
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitchLimitEditActivity.class)
					.putExtra("ChannelData", StaticDatas.realTimeData.getDatas().get(1)).putExtra("name", "电流限额");
			SwitchLimitEditActivity edit = Robolectric.buildActivity(SwitchLimitEditActivity.class, intent).setup().get();
			EditText value = edit.findViewById(R.id.etValue);
			// The field is cleared first, so the typed keys build the whole value: with the period
			// swallowed, the keys 1, period, 5 give 15.
			value.setText("");
			for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5})
				value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			assertEquals("15", value.getText().toString());
			edit.saveAction(null);
			SwitchActivityTest.waitIdle(edit::isFinishing);
		} finally {
			poller.kill();
			StaticDatas.deviceData = null;
		}
	}

	/** A limit with a fraction opens showing its whole part, the cursor after it. */
	@Test
	public void limitWithAFractionOpensAtItsWholePart() {
		ChannelData line = new ChannelData();
		line.setInfoId("2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitchLimitEditActivity.class)
				.putExtra("ChannelData", line).putExtra("name", "漏电流限额").putExtra("value", "12.7").putExtra("unit", "毫安");
		ActivityController<SwitchLimitEditActivity> edit = Robolectric.buildActivity(SwitchLimitEditActivity.class, intent).setup();
		EditText value = edit.get().findViewById(R.id.etValue);
		// 12.7 is cut, not rounded, to 12, and the selection starts at index 2, right after the
		// last digit.
		assertEquals("12", value.getText().toString());
		assertEquals(2, value.getSelectionStart());
		edit.destroy();
	}
}
