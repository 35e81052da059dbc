/*
 * Draws each line's electricity as a bar for the period checked in a radio group. onCreate reads
 * the ElectricityData and the line list from the intent. show collects one name and one figure per
 * line, leaving out the total row, and hands both arrays to BarView. BarView scales every bar
 * against the largest figure. Changing the radio choice runs show again.
 */
package com.quarivel.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarivel.application.SysApplication;
import com.quarivel.model.ChannelData;
import com.quarivel.model.ElectricityData;
import com.quarivel.model.ElectricityRecData;
import com.quarivel.model.SerializableList;
import com.quarivel.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

/**
 * Electricity of all lines (ElectricityActivity.chartAction: "Electricity", "Datas") as bars, for last month, this
 * month or this year; the total row "0" is shown as the sum above them.
 */
public class EleChartActivity extends BaseActivity {

	/**
	 * Null when the intent carries no "Electricity" extra; figure then yields "0" for every line.
	 */
	private ElectricityData electricityData;
	private List<ChannelData> lines = new ArrayList<ChannelData>();
	private TextView totalView;
	private BarView chartView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elechart);
		electricityData = (ElectricityData) getIntent().getSerializableExtra("Electricity");
		SerializableList list = (SerializableList) getIntent().getSerializableExtra("Datas");
		if (list != null && list.getDatas() != null) lines = list.getDatas();
		totalView = (TextView) findViewById(R.id.elechart_total);
		chartView = (BarView) findViewById(R.id.elechart_chart);
		RadioGroup period = (RadioGroup) findViewById(R.id.elechart_period);
		period.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				show(checkedId);
			}
		});
		// With no button checked the id is -1, which figure treats as this month.
		show(period.getCheckedRadioButtonId());
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	/**
	 * Looks the channel up in the records map and picks the field by radio id: the last-month
	 * button gives last_electricity, the year button gives curyear_electricity, and any other id
	 * gives the current month. A missing record or an empty value becomes "0", so every line gets
	 * a figure.
	 */
	private String figure(String channel, int period) {
		ElectricityRecData rec = electricityData == null ? null : electricityData.getDatas().get(channel);
		String value = rec == null ? null
				: period == R.id.elechart_last ? rec.getLast_electricity() : period == R.id.elechart_year ? rec.getCuryear_electricity()
						: rec.getCurmonth_electricity();
		return value == null || value.length() == 0 ? "0" : value;
	}

	private void show(int period) {
		List<String> names = new ArrayList<String>(), figures = new ArrayList<String>();
		for (ChannelData line : lines) {
			// Lines without an id are skipped, as is the total row.
			if (line.getInfoId() != null && !line.getInfoId().equals("0")) {
				names.add(line.getName());
				figures.add(figure(line.getInfoId(), period));
			}
		}
		totalView.setText("合计：" + figure("0", period) + " 度");
		chartView.setInfo(names.toArray(new String[0]), figures.toArray(new String[0]));
	}

	public void backAction(View view) {
		finish();
	}

	/** Bars with their figures over them and their names under them (also PowerChartActivity's days). */
	public static class BarView extends View {
		/**
		 * Parallel arrays: names[i] labels the bar for figures[i].
		 */
		String[] names = new String[0], figures = new String[0];
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public BarView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/** Figures that are not numbers (a day without data: "") draw no bar. */
		public void setInfo(String[] names, String[] figures) {
			this.names = names;
			this.figures = figures;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// text is 11 scaled pixels converted to pixels; max stays 0 if no figure is a number.
			float max = 0, text = 11 * getResources().getDisplayMetrics().scaledDensity;
			for (String f : figures) {
				if (Tooles.isNumber(f)) max = Math.max(max, Float.parseFloat(f));
			}
			// Returning here keeps getWidth() / 0 from being computed below.
			if (figures.length == 0) return;
			paint.setTextSize(text);
			paint.setTextAlign(Paint.Align.CENTER);
			// Each figure gets an equal-width slot; 1.5 text heights are left free above for
			// figures and below for names.
			float slot = (float) getWidth() / figures.length, bottom = getHeight() - text * 1.5f, top = text * 1.5f;
			for (int i = 0; i < figures.length; i++) {
				if (!Tooles.isNumber(figures[i])) continue;
				// Heights scale to the largest figure: with 300 pixels between top and bottom, a
				// max of 40 and a figure of 10, the bar is 75 pixels tall. When max is 0, every
				// bar is flat. Bars are two thirds of the slot wide and centred on x.
				float x = slot * i + slot / 2, h = max > 0 ? (bottom - top) * Float.parseFloat(figures[i]) / max : 0;
				paint.setColor(0xff1976d2);
				canvas.drawRect(x - slot / 3, bottom - h, x + slot / 3, bottom, paint);
				paint.setColor(0xff212121);
				// The figure is written just above its bar, and the name along the bottom edge.
				canvas.drawText(figures[i], x, bottom - h - text / 3, paint);
				canvas.drawText(names[i] == null ? "" : names[i], x, getHeight() - text / 3, paint);
			}
		}
	}
}
