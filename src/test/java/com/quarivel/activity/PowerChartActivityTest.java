package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.quarivel.common.RealTime;
import com.quarivel.common.StaticDatas;
import com.quarivel.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

/** One line's voltage by hour and by day, as the cloud stand-in sums it up. */
@RunWith(RobolectricTestRunner.class)
public class PowerChartActivityTest {
	/**
	 * Keeps the JVM's default zone so that tearDown can restore it for later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private RealTime poller;

	@Before
	public void setUp() {
		// "Etc/GMT-8" uses the inverted POSIX sign, so it means UTC+8.
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-8")); // the boxes' clock in the stand-in
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		if (poller != null)
			poller.kill();
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
	}

	@Test
	public void chosenDayShowsTheVoltageOfItsHours() {
		poller = SwitchActivityTest.wanBox("5A0000000104");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PowerChartActivity.class);
		// Selects channel "1", named "线路1", as a single line rather than the total.
		intent.putExtra("channel", "1").putExtra("name", "线路1").putExtra("isTotal", false);
		PowerChartActivity a = Robolectric.buildActivity(PowerChartActivity.class, intent).setup().get();
		// Switches the chart to voltage.
		a.findViewById(R.id.powerchart_voltage).performClick();
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		EleChartActivity.BarView days = a.findViewById(R.id.powerchart_days);
		// hours is indexed by the current hour and days.figures by day of month minus one, so on
		// the 5th it checks index 4; the length check runs first so an empty array is never
		// indexed.
		waitUntil(() -> "220.0".equals(a.hours[hour]) && days.figures.length > 0 && "220.0".equals(days.figures[now.get(Calendar.DAY_OF_MONTH) - 1]), 10000);

		// the same day a year before holds no readings
		a.dateAction(null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		WheelView year = dialog.findViewById(R.id.year);
		// Moves the year wheel back by one and confirms.
		year.setCurrentItem(year.getCurrentItem() - 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The chosen hour's entry becomes empty for the earlier year.
		waitUntil(() -> a.hours[hour].isEmpty(), 10000);
		now.add(Calendar.YEAR, -1);
		// "%tF" formats the date as yyyy-MM-dd, which here is one year before today.
		assertEquals(String.format("%tF", now), ((TextView) a.findViewById(R.id.powerchart_date)).getText().toString());
	}
}
