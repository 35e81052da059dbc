package com.quarivel.gesturespassword;

import android.content.Context;
import android.graphics.PointF;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern pad: lays out the nine points over a square the width of the screen and holds the
 * Drawl that draws and checks the pattern. An empty passWord sets a pattern (getPassword); a stored
 * one is checked (checkedSuccess/checkedFail).
 */
public class ContentView extends ViewGroup {

	private final Drawl drawl;

	public ContentView(Context context, String passWord, Drawl.GestureCallBack callBack) {
		super(context);
		drawl = new Drawl(context, passWord, callBack);
		addView(drawl);
	}

	public void setParentView(ViewGroup parent) {
		int side = ScreenUtils.getScreenDispaly(getContext())[0];
		parent.addView(this, new LayoutParams(side, side));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		drawl.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		List<PointF> points = new ArrayList<>();
		for (int i = 0; i < 9; i++) {
			points.add(new PointF((i % 3 + 0.5f) * w / 3, (i / 3 + 0.5f) * h / 3));
		}
		drawl.setPoints(points, Math.min(w, h) / 10f);
		drawl.layout(0, 0, w, h);
	}
}
