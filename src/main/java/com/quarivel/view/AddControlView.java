package com.quarivel.view;

import android.widget.PopupWindow;

/**
 * The main screen's add-control pop-up. MainActivity closes it before it opens a control screen
 * (type 2) or on its smart-home entry (type 1); both close it.
 */
public class AddControlView extends PopupWindow {

	public void dismiss(int type) {
		dismiss();
	}
}
