package com.quarivel.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivel.activity.R;
import com.quarivel.activity.SwitchDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A line's sections show in their fixed order whatever the map's order, absent ones left out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchDetailAdapterTest {

	private static List<String[]> lines(String label, String value, String unit) {
		List<String[]> list = new ArrayList<String[]>();
		list.add(new String[] { label, value, unit });
		return list;
	}

	@Test
	public void sectionsShowInFixedOrder() {
		SwitchDetailActivity activity = Robolectric.buildActivity(SwitchDetailActivity.class).get();
		SwitchDetailAdapter adapter = new SwitchDetailAdapter(activity);
		HashMap map = new HashMap();
		map.put("零线数据", lines("电流", "1.5", " 安"));
		map.put("C相数据", lines("电压", "220", " 伏"));
		map.put("A相数据", lines("温度", "30", " 摄氏度"));
		map.put("线路数据", lines("功率", "660", " 瓦"));
		adapter.datas = map;

		String[] expected = { "线路数据", "A相数据", "C相数据", "零线数据" };
		assertEquals(expected.length, adapter.getCount());
		FrameLayout parent = new FrameLayout(activity);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], adapter.getItem(i));
			View cell = adapter.getView(i, null, parent);
			assertEquals(expected[i], ((TextView) cell.findViewById(R.id.detail_title)).getText().toString());
		}
		LinearLayout rows = (LinearLayout) adapter.getView(0, null, parent).findViewById(R.id.detail_rows);
		assertEquals(1, rows.getChildCount());
		assertEquals("660 瓦", ((TextView) rows.getChildAt(0).findViewById(R.id.detail_value)).getText().toString());
	}
}
