/*
 * Runs registration from the launcher against the cloud server. VerCodeActivity checks the phone
 * number, RegisterActivity takes the SMS code that the server recorded for that number and a
 * password, and a successful registration opens MainActivity with the login saved. Each screen is
 * built from the intent the previous one started, obtained through Jobs.next.
 */
package com.quarivel.activity;

import static com.quarivel.activity.Jobs.click;
import static com.quarivel.activity.Jobs.next;
import static com.quarivel.activity.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.quarivel.TestSupport;
import com.quarivel.common.StaticDatas;
import com.quarivel.toole.Tooles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registration from the start screen: the phone's SMS code (VerCodeActivity), the password (RegisterActivity), then logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

	@Test
	public void smsCodeRegistersAndLogsIn() {
		Jobs.fresh();
		NoDeviceActivity start = Robolectric.buildActivity(NoDeviceActivity.class).setup().get();
		click(start, "注册");
		VerCodeActivity ver = Robolectric.buildActivity(VerCodeActivity.class, next(start)).setup().get();
		assertEquals("手机注册", ((TextView) ver.findViewById(R.id.title)).getText().toString());
		// Builds an 11-digit number from "136" and eight zero-padded digits of nanoTime, so that
		// each run registers a new phone.
		String phone = "136" + String.format("%08d", System.nanoTime() % 100000000L);
		// Only the first 10 digits are typed, which gives a format error before the full number is
		// entered.
		type(ver, R.id.vercode_ph, phone.substring(0, 10));
		click(ver, "下一步");
		assertEquals("输入的手机号码格式错误！", ShadowToast.getTextOfLatestToast());
		type(ver, R.id.vercode_ph, phone);
		click(ver, "下一步");

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next(ver)).setup().get();
		// The screen names the phone that the code was sent to.
		assertEquals("已经发生验证码至" + phone, ((TextView) reg.findViewById(R.id.tig)).getText().toString());
		type(reg, R.id.code, TestSupport.cloud().lastSmsCode(phone));
		// "secret-123" has no uppercase letter, so the password rule rejects it.
		type(reg, R.id.password1, "secret-123");
		type(reg, R.id.password2, "secret-123");
		((CheckBox) reg.findViewById(R.id.cbAgree)).setChecked(true);
		click(reg, "注册");
		assertEquals("密码至少8个字符，且必须包含大写字母、小写字母、数字和特殊字符！", ShadowToast.getTextOfLatestToast());
		// "Secret-123" has uppercase, lowercase, digits and a special character, so registration
		// goes ahead.
		type(reg, R.id.password1, "Secret-123");
		type(reg, R.id.password2, "Secret-123");
		click(reg, "注册");
		// Registration logs in directly: MainActivity starts, the screen finishes and the new user
		// id is saved as the login.
		assertEquals(MainActivity.class.getName(), next(reg).getComponent().getClassName());
		assertTrue(reg.isFinishing());
		assertEquals(StaticDatas.userId, Tooles.readLoginData(reg));
	}
}
