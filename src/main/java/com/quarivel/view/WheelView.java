/*
 * Keeps currentItem plus scrollingOffset, the pixel shift of the rows from rest; doScroll adds
 * pixel deltas and turns each whole row height into an item change, so the offset stays under one
 * row. Drags reach doScroll directly from the GestureDetector; flings and the final settle run on
 * the Scroller, whose y positions computeScroll turns into deltas using lastScrollY. When movement
 * stops, justify animates the leftover offset to 0 or a full row, which doScroll then turns into
 * one more item change. Listeners hear only real changes, through changeItem.
 */
package com.quarivel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.quarivel.adapter.OnWheelChangedListener;
import com.quarivel.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scroll wheel: the middle row is the current item. Dragging or flinging moves it and
 * the wheel settles on the nearest row; listeners hear every change of the current item.
 */
public class WheelView extends View {
	/**
	 * Sets the measured height; onDraw draws one extra row above and below these five so rows
	 * sliding in are already painted.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** Text size in pixels; 0 keeps the default of 20 sp. */
	public int TEXT_SIZE = 0;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private int scrollingOffset;
	/**
	 * The last Scroller y already passed to doScroll; it is reset to 0 before every fling or
	 * settle because both start the Scroller at 0.
	 */
	private int lastScrollY;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a touch catches the wheel where it is.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is old minus new y, so negating it makes a downward drag positive,
				// matching doScroll.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The huge bounds leave only the velocity and friction to end the fling.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				postInvalidateOnAnimation();
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The offset is cleared, while currentItem is kept and not checked against the new count.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0)
			return;
		if (index < 0 || index >= count) {
			if (!cyclic)
				return;
			// Example with count 12 and index -1: -1 % 12 is -1, plus 12 is 11, and 11 % 12 stays
			// 11.
			index = ((index % count) + count) % count;
		}
		// Stops any fling so it cannot move the wheel off the item just set.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeItem(index);
		invalidate();
	}

	private void changeItem(int index) {
		if (index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float getTextSize() {
		if (TEXT_SIZE > 0)
			return TEXT_SIZE;
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
	}

	private int getItemHeight() {
		// At least 1, so doScroll never divides by zero.
		return Math.max(1, (int) (getTextSize() * 2));
	}

	/**
	 * Moves the rows by delta pixels (down is positive); each whole row passed changes the
	 * current item.
	 */
	private void doScroll(int delta) {
		int count = getCount();
		if (count == 0)
			return;
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Integer division truncates toward zero. Example with itemHeight 100, currentItem 5,
		// offset 30 and delta 250: offset 280, steps 2, pos 3, and offset left at 80.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// On a clamp, steps is set to the rows really passed, so only their pixels come off
			// the offset.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= steps * itemHeight;
		// At the first or last item the rows cannot be pulled past the edge.
		if (!cyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)))
			scrollingOffset = 0;
		changeItem(pos);
		invalidate();
	}

	/** Settles on the row nearest the middle. */
	private void justify() {
		if (scrollingOffset == 0)
			return;
		int itemHeight = getItemHeight();
		int target = 0;
		// Example with itemHeight 100 and offset -70: target -100, so the Scroller moves -30,
		// doScroll reaches -100, steps becomes -1, currentItem goes up by one and the offset
		// returns to 0.
		if (Math.abs(scrollingOffset) > itemHeight / 2)
			target = scrollingOffset < 0 ? -itemHeight : itemHeight;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target - scrollingOffset, 300);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset())
			return;
		int y = scroller.getCurrY();
		doScroll(y - lastScrollY);
		lastScrollY = y;
		if (scroller.isFinished())
			justify();
		else
			postInvalidateOnAnimation();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0)
			return true;
		int action = event.getActionMasked();
		// Keeps an enclosing scroll container from taking the wheel's vertical drags.
		if (action == MotionEvent.ACTION_DOWN && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		gestureDetector.onTouchEvent(event);
		// Settles here only if no fling began; a fling settles in computeScroll once it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished())
			justify();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(getTextSize());
		float width = paint.measureText("0000");
		if (label != null)
			width += paint.measureText(label);
		int w = (int) width + getPaddingLeft() + getPaddingRight();
		int h = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		paint.setTextSize(getTextSize());
		paint.setColor(0xFFCCCCCC);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		int count = getCount();
		if (count == 0)
			return;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Shifts the baseline so the text is centered vertically on its row's y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		paint.setTextAlign(Paint.Align.CENTER);
		int half = VISIBLE_ITEMS / 2 + 1;
		String currentText = null;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic)
				index = ((index % count) + count) % count;
			else if (index < 0 || index >= count)
				continue;
			String text = adapter.getItem(index);
			if (text == null)
				continue;
			if (i == 0)
				currentText = text;
			paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			canvas.drawText(text, centerX, centerY + i * itemHeight + scrollingOffset + baseline, paint);
		}
		if (label != null) {
			float textWidth = currentText == null ? 0 : paint.measureText(currentText);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(0xFF333333);
			paint.setTextSize(getTextSize() * 0.75f);
			// The label sits 4 px right of the current item's text, at three quarters of the text
			// size.
			canvas.drawText(label, centerX + textWidth / 2 + 4, centerY + baseline, paint);
		}
	}
}
