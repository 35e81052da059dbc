/*
 * Builds MainPagerAdapter on an uncreated MainActivity with one stored channel, then clicks cells
 * built from each page's grid. Page 0 is the function menu: each cell's tag must be its position,
 * and a click must start the matching screen or, for two tags, none. Page 1 holds control tiles
 * whose tag is the stored channel, with a delete badge that appears only while the activity's edit
 * button is selected.
 */
package com.quarivel.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quarivel.activity.ControlDeviceActivity;
import com.quarivel.activity.ControlSwitchActivity;
import com.quarivel.activity.EleAppStateActivity;
import com.quarivel.activity.ElectricityActivity;
import com.quarivel.activity.InformationActivity;
import com.quarivel.activity.LeakActivity;
import com.quarivel.activity.MainActivity;
import com.quarivel.activity.PanelControlActivity;
import com.quarivel.activity.R;
import com.quarivel.activity.SceneActivity;
import com.quarivel.activity.SwitchActivity;
import com.quarivel.activity.TimerActivity;
import com.quarivel.common.StaticDatas;
import com.quarivel.db.ControlSwitchsDB;
import com.quarivel.model.ChannelData;
import com.quarivel.model.DeviceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main page's cells reach MainActivity's handlers with the tags they act on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainPagerAdapterTest {
	private MainActivity activity;
	private MainPagerAdapter adapter;
	private FrameLayout container;

	@Before
	public void setUp() {
		DeviceData box = new DeviceData();
		box.setLoginId("ABCDEF123456");
		StaticDatas.deviceData = box;
		ChannelData line = new ChannelData();
		line.setInfoId("-1");
		line.setName("客厅灯");
		// Only get() is called, so onCreate never runs. Anything the adapter reads from the
		// activity, such as editButton, is set by hand.
		activity = Robolectric.buildActivity(MainActivity.class).get();
		// Stores one channel with infoId "-1" under the current box, giving page 1 its single
		// tile.
		ControlSwitchsDB db = new ControlSwitchsDB(activity);
		db.open();
		db.insert(line);
		db.close();
		activity.editButton = new Button(activity);
		adapter = new MainPagerAdapter(activity);
		container = new FrameLayout(activity);
	}

	@After
	public void tearDown() {
		StaticDatas.deviceData = null;
	}

	private View cell(int page, int position, int id) {
		// instantiateItem returns the page's GridView, whose adapter builds a new cell for each
		// call.
		ListAdapter grid = ((GridView) adapter.instantiateItem(container, page)).getAdapter();
		return grid.getView(position, null, container).findViewById(id);
	}

	@Test
	public void functionGridHandsEachTagToItemAction() {
		// Indexed by tag. A null entry means the click starts no activity.
		Class<?>[] screens = { SwitchActivity.class, TimerActivity.class, ElectricityActivity.class, SceneActivity.class,
				LeakActivity.class, InformationActivity.class, null, PanelControlActivity.class, EleAppStateActivity.class,
				ControlSwitchActivity.class, null, ControlDeviceActivity.class, ControlDeviceActivity.class };
		assertEquals(2, adapter.getCount());
		assertEquals(screens.length, ((GridView) adapter.instantiateItem(container, 0)).getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			View item = cell(0, i, R.id.menu_item);
			assertEquals(i, item.getTag());
			item.performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (screens[i] == null) {
				assertNull("tag " + i, started);
				// Tag 6 opens a dialog instead of a screen.
				if (i == 6)
					assertNotNull("camera picker", ShadowDialog.getLatestDialog());
			} else {
				assertEquals("tag " + i, screens[i].getName(), started.getComponent().getClassName());
			}
			// Tags 11 and 12 open the same screen and differ only in the "type" extra, -2 and -3.
			if (i == 11 || i == 12)
				assertEquals(i == 11 ? -2 : -3, started.getIntExtra("type", 0));
		}

		// The menu adapter's electricity field shows up in cell 2's text.
		adapter.menuAdapter.electricity = 37;
		assertTrue(((TextView) cell(0, 2, R.id.menu_text)).getText().toString().contains("37"));
	}

	@Test
	public void controlTileHandsItsChannelToControlAction() {
		View tile = cell(1, 0, R.id.control_item);
		ChannelData data = (ChannelData) tile.getTag();
		assertEquals("客厅灯", data.getName());
		// Outside edit mode the delete badge is hidden.
		assertEquals(View.GONE, cell(1, 0, R.id.control_delete).getVisibility());
		tile.performClick();
		// The stored line has no online state, so clicking it only toasts its name followed by
		// "not online".
		assertEquals("客厅灯不在线！", ShadowToast.getTextOfLatestToast());

		// Selecting the edit button puts the grid in edit mode; a new cell then shows the badge.
		activity.editButton.setSelected(true);
		View badge = cell(1, 0, R.id.control_delete);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge carries the same channel as the tile, matched by index id.
		assertEquals(data.getIndexId(), ((ChannelData) badge.getTag()).getIndexId());
		badge.performClick();
		assertNotNull("delete confirmation", ShadowDialog.getLatestDialog());
	}
}
