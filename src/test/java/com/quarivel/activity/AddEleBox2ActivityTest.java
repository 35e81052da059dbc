/*
 * Creates a sharing user with two boxes, then a second user who is left current, and opens
 * ElectricBoxActivity to load that user's list. AddEleBox2Activity then opens with a share code
 * built from the first user's id, lists both shared boxes, refuses to confirm with none picked,
 * and imports the picked one. After a pause and resume, the second user's list must hold just that
 * box.
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quarivel.TestSupport;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** AddEleBox2Activity on the cloud stand-in: the boxes one user shares are added to another's list. */
@RunWith(RobolectricTestRunner.class)
public class AddEleBox2ActivityTest {

	@Test
	public void chosenSharedBoxIsImported() {
		TestSupport.cloud();
		StaticDatas.WanORLan = "WAN";
		// Puts the app in WAN mode with no client, so the activities go through the cloud server.
		StaticDatas.client = null;
		String sharer = ElectricBoxActivityTest.newUser();
		ElectricBoxActivityTest.newBox("Shop");
		String chosen = ElectricBoxActivityTest.newBox("Home");
		// This second user stays current and is the one importing; the first user's id is kept for
		// the share code.
		ElectricBoxActivityTest.newUser();
		StaticDatas.userDevices.clear();
		ActivityController<ElectricBoxActivity> boxes = Robolectric.buildActivity(ElectricBoxActivity.class).setup();
		waitUntil(() -> !boxes.get().findViewById(R.id.loadingbg).isShown(), 10000);

		AddEleBox2Activity share = Robolectric.buildActivity(AddEleBox2Activity.class,
				new Intent().putExtra("code", "share_" + sharer)).setup().get();
		ListView list = (ListView) share.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 2, 10000);
		share.sureAction(null);
		assertEquals("请选择要添加的电箱", ShadowToast.getTextOfLatestToast());
		// The server's row order is not relied on, so the row is picked by its id.
		int row = ((DeviceData) list.getAdapter().getItem(0)).getLoginId().equals(chosen) ? 0 : 1;
		list.getAdapter().getView(row, null, list).performClick();
		share.sureAction(null);
		waitUntil(share::isFinishing, 10000);
		assertEquals(500, shadowOf(share).getResultCode());

		// Pausing and resuming the list screen lets the test wait for its reloaded list to show
		// the imported box.
		boxes.pause().resume();
		waitUntil(() -> boxes.get().electricDevices.size() == 1, 10000);
		assertEquals(chosen, boxes.get().electricDevices.get(0).getLoginId());
		assertFalse(StaticDatas.isAddBox);
	}
}
