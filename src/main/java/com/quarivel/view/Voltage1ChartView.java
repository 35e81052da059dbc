/*
 * Draws a line chart of string-valued data points over a grid. onSizeChanged fits a grid of 23
 * columns by number rows to the view size, and onDraw draws the grid lines and the red curve.
 * setInfo supplies the Y labels, the data and the row subdivision count and triggers a redraw; the
 * first and last Y labels define the value range mapped onto the axis. Voltage1XView and
 * Voltage1YView repeat the same margin and scale formulas, so views of equal width or height place
 * their ticks on these grid lines.
 */
package com.quarivel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Voltage1ChartView extends View
{
	public int number = 6; // 坐标段
	private String[] Data; // 数据
	private String[] YLabel; // Y坐标坐标标签
	private int XPoint = 57; // 坐标轴X点
	private int YPoint = 310; // 坐标轴Y点
	private int XScale = 60; // X刻度大小
	private int YScale = 30; // Y刻度大小

	private int XLength = 300; // X轴长度
	private int YLength = 330; // Y轴长度

	private int column = 4; // 分成4小段

	public Voltage1ChartView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public Voltage1ChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Voltage1ChartView(Context context)
	{
		super(context);
	}

	/* 设置Y坐标标签、数据以及每段细分数 */
	public void setInfo(String[] YLab, String[] Da, int col)
	{
		YLabel = YLab;
		Data = Da;
		column = col;
		invalidate(); // 通知主ui线程更新ui
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{ // 该方法在 setContentView之后自动调用
		super.onSizeChanged(w, h, oldw, oldh);
		// For w=800 and h=400 this gives YLength 365, YPoint 375, XLength 713, XScale 31 and
		// YScale 60; re-multiplying then snaps YLength to 360, an exact multiple of the scale.
		int TemH = h - 35;
		YLength = TemH;
		YPoint = TemH + 10;
		XLength = w - XPoint - 30;
		XScale = XLength / 23;
		YScale = YLength / number;

		XLength = XScale * 23;
		YLength = YScale * number;
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// 横向网格线
		Paint chian_line = new Paint();
		chian_line.setStyle(Paint.Style.STROKE);
		chian_line.setAntiAlias(true);
		chian_line.setStrokeWidth(1);
		chian_line.setColor(0xffcccccc);
		// Each of the number row bands gets column lines spaced YScale/column apart, the last at
		// the band's top edge; with YScale 60 and column 4 they sit 15, 30, 45 and 60 px above the
		// band's base, so the baseline itself is not drawn.
		for (int i = 0; i * YScale <= YLength; i++)
		{
			int temYpoint = YPoint - i * YScale;
			if (i * YScale < (YLength))
			{
				for (int j = 1; j < column + 1; j++)
				{ // 将y轴每段分成column段
					int tem = temYpoint - j * YScale / column;
					canvas.drawLine(XPoint, tem, XPoint + XLength, tem, chian_line);
				}
			}
		}
		Paint chian_line2 = new Paint();
		chian_line2.setStyle(Paint.Style.STROKE);
		chian_line2.setAntiAlias(true);
		chian_line2.setStrokeWidth(1.5f);
		chian_line2.setColor(0xffff0000);

		Paint chian_line1 = new Paint();
		chian_line1.setStyle(Paint.Style.STROKE);
		chian_line1.setAntiAlias(true);
		chian_line1.setStrokeWidth(2.5f);
		chian_line1.setColor(0xffff0000);

		// 实线
		for (int K = 0; K * XScale <= XLength; K++)
		{ // 画竖线及曲线
			if (K > 0)
			{
				canvas.drawLine(K * XScale + XPoint, YPoint, K * XScale + XPoint, YPoint - YLength, chian_line);
			}
			/**** 画曲线 *******/
			if (K > 0)
			{
				try
				{
					float temData1 = YCoord(Data[K - 1]);
					float temData2 = YCoord(Data[K]);
					if (temData1 != -999 && temData2 != -999)
					{
						Paint temPaint = chian_line2;
						String tem1 = Data[K - 1];
						String tem2 = Data[K];
						// Segments whose two values are both below 0.15 use the 2.5-px stroke
						// instead of 1.5 px, in the same red.
						if (Float.parseFloat(tem1) < 0.15 && Float.parseFloat(tem2) < 0.15)
						{
							temPaint = chian_line1;
						}
						canvas.drawLine(XPoint + (K - 1) * XScale, YCoord(Data[K - 1]), XPoint + K * XScale, YCoord(Data[K]), temPaint);
					}
				}
				catch (Exception e)
				{
				}
			}
		}

	}

	/**
	 * Maps a value to a y pixel as YPoint - (v - min) * YLength / (max - min); for example, 150
	 * with labels from 0 to 300, YLength 360 and YPoint 375 gives 195. An unparseable value
	 * returns -999, which onDraw treats as a gap; if the labels are missing or unparseable, the
	 * raw parsed value is returned.
	 */
	private float YCoord(String y)
	{
		float ty = -999;
		try
		{
			ty = Float.parseFloat(y);
		}
		catch (Exception e)
		{
			return ty;
		}
		float maxY = 0;
		float minY = 0;
		try
		{
			minY = Float.parseFloat(YLabel[0]);
			maxY = Float.parseFloat(YLabel[YLabel.length - 1]);
			ty = YPoint - (ty - minY) * YLength / (maxY - minY);
		}
		catch (Exception e)
		{
			return ty;
		}
		return ty;
	}

}
