/*
 * Adds tiles to the main screen's control page from two places and then uses them. A line tile
 * comes from ControlSwitchActivity on a WAN box, and a lock tile comes from ControlDeviceActivity
 * for a box that is not connected. tile builds the first control page afresh through
 * MainPagerAdapter without setting MainActivity up, so it shows the tiles the shared state holds
 * at that moment. tearDown kills the poller from SwitchActivityTest.wanBox and clears the box and
 * its data.
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.quarivel.adapter.MainPagerAdapter;
import com.quarivel.common.RealTime;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.ChannelData;
import com.quarivel.model.DeviceData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Control tiles chosen in ControlSwitchActivity / ControlDeviceActivity, then used from MainActivity's pages. */
@RunWith(RobolectricTestRunner.class)
public class ControlSwitchActivityTest {
	private RealTime poller;

	@After
	public void tearDown() {
		if (poller != null)
			poller.kill();
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
	}

	/** The first tile on MainActivity's first control page. */
	private static View tile() {
		// The activity is built but not set up, so editButton is filled by hand with a plain
		// Button before the adapter is made.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		main.editButton = new Button(main);
		// Page index 1 is taken as the first control page; its first cell is the tile under test.
		GridView page = (GridView) new MainPagerAdapter(main).instantiateItem(new FrameLayout(main), 1);
		return page.getAdapter().getView(0, null, page).findViewById(R.id.control_item);
	}

	@Test
	public void lineTileAddedAndSwitchedFromMainPage() {
		poller = SwitchActivityTest.wanBox("5A0000000007");
		ControlSwitchActivity a = Robolectric.buildActivity(ControlSwitchActivity.class).setup().get();
		SwitchActivityTest.row(a, R.id.controlswitch_list, 1).performClick();
		assertEquals("已添加到首页",
				((TextView) SwitchActivityTest.row(a, R.id.controlswitch_list, 1).findViewById(R.id.check_text)).getText().toString());

		View tile = tile();
		assertEquals("线路2", ((ChannelData) tile.getTag()).getName());
		// Tapping the tile asks to switch the line; confirm accepts that request.
		tile.performClick();
		SwitchActivityTest.confirm();
		waitUntil(() -> {
			for (ChannelData c : StaticDatas.realTimeData.getDatas())
				if (c.getInfoId().equals("2"))
					return !c.isOc();
			return false;
		}, 10000);
	}

	@Test
	public void lockTileAddedAndReportedOffline() {
		DeviceData box = new DeviceData();
		// The box carries only a login id and is never set online, so the lock tile reports it as
		// offline.
		box.setLoginId("5A0000000008");
		StaticDatas.deviceData = box;
		// Type -3 opens the screen for a door lock, as the title check below shows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlDeviceActivity.class).putExtra("type", -3);
		ControlDeviceActivity a = Robolectric.buildActivity(ControlDeviceActivity.class, intent).setup().get();
		assertEquals("智能门锁", ((TextView) a.findViewById(R.id.controldevice_title)).getText().toString());
		((EditText) a.findViewById(R.id.controldevice_name)).setText("大门");
		a.addAction(null);
		tile().performClick();
		// The offline message begins with the name typed into the form.
		assertEquals("大门不在线！", ShadowToast.getTextOfLatestToast());
	}
}
