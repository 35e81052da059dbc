/*
 * Checks on the SysApplication singleton that removeAllSwitchActivity finishes only activities
 * added with addSwitchActivity, and that exit then finishes the other registered ones.
 */
package com.quarivel.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysApplicationTest {

	@Test
	public void switchFlowClosesOnlyItsScreensAndExitClosesTheRest() {
		SysApplication app = SysApplication.getInstance();
		// create() alone is enough: only isFinishing is checked.
		Activity main = Robolectric.buildActivity(Activity.class).create().get();
		Activity step1 = Robolectric.buildActivity(Activity.class).create().get();
		Activity step2 = Robolectric.buildActivity(Activity.class).create().get();
		for (Activity a : new Activity[] { main, step1, step2 }) app.addActivity(a);
		// The step activities are in both lists; main is only in the general one.
		app.addSwitchActivity(step1);
		app.addSwitchActivity(step2);

		app.removeAllSwitchActivity();
		assertTrue(step1.isFinishing() && step2.isFinishing());
		assertFalse(main.isFinishing());

		app.exit();
		assertTrue(main.isFinishing());
	}
}
