/*
 * Runs the forgotten-password flow. VerCodeActivity, started with type 2, takes the phone and
 * starts ChangePwdActivity, which the test builds from that intent. The SMS code is read back from
 * TestSupport's cloud by phone, then the new password is typed twice and saved. Success is seen as
 * the screen finishing with a toast.
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quarivel.TestSupport;
import com.quarivel.common.StaticDatas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forgot password: VerCodeActivity (type 2) hands the phone to ChangePwdActivity, which resets the password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

	@Test
	public void phoneReachesChangePwdAndPasswordIsReset() {
		String phone = PersonalActivityTest.newUser("Secret-123");
		// Cleared so the phone shown on the next screen can only come from what is typed here.
		StaticDatas.StaticPhone = "";
		VerCodeActivity ver = Robolectric.buildActivity(VerCodeActivity.class, new Intent().putExtra("type", 2)).setup().get();
		((EditText) ver.findViewById(R.id.vercode_ph)).setText(phone);
		ver.nextAction(null);
		waitUntil(() -> shadowOf(ver).peekNextStartedActivity() != null, 10000);
		Intent next = shadowOf(ver).getNextStartedActivity();
		assertEquals(ChangePwdActivity.class.getName(), next.getComponent().getClassName());

		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, next).setup().get();
		// The phone is masked. For 13812345678 the label reads 138****5678, keeping the first
		// three digits and everything from index 7.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), ((TextView) change.findViewById(R.id.phone)).getText().toString());
		((EditText) change.findViewById(R.id.edit0)).setText(TestSupport.cloud().lastSmsCode(phone));
		((EditText) change.findViewById(R.id.edit1)).setText("Secret-456");
		((EditText) change.findViewById(R.id.edit2)).setText("Secret-456");
		change.sureAction(null);
		waitUntil(change::isFinishing, 10000);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}
}
