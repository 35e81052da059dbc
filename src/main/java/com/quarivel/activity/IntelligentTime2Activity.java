package com.quarivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quarivel.application.SysApplication;

import java.util.Locale;

/**
 * Custom time window for IntelligentTimeActivity: start and end of the day, returned with result code 500 as
 * time1 and time2 ("HH:mm").
 */
public class IntelligentTime2Activity extends BaseActivity {

	private TimePicker startPicker, endPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligenttime2);
		startPicker = (TimePicker) findViewById(R.id.time_start);
		endPicker = (TimePicker) findViewById(R.id.time_end);
		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);
		// setCurrentHour/Minute: setHour needs API 23, the app runs from 21
		startPicker.setCurrentHour(0);
		startPicker.setCurrentMinute(0);
		endPicker.setCurrentHour(23);
		endPicker.setCurrentMinute(59);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	private static String time(TimePicker picker) {
		return String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
	}

	public void confirmAction(View v) {
		String time1 = time(startPicker), time2 = time(endPicker);
		// "HH:mm" texts compare in time order
		if (time1.compareTo(time2) >= 0) {
			Toast.makeText(this, "结束时间须晚于开始时间！", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("time1", time1);
		intent.putExtra("time2", time2);
		setResult(500, intent);
		finish();
	}

	public void backAction(View v) {
		finish();
	}
}
