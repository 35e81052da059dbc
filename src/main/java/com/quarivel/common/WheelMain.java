/*
 * Extends the DatePick date wheels with optional hour and minute wheels: when built with hasTime
 * true, the five-argument initDateTimePicker sets up both extra wheels after the date ones, and
 * getTime appends their values to the date string.
 */
package com.quarivel.common;

import android.view.View;

import com.quarivel.activity.R;
import com.quarivel.adapter.NumericWheelAdapter;
import com.quarivel.view.WheelView;

import java.util.Locale;

/**
 * 日期时间选择器：DatePick的年月日加上时、分
 */
public class WheelMain extends DatePick {

	private boolean hasTime;
	private WheelView wv_hours;
	private WheelView wv_mins;

	public WheelMain(View view, boolean hasTime) {
		super(view);
		this.hasTime = hasTime;
	}

	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		initDateTimePicker(year, month, day);
		if (!hasTime) {
			return;
		}
		// The division happens before the multiply, so a screenheight of 1920 gives 19 * 4 = 76.
		int textSize = (screenheight / 100) * 4;
		wv_hours = (WheelView) getView().findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(h);
		wv_hours.TEXT_SIZE = textSize;
		wv_hours.setVisibility(View.VISIBLE);

		wv_mins = (WheelView) getView().findViewById(R.id.min);
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(m);
		wv_mins.TEXT_SIZE = textSize;
		wv_mins.setVisibility(View.VISIBLE);
	}

	/**
	 * 返回 yyyy-MM-dd HH:mm（无时间时为 yyyy-MM-dd）
	 */
	public String getTime() {
		// Falls back to the date alone when time is off or the five-argument init was never
		// called.
		if (!hasTime || wv_hours == null) {
			return super.getTime();
		}
		return super.getTime() + String.format(Locale.US, " %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}
}
