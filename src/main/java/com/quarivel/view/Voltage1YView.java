/*
 * Draws the Y-axis strip: a white background in the left margin, a vertical axis line, tick marks,
 * and the labels from setInfo with "V" appended. onSizeChanged computes YPoint, YScale and YLength
 * exactly as Voltage1ChartView does, so at equal heights label K sits on the chart's K-th row
 * boundary.
 */
package com.quarivel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/*
 * 坐标刻度进行左端显示
 */

public class Voltage1YView extends View
{
	public int number = 6; // 坐标段
	private String[] YLabel; // Y坐标坐标标签
	private int XPoint = 57; // 坐标轴X点
	private int YPoint = 310; // 坐标轴Y点
	private int YScale = 30; // Y刻度大小

	private int YLength = 330; // Y轴长度

	public Voltage1YView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public Voltage1YView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Voltage1YView(Context context)
	{
		super(context);
	}

	/* 设置y坐标标签 */
	public void setInfo(String[] YLab)
	{
		YLabel = YLab;
		invalidate();// 通知主ui线程更新ui

	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{// 该方法在 setContentView之后自动调用
		super.onSizeChanged(w, h, oldw, oldh);
		int TemH = h - 35;
		YLength = TemH;
		YPoint = TemH + 10;
		YScale = YLength / number;
		YLength = YScale * number;
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Paint temPaint = new Paint();
		temPaint.setStyle(Paint.Style.STROKE);
		temPaint.setAntiAlias(true);
		temPaint.setColor(Color.BLACK);
		temPaint.setTextSize(18);

		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setColor(Color.WHITE);
		paint2.setStyle(Paint.Style.FILL);
		// Fills the 56-px margin left of the axis, down to 10 px below the axis base.
		canvas.drawRect(0, 0, XPoint - 1, YPoint + 10, paint2);

		// K runs from 0 to number, so number 6 needs 7 labels, the first at the axis base; labels
		// missing from the array are skipped by the catch.
		for (int K = 0; K * YScale <= YLength; K++)
		{ // 打印y轴刻度值
			if (K > 0)
			{
				canvas.drawLine(XPoint, YPoint - K * YScale, XPoint + 12, YPoint - K * YScale, temPaint);
			}
			try
			{
				// Text starts 3 px from the left edge, with its baseline 6 px below the tick.
				canvas.drawText(YLabel[K]+"V", 3, YPoint - K * YScale + 6, temPaint);
			}
			catch (Exception e)
			{
			}
		}
		canvas.drawLine(XPoint, YPoint - YLength, XPoint, YPoint, temPaint);
	}
}
