package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.quarivel.common.IntefaceManager;
import com.quarivel.common.RealTime;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.EleApplRecData;
import com.quarivel.model.ElectricityData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ElectricityActivity's chart of all lines shows the electricity the cloud stand-in counted. */
@RunWith(RobolectricTestRunner.class)
public class EleChartActivityTest {
	private RealTime poller;

	@After
	public void tearDown() {
		// Null-checked because the poller is assigned inside the test, and a failure before that
		// line would leave it unset.
		if (poller != null)
			poller.kill();
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
	}

	private static String month(ElectricityData data, String channel) {
		// Reads one channel key's month total. Keys "1" to "3" are the lines, and key "0" is what
		// the chart's total label shows.
		return data.getDatas().get(channel).getCurmonth_electricity();
	}

	@Test
	public void barsShowEachLinesElectricity() {
		poller = SwitchActivityTest.wanBox("5A0000000105");
		EleApplRecData heater = new EleApplRecData();
		heater.setChannel("1");
		heater.setName("电炉");
		heater.setType("1");
		heater.setStatus("开");
		heater.setPower("8000");
		heater.setSleeppower("0");
		ElectricBoxActivityTest.call(h -> IntefaceManager.sendUpdateDevice(RuntimeEnvironment.getApplication(), heater, h), 1);

		// until the heater has used a counted 0.01 kWh
		waitUntil(() -> Double.parseDouble(month((ElectricityData) ElectricBoxActivityTest.call(IntefaceManager::sendElectricity, 5)
				.getData().getSerializable("ElectricityData"), "1")) > 0, 20000);

		ElectricityActivity lines = Robolectric.buildActivity(ElectricityActivity.class).setup().get();
		// Four channel entries are needed: key "0" plus the three lines named on the bars below.
		waitUntil(() -> lines.electricityData != null && lines.channelDatas.size() == 4, 10000);
		// chartAction only starts the next screen; the test builds that screen itself from the
		// recorded intent.
		lines.chartAction(null);
		EleChartActivity chart = Robolectric.buildActivity(EleChartActivity.class, shadowOf(lines).getNextStartedActivity()).setup().get();
		ElectricityData shown = lines.electricityData;
		EleChartActivity.BarView bars = chart.findViewById(R.id.elechart_chart);
		assertArrayEquals(new String[] { "线路1", "线路2", "线路3" }, bars.names);
		assertArrayEquals(new String[] { month(shown, "1"), month(shown, "2"), month(shown, "3") }, bars.figures);
		assertEquals("合计：" + month(shown, "0") + " 度", ((TextView) chart.findViewById(R.id.elechart_total)).getText().toString());
		// The year button changes the same BarView's figures, so reading bars.figures again now
		// gives the yearly values.
		chart.findViewById(R.id.elechart_year).performClick();
		assertEquals(shown.getDatas().get("1").getCuryear_electricity(), bars.figures[0]);
		assertTrue(Double.parseDouble(bars.figures[0]) > 0);
	}
}
