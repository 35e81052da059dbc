package com.quarivel.activity.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/** Binding of R.layout.dialog_keyboard, in the shape the data-binding compiler gives it (the layout has no variables or ids). */
public abstract class DialogKeyboardBinding extends ViewDataBinding {

	protected DialogKeyboardBinding(Object bindingComponent, View root, int localFieldCount) {
		super(bindingComponent, root, localFieldCount);
	}
}
