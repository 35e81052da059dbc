/*
 * Charts one line's electricity or voltage for a chosen day. load sends an hourly and a daily
 * request for the day held in date, of the kind the radio group selects. The replies arrive in
 * handlerMessage as code 1 (hourly) or 2 (daily). showHours stores the readings in hours and sets
 * seven Y labels, and showDays draws the month's days as bars. Changing the date or the radio
 * choice reloads both.
 */
package com.quarivel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarivel.application.SysApplication;
import com.quarivel.common.DatePick;
import com.quarivel.common.IntefaceManager;
import com.quarivel.model.MyChartData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;
import com.quarivel.view.Voltage1ChartView;
import com.quarivel.view.Voltage1XView;
import com.quarivel.view.Voltage1YView;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * One line's electricity or voltage (ElectricityActivity row: "channel", "name"; "0" is the whole box): the chosen
 * day hour by hour as a curve, and the days of its month as bars.
 */
public class PowerChartActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	private String channel;
	private final Calendar date = Calendar.getInstance();
	private boolean voltage;
	/** The chosen day's figures hour by hour, as drawn ("" for an hour without data). */
	String[] hours = new String[24];
	private TextView dateView, unitView;
	private Voltage1ChartView chartView;
	private Voltage1YView yView;
	private EleChartActivity.BarView daysView;
	private HandlerUtil.HandlerMessage handler;

	@Override
	public void handlerMessage(Message msg) {
		MyChartData data = (MyChartData) msg.getData().getSerializable("Data");
		// A reply without data gives an empty map, so the chart draws with no readings.
		HashMap<Integer, String> datas = data == null ? new HashMap<Integer, String>() : data.getDatas();
		if (msg.what == 1) {// 每小时
			showHours(datas);
		} else if (msg.what == 2) {// 每天
			showDays(datas);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.powerchart);
		handler = new HandlerUtil.HandlerMessage(this);
		channel = getIntent().getStringExtra("channel");
		((TextView) findViewById(R.id.powerchart_title)).setText(getIntent().getStringExtra("name"));
		dateView = (TextView) findViewById(R.id.powerchart_date);
		unitView = (TextView) findViewById(R.id.powerchart_unit);
		chartView = (Voltage1ChartView) findViewById(R.id.powerchart_chart);
		yView = (Voltage1YView) findViewById(R.id.powerchart_y);
		daysView = (EleChartActivity.BarView) findViewById(R.id.powerchart_days);
		String[] xLabels = new String[24];
		for (int i = 0; i < 24; i++) {
			// Only every third hour is labelled: "0", "3" up to "21".
			xLabels[i] = i % 3 == 0 ? "" + i : "";
		}
		((Voltage1XView) findViewById(R.id.powerchart_x)).setInfo(xLabels);
		((RadioGroup) findViewById(R.id.powerchart_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				voltage = checkedId == R.id.powerchart_voltage;
				load();
			}
		});
		load();
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	private void load() {
		// Calendar months start at 0, so MONTH 2 is sent as "3".
		String year = "" + date.get(Calendar.YEAR), month = "" + (date.get(Calendar.MONTH) + 1);
		String[] day = { channel, year, month, "" + date.get(Calendar.DAY_OF_MONTH) }, days = { channel, year, month };
		// %tF prints the date as year-month-day with a four-digit year.
		dateView.setText(String.format(Locale.US, "%tF", date));
		if (voltage) {
			IntefaceManager.sendVoltageHour(day, handler);
			IntefaceManager.sendVoltageDay(days, handler);
		} else {
			IntefaceManager.sendPowerHour(day, handler);
			IntefaceManager.sendPowerDay(days, handler);
		}
	}

	/** 1, 2 or 5 times a power of ten, at least v. */
	private static double nice(double v) {
		// For v = 37, p = 10 and 37 is above 20 but at most 50, giving 50; for v = 0.3 it gives
		// 0.5. The callers only pass v above zero.
		double p = Math.pow(10, Math.floor(Math.log10(v)));
		return v <= p ? p : v <= 2 * p ? 2 * p : v <= 5 * p ? 5 * p : 10 * p;
	}

	private void showHours(HashMap<Integer, String> datas) {
		// min starts at the largest double and max at 0, so only numeric hours move them.
		double min = Double.MAX_VALUE, max = 0;
		for (int i = 0; i < 24; i++) {
			hours[i] = datas.get(i) == null ? "" : datas.get(i);
			if (Tooles.isNumber(hours[i])) {
				min = Math.min(min, Double.parseDouble(hours[i]));
				max = Math.max(max, Double.parseDouble(hours[i]));
			}
		}
		// seven labels: electricity from 0, voltage in a band round its readings
		double low = voltage && max > 0 ? Math.floor(min / 10) * 10 - 10 : 0;
		// Voltage readings 218 to 232 give low = 210 - 10 = 200 and step nice(42 / 6 = 7) = 10, so
		// labels 200 to 260. Electricity with max 3.5 gives step nice(0.583) = 1, so labels 0 to
		// 6. With no readings the step is 1, or 5 for voltage.
		double step = max > low ? nice((max + (voltage ? 10 : 0) - low) / 6) : voltage ? 5 : 1;
		String[] yLabels = new String[7];
		for (int i = 0; i < 7; i++) {
			// Rounding to six places and stripping zeros turns 0.30000000000000004 into "0.3" and
			// 200.0 into "200".
			yLabels[i] = new BigDecimal(low + i * step).setScale(6, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
		}
		chartView.setInfo(yLabels, hours, 4);
		yView.setInfo(yLabels);
		// the axis view writes "V" after its labels: electricity shows its range as text instead
		yView.setVisibility(voltage ? View.VISIBLE : View.INVISIBLE);
		unitView.setText(voltage ? "电压（V）" : "电量（度）：" + yLabels[0] + " ~ " + yLabels[6]);
	}

	private void showDays(HashMap<Integer, String> datas) {
		// The day count follows the chosen month, from 28 to 31.
		int count = date.getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] names = new String[count], figures = new String[count];
		for (int i = 0; i < count; i++) {
			// Day 1 and every fifth day are labelled: 1, 5, 10, and so on; day i + 1 reads its
			// figure at key i.
			names[i] = i == 0 || (i + 1) % 5 == 0 ? "" + (i + 1) : "";
			figures[i] = datas.get(i) == null ? "" : datas.get(i);
		}
		daysView.setInfo(names, figures);
	}

	public void dateAction(View view) {
		View pickerView = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		final DatePick datePick = new DatePick(pickerView);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		datePick.screenheight = dm.widthPixels;
		datePick.initDateTimePicker(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		new AlertDialog.Builder(this).setTitle("选择日期").setView(pickerView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picked text is split at "-" into year, month and day, and the month
						// is set back to 0-based.
						String[] ymd = datePick.getTime().split("-");
						date.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
						load();
					}
				}).setNegativeButton("取消", null).show();
	}

	public void backAction(View view) {
		finish();
	}
}
