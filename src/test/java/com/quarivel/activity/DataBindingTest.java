/*
 * Checks that the dialog_keyboard layout yields a DialogKeyboardBindingImpl both when inflated
 * through DataBindingUtil and when a plainly inflated view is bound afterwards.
 */
package com.quarivel.activity;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quarivel.activity.databinding.DialogKeyboardBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

	@Test
	public void dialogKeyboardGetsItsBindingThroughTheMapper() {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		ViewDataBinding inflated = DataBindingUtil.inflate(inflater, R.layout.dialog_keyboard, null, false);
		assertTrue(inflated instanceof DialogKeyboardBindingImpl);
		// getBinding on the root returns the same object, so the binding is attached to its root
		// view.
		assertSame(inflated, DataBindingUtil.getBinding(inflated.getRoot()));

		View plain = inflater.inflate(R.layout.dialog_keyboard, null);
		// bind is applied to a view inflated without DataBindingUtil, and the binding must wrap
		// that same view as its root.
		ViewDataBinding bound = DataBindingUtil.bind(plain);
		assertTrue(bound instanceof DialogKeyboardBindingImpl);
		assertSame(plain, bound.getRoot());
	}
}
