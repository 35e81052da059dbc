/*
 * Runs the login screens end to end against the cloud server from TestSupport, using the Jobs
 * helpers. account is given the password followed by triples of box id, box password and box name,
 * and returns the phone number used to log in. loginScreen opens LoginActivity with a phone and
 * password, click presses a control by its label, and next returns the intent the activity
 * started. Each test begins with Jobs.fresh().
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static com.quarivel.activity.Jobs.account;
import static com.quarivel.activity.Jobs.click;
import static com.quarivel.activity.Jobs.loginScreen;
import static com.quarivel.activity.Jobs.next;
import static com.quarivel.activity.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.quarivel.TestSupport;
import com.quarivel.common.StaticDatas;
import com.quarivel.toole.Tooles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login by phone and password (LoginActivity), and the SMS half-login after three wrong passwords (VerifyActivity). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Before
	public void setUp() {
		Jobs.fresh();
	}

	@Test
	public void phoneAndPasswordOpenMainWithTheUsersBoxes() {
		String phone = account("Secret-123", "5A00000A0001", "box-pass1", "Home", "5A00000A0002", "box-pass2", "Shop");
		LoginActivity login = loginScreen(phone, "");
		// With an empty password the click only shows a toast and starts nothing; the password is
		// typed next.
		click(login, "登录");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());

		type(login, R.id.userlogin_pwd, "Secret-123");
		click(login, "登录");
		// A successful login opens MainActivity, finishes the login screen, saves the user id as
		// the stored login, loads both boxes and makes the first one, "Home", current.
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(StaticDatas.userId, Tooles.readLoginData(login));
		assertEquals(2, StaticDatas.userDevices.size());
		assertEquals("Home", StaticDatas.deviceData.getName());
	}

	@Test
	public void threeWrongPasswordsThenSmsCodeCompletesLogin() {
		String phone = account("Secret-123", "5A00000A0003", "box-pass3", "Home");
		LoginActivity login = loginScreen(phone, "wrong-1");
		// Three failed attempts are what switch the next login to the SMS route.
		for (int i = 0; i < 3; i++) {
			// The toast is reset each round so that the wait sees this attempt's toast, not the
			// previous one's.
			ShadowToast.reset();
			click(login, "登录");
			waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		}
		type(login, R.id.userlogin_pwd, "Secret-123");
		click(login, "登录");
		// Even with the right password, after three failures the next screen is VerifyActivity,
		// not MainActivity.
		Intent half = next(login);
		assertEquals(VerifyActivity.class.getName(), half.getComponent().getClassName());

		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, half).setup().get();
		// Masks the middle four digits; for 13712345678 the expected text is 137****5678.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), ((TextView) verify.findViewById(R.id.userlogin_ph)).getText().toString());
		click(verify, "获取验证码");
		TextView code = verify.findViewById(R.id.code);
		// After the code is requested, the button's text becomes a 60-second countdown.
		waitUntil(() -> code.getText().toString().equals("60秒"), 10000);
		// Prefixing "x" makes the code wrong on purpose, so the test first checks the rejection
		// toast.
		type(verify, R.id.userlogin_pwd, "x" + TestSupport.cloud().lastSmsCode(phone));
		click(verify, "登录");
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);

		// The real code completes login, makes the account's only box current and saves the login.
		type(verify, R.id.userlogin_pwd, TestSupport.cloud().lastSmsCode(phone));
		click(verify, "登录");
		assertEquals(MainActivity.class.getName(), next(verify).getComponent().getClassName());
		assertEquals("5A00000A0003", StaticDatas.deviceData.getLoginId());
		assertEquals(StaticDatas.userId, Tooles.readLoginData(verify));
	}
}
