package com.quarivel.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.quarivel.model.ChannelData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AddTimerLatSlipTest {

	/** An empty coordinate field is named in the message: latitude first, then longitude. */
	@Test
	public void emptyCoordinateIsNamed() {
		AddTimerLatActivity a = Robolectric.buildActivity(AddTimerLatActivity.class).setup().get();
		a.datas.put("线路", Collections.singletonList(new ChannelData()));
		EditText lat = a.findViewById(R.id.timer_lat), lon = a.findViewById(R.id.timer_long);
		lon.setText("113.9");
		a.saveAction(null);
		assertEquals("请输入纬度！", ShadowToast.getTextOfLatestToast());
		lat.setText("22.5");
		lon.setText("");
		a.saveAction(null);
		assertEquals("请输入经度！", ShadowToast.getTextOfLatestToast());
	}
}
