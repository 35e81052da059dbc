/*
 * Callback that reports a view's new and previous scroll offsets.
 */
package com.quarivel.common;

import android.view.View;

public interface ScrollViewListener {

    void onScrollChanged(View view, int x, int y, int oldx, int oldy);

}
