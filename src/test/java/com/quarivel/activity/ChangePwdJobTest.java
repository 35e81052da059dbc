/*
 * Follows one account from login through the weak-password prompt to a changed password. The Jobs
 * helpers register the account, click views by their text, type into fields and read the next
 * started intent. The MainActivity controller is kept in a field so tearDown can close it through
 * Jobs.close even when the test fails. At the end, the test logs in again directly through
 * IntefaceManager and checks that the cloud no longer marks the password as weak.
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static com.quarivel.activity.Jobs.account;
import static com.quarivel.activity.Jobs.click;
import static com.quarivel.activity.Jobs.next;
import static com.quarivel.activity.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.quarivel.TestSupport;
import com.quarivel.common.IntefaceManager;
import com.quarivel.model.UserPersonal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Changing the password: the forgotten-password link, and the weak-password prompt of the main screen (ChangePwdActivity). */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdJobTest {
	/**
	 * Null until the login step opens the main screen, hence the null check in tearDown.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void tearDown() {
		if (main != null)
			Jobs.close(main);
	}

	@Test
	public void weakPasswordPromptLeadsToANewPassword() {
		Jobs.fresh();
		// 12345678 is the password that later makes the main screen show the weak-password prompt.
		String phone = account("12345678");
		LoginActivity login = Jobs.loginScreen(phone, "12345678");
		click(login, "忘记密码？");
		Intent forgot = next(login);
		assertEquals(VerCodeActivity.class.getName(), forgot.getComponent().getClassName());
		// The forgotten-password link opens VerCodeActivity with type 2.
		assertEquals(2, forgot.getIntExtra("type", 0));

		// The same login screen is then used to log in for real, and its next intent opens
		// MainActivity.
		click(login, "登录");
		main = Robolectric.buildActivity(MainActivity.class, next(login)).setup();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("登录密码安全系数不足", ((TextView) prompt.findViewById(R.id.tvTitle)).getText().toString());
		prompt.findViewById(R.id.tvYes).performClick();
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, next(main.get())).setup().get();
		// Shows the phone with four digits masked: 12345678901 becomes 123****8901, keeping the
		// first 3 digits and everything from index 7.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), ((TextView) change.findViewById(R.id.phone)).getText().toString());
		click(change, "获取验证码");
		// The countdown label reading 60 seconds shows that the code request went through.
		waitUntil(() -> ((TextView) change.findViewById(R.id.code)).getText().toString().equals("60秒"), 10000);
		// The code typed in is the last one the cloud helper recorded for this phone.
		type(change, R.id.edit0, TestSupport.cloud().lastSmsCode(phone));
		type(change, R.id.edit1, "Secret-456");
		// The confirmation differs from the new password, so the first submit must be refused.
		type(change, R.id.edit2, "Secret-465");
		click(change, "确定");
		assertEquals("输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(change, R.id.edit2, "Secret-456");
		click(change, "确定");
		waitUntil(change::isFinishing, 10000);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// Logs in with the new password outside the screens; the reply is read from the Data
		// bundle of the message returned by PersonalActivityTest.await.
		IntefaceManager.sendUserLogin(new String[] {phone, "Secret-456"}, PersonalActivityTest.handler(), change);
		UserPersonal user = (UserPersonal) PersonalActivityTest.await(3).getData().getSerializable("Data");
		assertEquals("0", user.getCode());
		// Code "0" with pwdWeak false shows the login succeeded with the new password and it is no
		// longer flagged as weak.
		assertFalse(user.pwdWeak);
	}
}
