/*
 * Checks NoDeviceActivity's routing at launch. The first test builds a real account with one box
 * through IntefaceManager and PersonalActivityTest's helpers, saves the login and then clears the
 * in-memory user, so only the saved login can lead the launcher on. The launcher then finishes and
 * hands over to LoginActivity, which goes straight to MainActivity with that box. The second test
 * clears the saved login and checks the login and register buttons.
 */
package com.quarivel.activity;

import static com.quarivel.activity.PersonalActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.quarivel.TestSupport;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.DeviceData;
import com.quarivel.toole.Tooles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: a saved login goes on to MainActivity with the user's box, a logged-out user is offered login and registration. */
@RunWith(RobolectricTestRunner.class)
public class NoDeviceActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedLoginOpensMainWithTheUsersBox() {
		// Registers box 5A0000000701 with its password on the cloud server before the user adds
		// it.
		TestSupport.cloud().addBox("5A0000000701", "box-pass1", 3);
		PersonalActivityTest.newUser("Secret-123");
		DeviceData box = new DeviceData();
		box.setLoginId("5A0000000701");
		box.setPasswork("box-pass1");
		box.setName("Home");
		// Each await takes the reply with the given what code, 9 after adding the box and 1 after
		// listing boxes, so each call finishes before the next step.
		IntefaceManager.sendAddDevice(box, PersonalActivityTest.handler());
		await(9);
		IntefaceManager.sendUserDevices(PersonalActivityTest.handler(), context);
		await(1);
		// Saves the login and then clears the user id, the boxes and the current box, so only the
		// saved login can restore them.
		Tooles.saveLoginData(StaticDatas.userId, context);
		StaticDatas.userId = null;
		StaticDatas.userDevices.clear();
		StaticDatas.deviceData = null;

		NoDeviceActivity start = Robolectric.buildActivity(NoDeviceActivity.class).setup().get();
		// With a saved login, the launcher finishes at once and starts LoginActivity.
		assertTrue(start.isFinishing());
		Intent next = shadowOf(start).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// Given the launcher's intent, LoginActivity moves on to MainActivity without any typing
		// and makes the added box current.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("5A0000000701", StaticDatas.deviceData.getLoginId());
	}

	@Test
	public void loggedOutUserIsOfferedLoginAndRegistration() {
		// Saving null clears the stored login.
		Tooles.saveLoginData(null, context);
		StaticDatas.userId = null;
		StaticDatas.mobileClient = null;
		NoDeviceActivity start = Robolectric.buildActivity(NoDeviceActivity.class).setup().get();
		// With no login, the launcher stays open for the user to choose.
		assertFalse(start.isFinishing());
		start.loginAction(null);
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		start.registerAction(null);
		Intent register = shadowOf(start).getNextStartedActivity();
		assertEquals(VerCodeActivity.class.getName(), register.getComponent().getClassName());
		// Registration opens VerCodeActivity with type extra 1.
		assertEquals(1, register.getIntExtra("type", 0));
	}
}
