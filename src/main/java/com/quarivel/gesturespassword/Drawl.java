/*
 * Draws the nine points of the pattern pad and records which ones the finger passes over, in
 * order. ContentView supplies the point centers and hit radius through setPoints during layout.
 * Touches collect indices in chosen, and lifting the finger turns them into a digit string that is
 * either checked against passWord or handed back as a new pattern. The clear runnable then resets
 * the pad 600 ms later.
 */
package com.quarivel.gesturespassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the nine points and the line the finger joins them with. A pattern is the joined points'
 * numbers 1..9 in order, one character each; on lifting the finger it is handed to the callback
 * (set mode) or compared with the stored one (check mode).
 */
public class Drawl extends View {

	public interface GestureCallBack {
		void checkedSuccess();

		void checkedFail();

		void getPassword(String password);
	}

	/**
	 * ARGB colors for points not chosen, points chosen, and points chosen after a failed check.
	 */
	private static final int COLOR_IDLE = 0xFF9E9E9E, COLOR_ON = 0xFF2F80D0, COLOR_WRONG = 0xFFE03030;

	private final String passWord;
	private final GestureCallBack callBack;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Integer> chosen = new ArrayList<>();
	private List<PointF> points = new ArrayList<>();
	private float radius;
	private float fingerX, fingerY;
	private boolean drawing, wrong;

	private final Runnable clear = new Runnable() {
		public void run() {
			chosen.clear();
			wrong = false;
			invalidate();
		}
	};

	public Drawl(Context context, String passWord, GestureCallBack callBack) {
		super(context);
		this.passWord = passWord;
		this.callBack = callBack;
	}

	void setPoints(List<PointF> points, float radius) {
		this.points = points;
		this.radius = radius;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Drops a clear still pending from the last pattern so it cannot wipe the one being
			// started.
			removeCallbacks(clear);
			clear.run();
			drawing = true;
			hit();
			break;
		case MotionEvent.ACTION_MOVE:
			hit();
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			finish();
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			clear.run();
			break;
		}
		invalidate();
		return true;
	}

	private void hit() {
		for (int i = 0; i < points.size(); i++) {
			PointF p = points.get(i);
			// A point joins when the finger comes within radius of its center, and each point can
			// join only once.
			if (!chosen.contains(i) && Math.hypot(p.x - fingerX, p.y - fingerY) <= radius) {
				chosen.add(i);
			}
		}
	}

	private void finish() {
		if (chosen.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i : chosen) {
			// Indices 0 to 8 become digits 1 to 9, so chosen [0, 4, 8] gives "159".
			sb.append(i + 1);
		}
		String drawn = sb.toString();
		// A null or empty passWord means set mode.
		if (passWord != null && passWord.length() > 0) {
			if (passWord.equals(drawn)) {
				callBack.checkedSuccess();
			} else {
				wrong = true;
				callBack.checkedFail();
			}
		} else {
			callBack.getPassword(drawn);
		}
		// Keeps the finished pattern on screen for 600 ms before clearing, in the wrong color
		// after a failed check.
		postDelayed(clear, 600);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int on = wrong ? COLOR_WRONG : COLOR_ON;
		paint.setStrokeWidth(radius / 8);
		for (int i = 0; i < points.size(); i++) {
			PointF p = points.get(i);
			boolean picked = chosen.contains(i);
			paint.setColor(picked ? on : COLOR_IDLE);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(p.x, p.y, radius, paint);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(p.x, p.y, radius / 3, paint);
		}
		paint.setColor(on);
		for (int i = 1; i < chosen.size(); i++) {
			PointF a = points.get(chosen.get(i - 1)), b = points.get(chosen.get(i));
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
		// While the finger is down, a line follows it from the last chosen point.
		if (drawing && !chosen.isEmpty()) {
			PointF last = points.get(chosen.get(chosen.size() - 1));
			canvas.drawLine(last.x, last.y, fingerX, fingerY, paint);
		}
	}
}
