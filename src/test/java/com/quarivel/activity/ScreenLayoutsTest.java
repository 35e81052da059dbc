/*
 * Guards the contract between layouts and activity code: each LAYOUTS entry pairs a layout
 * resource name with space-separated id:Class specs. The first test inflates every layout with the
 * app theme and resolves each id by name. It gathers every missing view or wrong class into one
 * string, so a single run reports all faults. The second test checks two layout properties beyond
 * ids. inflate finds layouts by name through getIdentifier, and viewClass turns a short class name
 * into a Class by trying three framework packages.
 */
package com.quarivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Inflates each screen layout the activities load and checks that every view id the code looks up
 * is there, with the class the code casts it to ("android:" ids are framework ids).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenLayoutsTest {
	/**
	 * Each row is {layout name, specs}, and each spec is id:Class split at its last colon, so
	 * framework ids such as android:tabhost keep their own colon. A class name without a dot is
	 * looked up in android.widget, android.view or android.webkit; one with a dot is a full name.
	 * A spec of View or ViewGroup only asks that the id exists on a view of that kind.
	 */
	private static final String[][] LAYOUTS = {
		{"add_electricbox", "addelebox_deviceId:EditText addelebox_name:EditText addelebox_pwd:EditText city:TextView"},
		{"add_timerlat", "addtimer_loadingbg:RelativeLayout addtimer_contextbg:RelativeLayout addtimer_list:GridView addtimer_title:TextView"
				+ " timer_type:TextView timer_time:EditText timer_repeat:TextView timer_status:TextView timer_delay:TextView"
				+ " timer_lat:EditText timer_long:EditText"},
		{"agreement", "title:TextView"},
		{"autoaddress1", "llArrange:LinearLayout llAjArrange:LinearLayout llSmArrange:LinearLayout tvAjArrange:TextView"
				+ " tvSmArrange:TextView tvTag1:TextView tvAdd:TextView ajArrange:RelativeLayout smArrange:RelativeLayout"
				+ " gridView:com.quarivel.view.DragGridView icon:ImageView selecticon:ImageView"},
		{"autoaddress2", "icon:ImageView"},
		{"change_pwd", "phone:TextView edit0:EditText code:TextView edit1:EditText edit2:EditText"},
		{"chpasswordview", "changepassword_deviceId:TextView changepassword_name:TextView changepassword_pwd:EditText"
				+ " changepassword_newpwd1:EditText changepassword_newpwd2:EditText"},
		{"cycleview", "cycleview_list:ListView"},
		{"datetime", "loadingbg:RelativeLayout timezone_desc:TextView timezone_name:TextView rl_protocol:RelativeLayout time:TextView protocol:TextView"},
		{"defaultbox", "ed_search:EditText loadingbg:RelativeLayout elebox_list:ListView"},
		{"dialog_app_upgrade", "tvVersion:TextView tvRemark:TextView tv_quxiao:View tv_nomore:View tv_upgrade:View"},
		{"dialog_notification_bar", "tv_quxiao:View tv_nomore:View tv_gosetting:View"},
		{"edit_electricbox", "editelebox_deviceId:TextView eleboxedit_name:EditText editelebox_pwd:EditText city:TextView"
				+ " editelebox_resetbutton:Button"},
		{"edit_personal", "title:TextView edit:EditText"},
		{"electricityview", "electricity_loadingbg:RelativeLayout electricity_top:RelativeLayout electricity_tip:TextView"
				+ " electricity_ele:LinearLayout electricity_list:ListView selecticon:ImageView"},
		{"intelligenttime", "tv_time:TextView tv_repeat:TextView"},
		{"left_useelectricbox", "title:TextView lv_useBox:ListView"},
		{"loading_dialog", "dialog_view:LinearLayout img:ImageView tipTextView:TextView"},
		{"main", "logo:ImageView slideMenu:com.quarivel.view.SlideMenu user_name:TextView user_icon:com.quarivel.view.CircleImageView"
				+ " leftmenu_list:ListView ng_edit:Button device_name:TextView weather:TextView"
				+ " pager:androidx.viewpager.widget.ViewPager viewGroup:ViewGroup"},
		{"new_information", "newalarm_date:TextView newalarm_time:TextView newalarm_node:TextView newalarm_info:TextView"
				+ " newalarm_type:TextView newalarm_icon:ImageView cancel_button:Button"},
		{"new_leak", "newleak_title:TextView newleak_info:TextView cancel_button:Button"},
		{"new_results", "results_bg:LinearLayout results_title:TextView results_info:TextView results_icon:ImageView cancel_button:Button"},
		{"register", "title:TextView tig:TextView but:TextView codeBut:Button code:EditText password1:EditText password2:EditText cbAgree:CheckBox"},
		{"s3_setting", "title:TextView loadingbg:RelativeLayout webview:WebView"},
		{"scene", "android:tabhost:TabHost android:tabcontent:FrameLayout android:tabs:TabWidget rg_tab:RadioGroup rb_tab1:RadioButton"
				+ " rb_tab2:RadioButton rb_tab3:RadioButton title:TextView v1_line:View v2_line:View v3_line:View selecticon:ImageView"},
		{"searchview", "list:ListView loadingbg:RelativeLayout"},
		{"setting_gestpassword", "settingapppassword_tig:TextView settingapppassword_reset:Button body_layout:FrameLayout"},
		{"setup", "check:ImageButton"},
		{"switch_detail", "name:TextView time:TextView list:ListView icon:ImageView rlIcon:RelativeLayout"},
		{"switchalarm", "lvList:ListView loadingbg:RelativeLayout tvTitle:TextView"},
		{"switchlimitedit", "titleview:TextView lineName:LinearLayout etLineName:EditText dy:LinearLayout edDyUpper:EditText"
				+ " edDyLower:EditText llValue:LinearLayout etValue:EditText valueUnit:TextView"},
		{"switchsetting", "switchsetting_loadingbg:RelativeLayout switchsetting_list:GridView selecticon:ImageView"},
		{"timepicker", "year:com.quarivel.view.WheelView month:com.quarivel.view.WheelView day:com.quarivel.view.WheelView"
				+ " hour:com.quarivel.view.WheelView min:com.quarivel.view.WheelView"},
		{"timerview", "edit_button:Button timer_loadingbg:RelativeLayout refreshLayout:androidx.swiperefreshlayout.widget.SwipeRefreshLayout"
				+ " timer_list:GridView bottom:LinearLayout button_delete:Button button_select:Button selecticon:ImageView"},
		{"timezone", "editText:EditText list:ListView"},
		{"timezone_cell", "name:TextView description:TextView"},
		{"userlogin", "userlogin_ph:EditText userlogin_pwd:EditText cbAgree:CheckBox"},
		{"vercode", "title:TextView vercode_ph:EditText"},
		{"verify", "backBut:Button userlogin_ph:TextView userlogin_pwd:EditText code:TextView"},
	};

	/**
	 * Layouts are inflated inside a ContextThemeWrapper with AppTheme, so views that use theme
	 * attributes inflate as they would inside the app's activities.
	 */
	private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

	@Test
	public void everyLookedUpViewIsThereWithItsClass() throws Exception {
		// Faults are collected rather than failing at the first one; comparing the result with an
		// empty string at the end puts the whole list in the assertion message.
		StringBuilder faults = new StringBuilder();
		for (String[] entry : LAYOUTS) {
			View root;
			try {
				// An inflation failure is recorded and that layout's specs are skipped, since
				// there is no root to search. An unknown layout name gives id 0, and inflating 0
				// throws a Resources.NotFoundException.
				root = inflate(entry[0]);
			} catch (RuntimeException e) {
				faults.append(entry[0]).append(": ").append(e).append('\n');
				continue;
			}
			for (String spec : entry[1].split(" ")) {
				// The cut is at the last colon: for android:tabhost:TabHost, cut is 15, giving the
				// name android:tabhost and the class TabHost.
				int cut = spec.lastIndexOf(':');
				String name = spec.substring(0, cut);
				boolean framework = name.startsWith("android:");
				// Framework ids drop the 8-character android: prefix and are looked up in the
				// android package; all other ids are looked up in the app's package. getIdentifier
				// returns 0 for an unknown name.
				int id = context.getResources().getIdentifier(framework ? name.substring(8) : name, "id",
						framework ? "android" : context.getPackageName());
				// An id of 0 counts as missing instead of being passed to findViewById.
				View view = id == 0 ? null : root.findViewById(id);
				Class<?> type = viewClass(spec.substring(cut + 1));
				// isInstance also accepts subclasses, so a custom EditText subclass passes an
				// EditText spec; a view of an unrelated class is reported by its runtime class
				// name.
				if (view == null || !type.isInstance(view)) {
					faults.append(entry[0]).append(": ").append(name).append(" is ")
							.append(view == null ? "missing" : view.getClass().getName()).append(", wanted ").append(type.getName()).append('\n');
				}
			}
		}
		assertEquals("", faults.toString());
	}

	@Test
	public void loadingDialogRootIsTheDialogViewAndTheAddressIconAnimates() {
		// The dialog takes R.id.dialog_view itself as its content, so it must have no parent.
		assertEquals(R.id.dialog_view, inflate("loading_dialog").getId());
		// autoaddress2's icon must carry an AnimationDrawable, not a static image drawable.
		ImageView icon = inflate("autoaddress2").findViewById(R.id.icon);
		assertTrue(icon.getDrawable() instanceof AnimationDrawable);
	}

	private View inflate(String layout) {
		// The layout is resolved by name at run time, so a renamed or deleted layout shows up as a
		// collected fault instead of a compile error.
		int id = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
		// With a null parent, inflate returns the layout's own root view, which is what the
		// dialog_view id check compares against.
		return LayoutInflater.from(context).inflate(id, null);
	}

	private static Class<?> viewClass(String name) throws ClassNotFoundException {
		// A dotted name is taken as a full class name, as used for the custom and androidx views.
		if (name.indexOf('.') >= 0) {
			return Class.forName(name);
		}
		// Packages are tried in order and the first match wins. For example, WebView is found in
		// neither android.widget nor android.view, so it resolves in android.webkit; ViewGroup
		// resolves in android.view.
		for (String pkg : new String[]{"android.widget.", "android.view.", "android.webkit."}) {
			try {
				return Class.forName(pkg + name);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		// This is reached only when no package has the class; the exception leaves the test at
		// once instead of being collected with the other faults.
		throw new ClassNotFoundException(name);
	}
}
