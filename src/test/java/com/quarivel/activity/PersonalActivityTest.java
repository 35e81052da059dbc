/*
 * Tests PersonalActivity with an account registered through IntefaceManager, and provides static
 * helpers that NoDeviceActivityTest also uses. handler() wraps a sink that copies every received
 * Message into the shared list got. await picks the first message with a given what code and then
 * empties the list. newUser requests an SMS code, reads it back from the cloud server and
 * registers with it. The tests edit the nickname through MyActivity and cancel the account.
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarivel.TestSupport;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.AccountLoginData;
import com.quarivel.model.UserPersonal;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.RSAUtils;
import com.quarivel.toole.Tooles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** PersonalActivity on the cloud stand-in: a field edited in MyActivity, and the account cancelled. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

	/**
	 * Static, so it is shared by every handler from handler() and by other test classes; await
	 * empties it after each match.
	 */
	private static final List<Message> got = new ArrayList<>();
	/**
	 * Message.obtain(m) keeps a copy, because Android recycles a Message once its handler returns.
	 */
	private static final HandlerUtil.OnReceiveMessage sink = m -> got.add(Message.obtain(m));

	static HandlerUtil.HandlerMessage handler() {
		return new HandlerUtil.HandlerMessage(sink);
	}

	/**
	 * found is an array so the lambda can set it; the first message with a matching what wins.
	 */
	static Message await(int what) {
		Message[] found = new Message[1];
		waitUntil(() -> {
			got.stream().filter(m -> m.what == what).findFirst().ifPresent(m -> found[0] = m);
			return found[0] != null;
		}, 10000);
		// Clears every collected message, including ones with other codes, so callers must await
		// replies in the order they need them.
		got.clear();
		return found[0];
	}

	/** Registers a new phone account through the app's calls; StaticDatas.userId is then its id. */
	static String newUser(String password) {
		// Builds an 11-digit number from "137" and eight zero-padded digits of nanoTime; for
		// nanoTime ending in 12345 it is 13700012345.
		String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
		Map<String, String> param = new HashMap<>();
		param.put("phone", phone);
		param.put("type", "1");
		param.put("curTime", System.currentTimeMillis() + "");
		HandlerUtil.HandlerMessage h = handler();
		// Sends the phone, type 1 and the current time as JSON encrypted by RSAUtils, then waits
		// for reply code 2.
		IntefaceManager.sendIdentify(RSAUtils.getEncryptPublicKey(new Gson().toJson(param)), h, RuntimeEnvironment.getApplication());
		await(2);
		String code = TestSupport.cloud().lastSmsCode(phone);
		// Registers with the phone, the password and the SMS code just issued, then waits for
		// reply code 4.
		IntefaceManager.sendRegUser(new String[] {phone, password, code}, h, RuntimeEnvironment.getApplication());
		await(4);
		return phone;
	}

	private PersonalActivity open() {
		PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// Runs the work the activity posted while being created, so its views are filled before
		// the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void nicknameEditedInMyActivityIsSavedAndShown() {
		TestSupport.cloud();
		newUser("Secret-123");
		PersonalActivity a = open();
		a.findViewById(R.id.personal_nick).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		// The nickname edit opens MyActivity for a result, with type extra 1.
		assertEquals(1, edit.intent.getIntExtra("type", 0));
		MyActivity my = Robolectric.buildActivity(MyActivity.class, edit.intent).setup().get();
		((EditText) my.findViewById(R.id.edit)).setText("Tester");
		my.sureAction(null);
		waitUntil(my::isFinishing, 10000);
		// Passes MyActivity's result back to PersonalActivity by hand, since separately built
		// Robolectric activities don't route results to each other.
		shadowOf(a).receiveResult(edit.intent, shadowOf(my).getResultCode(), shadowOf(my).getResultIntent());
		assertEquals("Tester", ((TextView) a.findViewById(R.id.personal_nick)).getText().toString());

		// A second PersonalActivity must show the nickname too, which shows the change was saved
		// and not only displayed.
		TextView again = open().findViewById(R.id.personal_nick);
		waitUntil(() -> "Tester".equals(again.getText().toString()), 10000);
	}

	@Test
	public void cancelledAccountLogsOut() {
		TestSupport.cloud();
		String phone = newUser("Secret-123");
		// Saves the login and sets the account data and client so that the test can check each of
		// them is cleared by cancellation.
		Tooles.saveLoginData(StaticDatas.userId, RuntimeEnvironment.getApplication());
		StaticDatas.accountData = new AccountLoginData();
		StaticDatas.accountClient = Tooles.getHttpClient();
		PersonalActivity a = open();
		a.cancelAction(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
		waitUntil(() -> {
			// Advances the main looper 200 ms on each check, so that delayed main-thread work can
			// run while the test waits for an activity start.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return shadowOf(a).peekNextStartedActivity() != null;
		}, 10000);
		assertEquals(NoDeviceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertNull(StaticDatas.userId);
		assertNull(Tooles.readLoginData(a));
		assertNull(StaticDatas.accountData);
		assertNull(StaticDatas.accountClient);

		// Logging in again still works, and reply code 3 carries a UserPersonal marked as
		// canceling.
		IntefaceManager.sendUserLogin(new String[] {phone, "Secret-123"}, handler(), a);
		assertTrue(((UserPersonal) await(3).getData().getSerializable("Data")).isCanceling());
	}
}
