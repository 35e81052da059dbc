/*
 * Lays the menu child and the content child side by side, the menu menuWidth wide and the content
 * the full width of this view, and uses the view's own horizontal scroll to decide what shows: a
 * scrollX of menuWidth hides the menu and 0 uncovers it. slide flips the open flag at once, starts
 * a Scroller animation that computeScroll steps frame by frame, and tells the callback. onMeasure
 * sets menuWidth, so it must run before slide or onLayout use it; the touch methods use the open
 * flag and the scroll to catch taps on the uncovered content.
 */
package com.quarivel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.quarivel.interfaces.Callback;

/**
 * Left slide-out menu. Holds two children: the menu (its own width, or four fifths of this view
 * when it has none) and the content (full width). Opening slides the content right to uncover
 * the menu; a tap on the uncovered content closes it. The callback hears "open" and "close".
 */
public class SlideMenu extends ViewGroup {
	private final Scroller scroller;
	/**
	 * Set by onMeasure; it is both the scrollX that closes the menu and the x at which the content
	 * child starts.
	 */
	private int menuWidth;
	/**
	 * Flipped when a slide starts, not when it ends, so a toggle during an animation reverses it.
	 */
	private boolean open;
	private Callback callback;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void setCallMessage(Callback callback) {
		this.callback = callback;
	}

	public void toggleMenu() {
		slide(!open);
	}

	public void closeMenu() {
		slide(false);
	}

	private void slide(boolean toOpen) {
		if (open == toOpen)
			return;
		open = toOpen;
		int target = toOpen ? 0 : menuWidth;
		// Starting from the current scrollX lets a reversed slide carry on from where the content
		// stands; the slide lasts 300 ms.
		scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
		postInvalidateOnAnimation();
		if (callback != null)
			callback.getOpenClose(toOpen ? "open" : "close");
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		View menu = getChildAt(0);
		View content = getChildAt(1);
		int lpWidth = menu.getLayoutParams().width;
		// A width of MATCH_PARENT or WRAP_CONTENT is not positive, so it falls back to four
		// fifths: a 1080 px wide view gives an 864 px menu.
		menuWidth = lpWidth > 0 ? lpWidth : width * 4 / 5;
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		getChildAt(0).layout(0, 0, menuWidth, height);
		getChildAt(1).layout(menuWidth, 0, menuWidth + (r - l), height);
		// Snaps to the resting scroll only when no slide is running, so a relayout mid-slide does
		// not cut the animation short.
		if (scroller.isFinished())
			scrollTo(open ? 0 : menuWidth, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// ev.getX() is in view coordinates; adding scrollX gives the x among the children, so only
		// touches on the content while open are taken and the menu's own children still get
		// theirs.
		return open && ev.getX() + getScrollX() >= menuWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!open)
			return false;
		if (event.getActionMasked() == MotionEvent.ACTION_UP)
			closeMenu();
		return true;
	}
}
