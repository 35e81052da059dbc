/*
 * Covers EditEleBoxActivity's password reset, unanswered save and delete over WAN, and
 * ChangePasswordActivity over LAN against the local box. text and fill are shared helpers that
 * other test classes import alongside yes. Each test sets StaticDatas.deviceData and, in some
 * tests, WanORLan or ServerIP. tearDown therefore puts the mode back to WAN and drops the box. The
 * unanswered-save test restores the server address itself.
 */
package com.quarivel.activity;

import static com.quarivel.activity.ElectricBoxActivityTest.call;
import static com.quarivel.activity.SwitchActivityTest.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quarivel.TestSupport;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.DeviceData;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** EditEleBoxActivity: password reset and delete (WAN); ChangePasswordActivity (LAN). */
@RunWith(RobolectricTestRunner.class)
public class EditBoxJobTest {

	@After
	public void tearDown() {
		StaticDatas.WanORLan = "WAN";
		StaticDatas.deviceData = null;
	}

	/** Types text into the latest dialog's field (if any) and presses its OK button. */
	static void yes(int field, String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A field id of 0 means there is nothing to type, and the dialog is only confirmed.
		if (field != 0)
			((TextView) d.findViewById(field)).setText(text);
		d.findViewById(R.id.tvYes).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void fill(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void passwordResetThenBoxDeletedOverWan() {
		TestSupport.cloud();
		StaticDatas.WanORLan = "WAN";
		StaticDatas.client = null;
		ElectricBoxActivityTest.newUser();
		String mac = ElectricBoxActivityTest.newBox("Shed");
		// A first login with pass-1234 through call; the login with the reset password later shows
		// that the change reached the cloud.
		call(h -> IntefaceManager.sendServiceLogin(mac, "pass-1234", h, false, true), 3);
		DeviceData box = new DeviceData();
		box.setLoginId(mac);
		box.setPasswork("pass-1234");
		box.setOnline(true);
		StaticDatas.deviceData = box;

		EditEleBoxActivity edit = Robolectric.buildActivity(EditEleBoxActivity.class, new Intent().putExtra("DeviceData", box)).setup().get();
		// The reset button is visible for this online WAN box.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.editelebox_resetbutton).getVisibility());
		edit.resetAction(null);
		// Confirms the first dialog without typing; the password dialog comes next.
		yes(0, null);
		// abc has 3 characters, under the 5 the message asks for; Reset-777 has 9 and is accepted.
		yes(R.id.etPwd, "abc");
		assertEquals("请输入至少5位数的重置密码", ShadowToast.getTextOfLatestToast());
		yes(R.id.etPwd, "Reset-777");
		waitIdle(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful reset, the screen's password field shows the new password.
		assertEquals("Reset-777", text(edit, R.id.editelebox_pwd));
		call(h -> IntefaceManager.sendServiceLogin(mac, "Reset-777", h, false, true), 3); // the cloud's box has it

		edit.deleteAction(null);
		// Delete also asks for confirmation before anything is sent.
		yes(0, null);
		waitIdle(edit::isFinishing);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// Result code 500 and a null deviceData show that the screen dropped the deleted box
		// everywhere.
		assertEquals(500, shadowOf(edit).getResultCode());
		assertNull(StaticDatas.deviceData);
		ElectricBoxActivity list = Robolectric.buildActivity(ElectricBoxActivity.class).setup().get();
		// The list screen loads from the cloud; once its loading view is hidden, the list must be
		// empty.
		waitIdle(() -> !list.findViewById(R.id.loadingbg).isShown());
		assertTrue(list.electricDevices.isEmpty());
	}

	private static ChangePasswordActivity change(String old, String new1, String new2) {
		ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		fill(a, R.id.changepassword_pwd, old);
		fill(a, R.id.changepassword_newpwd1, new1);
		fill(a, R.id.changepassword_newpwd2, new2);
		a.saveAction(null);
		return a;
	}

	@Test
	public void saveWithNoReplyIsNotShownAsSaved() throws IOException {
		TestSupport.cloud();
		DeviceData box = new DeviceData();
		box.setLoginId("5A00000C0001");
		box.setPasswork("pass-1234");
		box.setName("Shed");
		box.setCity("深圳");
		String cloud = StaticDatas.ServerIP;
		// A server socket on a free loopback port with backlog 1 lets the connection be made but
		// never reads from it or replies.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			StaticDatas.ServerIP = "http://127.0.0.1:" + silent.getLocalPort(); // takes the request, never answers
			ActivityController<EditEleBoxActivity> edit = Robolectric.buildActivity(EditEleBoxActivity.class, new Intent().putExtra("DeviceData", box)).setup();
			edit.get().saveAction(null);
			// Runs the main looper through 20 seconds of time before the failure toast is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
			assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());
			// A failed save must leave the edit screen open.
			assertFalse(edit.get().isFinishing());
			edit.destroy();
		} finally {
			// The cloud address is restored in finally, so later tests do not point at the closed
			// socket.
			StaticDatas.ServerIP = cloud;
		}
	}

	@Test
	public void passwordChangeWithNoBoxAsksForOne() {
		// Set explicitly so the test does not depend on what an earlier test left behind.
		StaticDatas.deviceData = null;
		change("pass-1234", "New-pass-1", "New-pass-1");
		assertEquals("请先连接电箱！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordChangedOnTheBoxOverLan() {
		DeviceData box = new DeviceData();
		box.setLoginId(TestSupport.BOX_ID);
		box.setPasswork(TestSupport.BOX_PASSWORD);
		box.setIp("127.0.0.1");
		box.setPort("" + TestSupport.box().httpPort());
		box.setOnline(true);
		StaticDatas.deviceData = box;
		StaticDatas.WanORLan = "LAN";
		try {
			// A wrong old password and then a mismatched confirmation each produce their own
			// toast.
			change("wrong-pass", "Lan-pass-2", "Lan-pass-2");
			assertEquals("原密码输入错误！", ShadowToast.getTextOfLatestToast());
			change(TestSupport.BOX_PASSWORD, "Lan-pass-2", "Lan-pass-3");
			assertEquals("确认新密码输入错误！", ShadowToast.getTextOfLatestToast());
			ChangePasswordActivity a = change(TestSupport.BOX_PASSWORD, "Lan-pass-2", "Lan-pass-2");
			waitIdle(a::isFinishing);
			// After a successful change, the shared box object holds the new password.
			assertEquals("Lan-pass-2", box.getPasswork());
			ChangePasswordActivity back = change("Lan-pass-2", TestSupport.BOX_PASSWORD, TestSupport.BOX_PASSWORD); // the box checks the old one
			waitIdle(back::isFinishing);
		} finally {
			// Runs even when a step above fails: it sends BOX_PASSWORD to the box as the new
			// password, with an empty old one.
			IntefaceManager.sendChangePassword("", TestSupport.BOX_PASSWORD, new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication());
		}
	}
}
