package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarivel.TestSupport;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.DeviceData;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Shared steps of the job tests: a fresh app, an account with boxes, typing, clicking and following the screens. */
public final class Jobs {

	/** A fresh install: the test JVM keeps the app's statics from test to test. */
	static void fresh() {
		TestSupport.cloud();
		StaticDatas.userId = null;
		StaticDatas.deviceData = null;
		StaticDatas.userDevices.clear();
		StaticDatas.deviceDatas.clear();
		StaticDatas.client = StaticDatas.mobileClient = null;
		StaticDatas.WanORLan = "WAN";
		StaticDatas.realTimeData = null;
	}

	/** A new account with these boxes (mac, password, name), each provisioned in the cloud stand-in and added through the app's call. */
	public static String account(String password, String... boxes) {
		String phone = PersonalActivityTest.newUser(password);
		for (int i = 0; i < boxes.length; i += 3) {
			TestSupport.cloud().addBox(boxes[i], boxes[i + 1], 4);
			DeviceData box = new DeviceData();
			box.setLoginId(boxes[i]);
			box.setPasswork(boxes[i + 1]);
			box.setName(boxes[i + 2]);
			box.setCity("深圳");
			IntefaceManager.sendAddDevice(box, PersonalActivityTest.handler());
			PersonalActivityTest.await(9);
		}
		StaticDatas.userId = null;
		return phone;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view showing exactly this text. */
	static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.hasOnClickListeners() && ((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		}
		fail("nothing to click shows " + text);
	}

	static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	/** The screen a started next (waiting for it). */
	static Intent next(Activity a) {
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The login screen with phone and password typed and the agreement ticked. */
	static LoginActivity loginScreen(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userlogin_ph, phone);
		type(login, R.id.userlogin_pwd, password);
		((CheckBox) login.findViewById(R.id.cbAgree)).setChecked(true);
		return login;
	}

	/** Logs in with the login screen and opens the main screen it leads to. */
	static ActivityController<MainActivity> main(String phone, String password) {
		LoginActivity login = loginScreen(phone, password);
		click(login, "登录");
		return Robolectric.buildActivity(MainActivity.class, next(login)).setup();
	}

	/** Leaves the main screen as the screen going off does (its search service stopped), then closes it. */
	static void close(ActivityController<MainActivity> main) {
		main.get().stopService();
		main.destroy();
	}
}
