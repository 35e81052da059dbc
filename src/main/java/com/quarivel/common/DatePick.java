/*
 * Drives a wheel date picker inside a given view that has year, month, day, hour and minute
 * wheels. initDateTimePicker must run before getTime: it fills the wheels, hides hour, minute and
 * the wheels the mode leaves out, and attaches listeners that rebuild the day wheel when year or
 * month changes. The day wheel then always has 28 to 31 entries, using the Gregorian leap-year
 * rule. getTime converts the wheel positions back into a zero-padded date string. The year range
 * is static, so it is shared by every picker.
 */
package com.quarivel.common;

import android.view.View;

import com.quarivel.activity.R;
import com.quarivel.adapter.NumericWheelAdapter;
import com.quarivel.adapter.OnWheelChangedListener;
import com.quarivel.view.WheelView;

import java.util.Arrays;
import java.util.List;

/**
 * 日期选择器类
 *
 */
public class DatePick {
	
	/**
	 * Wheel indexes are offsets from START_YEAR, so changing it between init and getTime shifts
	 * the year that is returned.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	private int datePickerMode = 1;// 日期地选择模式 1为年月日 2为年月 3为年
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;

	private View view;
	/**
	 * Must be set by the caller before initDateTimePicker; left at 0, the wheel text size becomes
	 * 0.
	 */
	public int screenheight;

	public DatePick(View view) {
		this.view = view;
		setView(view);
	}

	public DatePick(View view, int mode) {
		this.view = view;
		datePickerMode = mode;
		setView(view);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int start_year) {
		START_YEAR = start_year;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int end_year) {
		END_YEAR = end_year;
	}

	/**
	 * month is zero-based (0 is January) and day is one-based. Example: (2024, 1, 29) gives year
	 * index 34, February, a leap year so 29 days, and day index 28.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		String[] data_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] data_little = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(data_big);
		final List<String> list_little = Arrays.asList(data_little);
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置“年”的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);

		int int_month = month + 1;

		// Month length comes from string membership in the long and short month lists; anything
		// else is February.
		if (list_big.contains(String.valueOf(int_month))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(int_month))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// Example: 2000 is a leap year (divisible by 400), but 1900 is not (divisible by 100).
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		WheelView wv_hour = (WheelView) view.findViewById(R.id.hour);
		WheelView wv_min = (WheelView) view.findViewById(R.id.min);
		wv_hour.setVisibility(View.GONE);
		wv_min.setVisibility(View.GONE);
		// Mode 2 hides the day wheel and mode 3 also hides the month wheel. Any other value leaves
		// the three wheels as the layout set them.
		if (datePickerMode == 1) {
			wv_year.setVisibility(View.VISIBLE);
			wv_month.setVisibility(View.VISIBLE);
			wv_day.setVisibility(View.VISIBLE);
		} else if (datePickerMode == 2) {
			wv_day.setVisibility(View.GONE);
		} else if (datePickerMode == 3) {
			wv_month.setVisibility(View.GONE);
			wv_day.setVisibility(View.GONE);
		}

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the wheel index back into a year to test for a leap year.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					// A selected day beyond the new length resets to the first day rather than the
					// last valid one.
					if(wv_day.getCurrentItem() > 30){
						wv_day.setCurrentItem(0);
					}
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					if(wv_day.getCurrentItem() > 29){
						wv_day.setCurrentItem(0);
					}
				} else {
					// Example: moving from 2024 to 2023 with 29 February selected (index 28 > 27)
					// resets the day to the 1st.
					if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0){
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					    if(wv_day.getCurrentItem() > 28){
					        wv_day.setCurrentItem(0);
					    }
					}
					else {
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					    if(wv_day.getCurrentItem() > 27){
					        wv_day.setCurrentItem(0);
					    }
					}
				}
			}
		};

		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The index is zero-based, so adding 1 gives the calendar month that the lists
				// hold.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					if(wv_day.getCurrentItem() > 30){
						wv_day.setCurrentItem(0);
					}
				} else if (list_little.contains(String.valueOf(month_num))) {
					// Example: going from March 31 (index 30) to April resets the day to the 1st,
					// since 30 > 29.
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					if(wv_day.getCurrentItem() > 29){
						wv_day.setCurrentItem(0);
					}
				} else {
					// February length depends on the year wheel's current position.
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
						|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0){
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                        if(wv_day.getCurrentItem() > 28){
                            wv_day.setCurrentItem(0);
                        }
					}
					else {
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                        if(wv_day.getCurrentItem() > 27){
                            wv_day.setCurrentItem(0);
                        }
					}
				}
			}
		};
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		// 根据屏幕高度来指定选择器字体的大小
		int textSize;
		// Integer division drops the remainder first. Example: screenheight 1920 gives 19*4 = 76
		// in mode 1 and 95 in other modes.
		if (datePickerMode == 1)// 年月日三个界面的字体设置一样大
			textSize = (screenheight / 100) * 4;
		else
			// 年月字体变大
			textSize = (screenheight / 100) * 5;
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		
		wv_year.TEXT_SIZE = textSize;

	}

	/**
	 * 按当前选择模式返回所选日期，格式为 yyyy-MM-dd、yyyy-MM 或 yyyy
	 */
	public String getTime() {
		StringBuffer sb = new StringBuffer();
		// All three wheels are read in every mode; the mode only decides which parts are joined.
		// Example: year index 34, month index 1 and day index 28 give "2024-02-29".
		String year = (wv_year.getCurrentItem() + START_YEAR) + "";
		int mmm = wv_month.getCurrentItem() + 1;
		String month = mmm + "";
		if (mmm < 10)
			month = "0" + mmm;
		int ddd = wv_day.getCurrentItem() + 1;
		String day = ddd + "";
		if (ddd < 10)
			day = "0" + ddd;
		if (datePickerMode == 2) {
			sb.append(year).append("-").append(month);
		} else if (datePickerMode == 3) {
			sb.append(year);
		} else {
			sb.append(year).append("-").append(month).append("-").append(day);
		}
		return sb.toString();
	}
	
}
