package com.quarivel.common;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import com.quarivel.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DatetimeActivity's picker gives back the date and time it was set to, in the pattern the screen parses. */
@RunWith(RobolectricTestRunner.class)
public class WheelMainTest {

	@Test
	public void pickerReturnsDateAndTime() {
		View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.timepicker, null);
		WheelMain wheelMain = new WheelMain(view, true);
		wheelMain.initDateTimePicker(2024, 1, 29, 7, 5);
		assertEquals("2024-02-29 07:05", wheelMain.getTime());
		assertEquals(View.VISIBLE, view.findViewById(R.id.hour).getVisibility());
	}
}
