/*
 * A long press snapshots the cell, hides it in the AddressAdapter and draws the snapshot under the
 * finger. Each move over another cell swaps the two in the adapter, and lifting the finger shows
 * the cell again. Touch coordinates are captured in dispatchTouchEvent before the long-press and
 * move handling read them.
 */
package com.quarivel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quarivel.adapter.AddressAdapter;

/**
 * Grid whose cells are reordered by a long press and drag: the pressed cell follows the finger
 * and the AddressAdapter list is reordered as it passes other cells. Expanded, the grid takes
 * the height of all its rows (for use inside a ScrollView).
 */
public class DragGridView extends GridView {
	private boolean expanded;
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragImage;
	private int touchX, touchY, offsetX, offsetY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void startDrag(View cell, int position) {
		// createBitmap throws on a zero size, so each side is at least 1 px.
		dragImage = Bitmap.createBitmap(Math.max(1, cell.getWidth()), Math.max(1, cell.getHeight()), Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(dragImage));
		// The offset keeps the snapshot at the same spot under the finger that the cell had.
		offsetX = touchX - cell.getLeft();
		offsetY = touchY - cell.getTop();
		dragPosition = position;
		((AddressAdapter) getAdapter()).hideView(position);
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = (int) ev.getX();
		touchY = (int) ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION)
			return super.onTouchEvent(ev);
		AddressAdapter adapter = (AddressAdapter) getAdapter();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition(touchX, touchY);
			// Passing over a gap (INVALID_POSITION) or over the same cell does nothing; after a
			// swap, the dragged item's index is the new cell's.
			if (position != INVALID_POSITION && position != dragPosition) {
				adapter.swapView(dragPosition, position);
				dragPosition = position;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up or cancel restores the hidden cell, and clearing the image stops the overlay.
			adapter.showHideView();
			dragPosition = INVALID_POSITION;
			dragImage = null;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragImage != null)
			canvas.drawBitmap(dragImage, touchX - offsetX, touchY - offsetY, null);
	}
}
