/*
 * Binding for a layout with no variables. Its dirty flag starts all ones and invalidateAll sets it
 * to 1 and asks for a rebind. executeBindings only clears the flag, so the binding counts as
 * pending until the first rebind runs.
 */
package com.quarivel.activity.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding implementation for R.layout.dialog_keyboard, in the generated shape: nothing to bind but the root. */
public class DialogKeyboardBindingImpl extends DialogKeyboardBinding {

	/**
	 * Nonzero means a rebind is still due; it is only read and written under the lock on this.
	 */
	private long mDirtyFlags = 0xffffffffffffffffL;

	public DialogKeyboardBindingImpl(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
	}

	private DialogKeyboardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0);
		((View) bindings[0]).setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return mDirtyFlags != 0;
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// No variables exist, so every id is rejected.
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No observed fields exist, so no change ever makes the binding dirty.
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			mDirtyFlags = 0;
		}
	}
}
