/*
 * Checks that tapping a row of CitySelectActivity's list closes the screen with result code 500
 * and that row's adapter item as the city extra.
 */
package com.quarivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CitySelectActivityTest {

	@Test
	public void pickedCityIsReturned() {
		CitySelectActivity activity = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Position and id 5 are passed, and the expected city is read from the adapter at the same
		// index, so no city name is hard-coded.
		list.performItemClick(null, 5, 5);
		assertTrue(activity.isFinishing());
		assertEquals(500, shadowOf(activity).getResultCode());
		// The returned city is compared with the adapter item itself.
		assertEquals(list.getAdapter().getItem(5), shadowOf(activity).getResultIntent().getStringExtra("city"));
	}
}
