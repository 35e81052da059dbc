/*
 * Draws the X-axis strip under the chart: a horizontal axis line, 23 tick marks and up to 24 text
 * labels set through setInfo. onSizeChanged uses the same 57-px left offset, 30-px right margin
 * and 23 divisions as Voltage1ChartView, so at equal widths the ticks fall on the chart's vertical
 * grid lines.
 */
package com.quarivel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Voltage1XView extends View
{

	private String[] XLabel; // x坐标

	private int XPoint = 57; // 坐标轴X点
	private int YPoint = 0; // 坐标轴Y点
	private int XScale = 60; // X刻度大小

	private int XLength = 300; // X轴长度

	public Voltage1XView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public Voltage1XView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Voltage1XView(Context context)
	{
		super(context);
	}

	/* 设置x坐标标签 */
	public void setInfo(String[] Xlabels)
	{
		XLabel = Xlabels;
		invalidate(); // 通知主ui线程更新ui
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{ // 该方法在 setContentView之后自动调用
		super.onSizeChanged(w, h, oldw, oldh);
		YPoint = 8;
		XLength = w - XPoint - 30;
		XScale = XLength / 23;
		XLength = XScale * 23;
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint temPaint = new Paint();
		temPaint.setStyle(Paint.Style.STROKE);
		temPaint.setAntiAlias(true);
		temPaint.setColor(Color.BLACK);
		temPaint.setTextSize(17);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// A white band from 13 px left of the axis start to its end, between y 9 and y 30, lies
		// behind the labels.
		canvas.drawRect(XPoint - 13f, 9, XPoint + XLength, 30, paint);

		for (int K = 0; K * XScale <= XLength; K++)
		{ // 打印x轴刻度值
			if (K > 0)
			{
				// Ticks run from y 8 up to y 0, above the axis line drawn at the end.
				canvas.drawLine(K * XScale + XPoint, YPoint, K * XScale + XPoint, YPoint - 8, temPaint);
			}

			try
			{
				// Labels are moved left of their tick by 17 px, or 22 px for texts longer than
				// four characters, with their baseline at y 33; a missing label or a null array is
				// skipped by the catch.
				int temXLength = 17;
				if (XLabel[K].length() > 4)
				{
					temXLength = 22;
				}
				canvas.drawText(XLabel[K], XPoint + K * XScale - temXLength, YPoint + 25, temPaint); // 黑色字体
			}
			catch (Exception e)
			{
			}
		}
		canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, temPaint);

	}
}
