/*
 * Drives one rule through IntelligentActivity and ExecuteActivity on a WAN box. It builds the
 * condition line, comparison, value and target lines through the SmallDialog bottom list and a
 * multi-choice AlertDialog, then saves the rule. It reopens the rule through its detail menu to
 * read every field back, then runs it and deletes it from the scene list. The poller field holds
 * the RealTime thread that wanBox starts, so tearDown can kill it and clear the StaticDatas fields
 * that later tests would otherwise inherit.
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.TestSupport;
import com.quarivel.common.RealTime;
import com.quarivel.common.StaticDatas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A rule made in the 智能编排 tab, listed, run and deleted in the 场景控制 tab, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {
	/**
	 * Holds the poller from SwitchActivityTest.wanBox; it stays null if the test fails before the
	 * box is set up, hence the null check in tearDown.
	 */
	private RealTime poller;

	@After
	public void tearDown() {
		if (poller != null)
			poller.kill();
		// StaticDatas fields are static and outlive a single test in the same process, so the
		// logged-in box and its readings are reset here.
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
	}

	/** Picks an entry of the bottom list SmallDialog shows. */
	static void pick(int item) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list)).performItemClick(null, item, item);
	}

	/**
	 * Reads a TextView's current text on the rules screen; the test polls it to see when the
	 * edited rule has been loaded back.
	 */
	private static String text(IntelligentActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ruleSavedListedRunAndDeleted() {
		TestSupport.cloud();
		ElectricBoxActivityTest.newUser();
		poller = SwitchActivityTest.wanBox(ElectricBoxActivityTest.newBox("Scenes"));
		IntelligentActivity rules = Robolectric.buildActivity(IntelligentActivity.class).setup().get();
		((EditText) rules.findViewById(R.id.intelligent_name)).setText("过载断电");
		// condLineAction opens the bottom list of lines; item 0 selects the first line, which the
		// read-back below expects as 线路1.
		rules.condLineAction(null);
		pick(0);
		rules.compAction(null);
		pick(0); // >
		((EditText) rules.findViewById(R.id.intelligent_value)).setText("5000");
		rules.actionLinesAction(null);
		// The line picker is a multi-choice AlertDialog: clicking items 1 and 2 ticks the second
		// and third lines, and the positive button joins them into 线路2,线路3.
		AlertDialog lines = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(lines).clickOnItem(1);
		shadowOf(lines).clickOnItem(2);
		lines.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("线路2,线路3", text(rules, R.id.intelligent_action_lines));
		rules.saveAction(null);
		ListView list = rules.findViewById(R.id.intelligent_list);
		// Saving goes to the cloud and the list reloads asynchronously; a count of exactly 1 shows
		// the rule was stored once.
		waitUntil(() -> list.getCount() == 1, 10000);

		// read back through the rule's detail
		list.performItemClick(null, 0, 0);
		pick(0); // 编辑
		waitUntil(() -> text(rules, R.id.intelligent_name).equals("过载断电"), 10000);
		// The type and action were never chosen above, so these checks confirm that the screen's
		// starting values survive the save and reload.
		assertEquals("线路1", text(rules, R.id.intelligent_cond_line));
		assertEquals("功率(W)", text(rules, R.id.intelligent_cond_type));
		assertEquals("5000", text(rules, R.id.intelligent_value));
		assertEquals("线路2,线路3", text(rules, R.id.intelligent_action_lines));
		assertEquals("分闸", text(rules, R.id.intelligent_action));

		ExecuteActivity scenes = Robolectric.buildActivity(ExecuteActivity.class).setup().get();
		waitUntil(() -> scenes.executesList.size() == 1, 10000);
		assertEquals("过载断电", scenes.executesList.get(0).getName());
		assertTrue(StaticDatas.channelDatas.get("2").isOc());
		SwitchActivityTest.row(scenes, R.id.execute_list, 0).findViewById(R.id.ll_control).performClick();
		SwitchActivityTest.confirm();
		waitUntil(() -> !StaticDatas.channelDatas.get("2").isOc() && !StaticDatas.channelDatas.get("3").isOc(), 15000);
		assertTrue(StaticDatas.channelDatas.get("1").isOc());

		SwitchActivityTest.row(scenes, R.id.execute_list, 0).findViewById(R.id.ll_delete).performClick();
		SwitchActivityTest.confirm();
		// Deleting is confirmed through the same dialog; an empty executesList shows that the
		// scene list reloaded without the rule.
		waitUntil(() -> scenes.executesList.isEmpty(), 10000);
	}
}
