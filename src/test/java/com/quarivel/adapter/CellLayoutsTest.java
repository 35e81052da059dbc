/*
 * Inflates the app's cell and dialog layouts with the app theme and checks, row by row of a table,
 * that each looked-up id exists and is an instance of the class the code casts it to. It also
 * checks that named drawables have a real size and that the loading animation loads. Finally it
 * walks the timezones XML and matches each entry against java.util.TimeZone.
 */
package com.quarivel.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarivel.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/** The cell and dialog layouts the adapters and views inflate hold every id they look up, as the class they cast to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CellLayoutsTest {
	/**
	 * Short aliases keep the table readable. R_ is used because R already names the resource
	 * class.
	 */
	private static final Class<?> T = TextView.class, L = LinearLayout.class, R_ = RelativeLayout.class,
			I = ImageView.class, V = View.class;

	/**
	 * Each row is a layout id followed by pairs of view id and expected class. A one-element row
	 * checks only that the layout's root is a RelativeLayout.
	 */
	private static final Object[][] LAYOUTS = {
		{R.layout.address_cell, R.id.addr_name, T, R.id.addr_id, T},
		{R.layout.alarmsetting_cell, R.id.text, T, R.id.check, ImageButton.class},
		{R.layout.dialog_bottom, R.id.tv_title, T, R.id.lv_list, ListView.class, R.id.btnCancel, V},
		{R.layout.dialog_box, R.id.tvTitle, T, R.id.tvMessage, T, R.id.tvNo, T, R.id.tvYes, T},
		{R.layout.dialog_input, R.id.etPwd, EditText.class, R.id.tvCopy, V, R.id.tvNo, V, R.id.tvYes, V},
		{R.layout.dialog_edit, R.id.tvTitle, T, R.id.etText, EditText.class, R.id.tvNo, V, R.id.tvYes, V},
		{R.layout.ele_cell, R.id.ele_item, R_, R.id.ele_node, T, R.id.ele_month, T, R.id.ele_lastmonth, T,
			R.id.ele_year, T, R.id.ele_icon, I, R.id.ele_bottom1, V, R.id.ele_top, V, R.id.electricity_item, R_,
			R.id.eleitem_node, T, R.id.eleitem_month, T, R.id.eleitem_lastmonth, T, R.id.eleitem_year, T,
			R.id.eleitem_icon, I, R.id.ll_line1, L, R.id.ll_line2, L, R.id.ll_line3, L, R.id.ll_line4, L,
			R.id.tag1, L, R.id.tag2, L, R.id.tag3, L, R.id.eleitem_wl1, V, R.id.eleitem_wl2, V,
			R.id.eleitem_wl3, V, R.id.eleitem_wl4, V, R.id.eleitem_topwl2, V, R.id.eleitem_topwl3, V,
			R.id.eleitem_topwl4, V},
		{R.layout.ele_cell_wiring1}, {R.layout.ele_cell_wiring2}, {R.layout.ele_cell_wiring3},
		{R.layout.ele_cell_wiring4}, {R.layout.ele_cell_wiring5},
		{R.layout.eleappl_cell, R.id.cell_top, V, R.id.cell_bottom, V, R.id.cell_bg, L, R.id.eleapplcell_item, R_,
			R.id.eleapplcell, L, R.id.eleapplcell_delete, Button.class, R.id.eleapplcell_node, T,
			R.id.eleapplcell_name, T, R.id.eleapplcell_power, T},
		{R.layout.electricbox_cell, R.id.elebox_itemselect, L, R.id.elebox_check, I,
			R.id.elebox_edit, ImageButton.class, R.id.elebox_name, T, R.id.elebox_text, T},
		{R.layout.electricity_cell, R.id.electricity_item, R_, R.id.eleitem_node, T, R.id.eleitem_month, T,
			R.id.eleitem_lastmonth, T, R.id.eleitem_year, T, R.id.eleitem_icon, I, R.id.eleitem_bottom, V},
		{R.layout.electricity_shunt_cell, R.id.electricity_item, R_, R.id.eleitem_node, T, R.id.rlCustom, R_,
			R.id.eleitem_month, T, R.id.eleitem_lastmonth, T, R.id.eleitem_year, T, R.id.eleitem_icon, I,
			R.id.eleitem_line, V, R.id.eleitem_wl, V, R.id.eleitem_wl1, V, R.id.eleitem_wlbg, L,
			R.id.eleitem_hlbg, L},
		{R.layout.execute_cell, R.id.tv_name, T, R.id.ll_control, L, R.id.ll_delete, L},
		{R.layout.limit_cell, R.id.cell_top, V, R.id.cell_bottom, V, R.id.limitcell_bg, L, R.id.limitcell_item, L,
			R.id.limitcell_item_name, T, R.id.limitcell_item_state, T, R.id.limitcell_item_icon, I},
		{R.layout.totalswitch, R.id.list, ListView.class},
	};

	private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

	@Test
	public void layoutsHoldTheViewsTheCodeCasts() {
		LayoutInflater inflater = LayoutInflater.from(context);
		for (Object[] row : LAYOUTS) {
			// Inflating with a null parent leaves the root without LayoutParams; that fact is used
			// below.
			View root = inflater.inflate((Integer) row[0], null);
			// ElectricityAdapter casts every wiring root to RelativeLayout
			if (row.length == 1) assertTrue(root instanceof RelativeLayout);
			// Steps two at a time over the (id, class) pairs that follow the layout id.
			for (int i = 1; i < row.length; i += 2) {
				View v = root.findViewById((Integer) row[i]);
				// The failure message names layout and view, for example limit_cell/limitcell_bg.
				String what = context.getResources().getResourceEntryName((Integer) row[0]) + "/"
						+ context.getResources().getResourceEntryName((Integer) row[i]);
				assertNotNull(what, v);
				// isInstance also accepts subclasses, so V matches any view and ImageButton also
				// passes where ImageView is expected.
				assertTrue(what + " is " + v.getClass(), ((Class<?>) row[i + 1]).isInstance(v));
			}
		}
		// the adapters size these views through getLayoutParams(), so none may be a layout root
		View limit = inflater.inflate(R.layout.limit_cell, null);
		// The root of a null-parent inflate has null LayoutParams, so a non-null value shows that
		// limitcell_bg sits inside a parent.
		assertNotNull(limit.findViewById(R.id.limitcell_bg).getLayoutParams());
		assertNotNull(inflater.inflate(R.layout.eleappl_cell, null).findViewById(R.id.cell_bg).getLayoutParams());
		// a selected cell shows it: its marker child takes the selected state
		LinearLayout item = limit.findViewById(R.id.limitcell_item);
		// setSelected on a ViewGroup dispatches the selected state to its children, which is what
		// the first child is checked for.
		item.setSelected(true);
		assertTrue(item.getChildAt(0).isSelected());
	}

	@Test
	public void namedArtAndAnimationLoad() {
		int[] drawables = {R.drawable.alarm_icon, R.drawable.alarm_icon2, R.drawable.alarm_icon3, R.drawable.ele_0,
			R.drawable.ele_1, R.drawable.ele_2, R.drawable.ele_3, R.drawable.ele_4, R.drawable.ele_5, R.drawable.ele_6,
			R.drawable.ele_7, R.drawable.ele_8, R.drawable.ele_9, R.drawable.ele_number, R.drawable.ele_wiring1,
			R.drawable.ele_wiring2, R.drawable.icon_delete_normal, R.drawable.icon_dianqi,
			R.drawable.icon_dianqi_tianjia, R.drawable.icon_dot_normal, R.drawable.icon_dot_select,
			R.drawable.limit_deadline_off_bg, R.drawable.limit_deadline_on_bg, R.drawable.limit_off_bg,
			R.drawable.limit_on_bg, R.drawable.user_icon};
		// getIntrinsicWidth returns -1 for drawables without a natural size, so this fails for any
		// that is not sized.
		for (int id : drawables) {
			assertTrue(context.getResources().getResourceEntryName(id),
					context.getDrawable(id).getIntrinsicWidth() > 0);
		}
		assertNotNull(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
	}

	@Test
	public void timezonesReadByPositionAreRealZones() throws Exception {
		// Walks the parser event by event; only "timezone" start tags are checked.
		XmlResourceParser parser = context.getResources().getXml(R.xml.timezones);
		Set<String> ids = new HashSet<>();
		while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlResourceParser.START_TAG && parser.getName().equals("timezone")) {
				// Attributes are read by position (0 is the id, 1 must not be empty, 2 is the
				// offset, 3 is the GMT label), so their order in the XML matters.
				String id = parser.getAttributeValue(0);
				// TimeZone.getTimeZone returns GMT for an unknown id, so an unknown id fails this
				// equality.
				assertEquals(id, TimeZone.getTimeZone(id).getID());
				assertTrue(id, parser.getAttributeValue(1).length() > 0);
				// offset in hours, as IntefaceManager.sendTimezone sends it
				float offset = Float.parseFloat(parser.getAttributeValue(2));
				// Hours are converted to milliseconds within 1 ms. For example, 5.5 gives 5.5 ×
				// 3,600,000 = 19,800,000. getRawOffset excludes daylight saving.
				assertEquals(id, TimeZone.getTimeZone(id).getRawOffset(), offset * 3600000, 1);
				assertTrue(parser.getAttributeValue(3).startsWith("GMT"));
				ids.add(id);
			}
			// Advancing here in every case lets the loop end at END_DOCUMENT.
			parser.next();
		}
		assertTrue(ids.size() >= 30);
		// the box reports its zone as "Etc/GMT-8" (protocols.md); DatetimeActivity looks it up by id
		assertTrue(ids.contains("Etc/GMT-8"));
	}
}
