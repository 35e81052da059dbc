/*
 * Lets the user choose a time window and a repeat cycle, then returns both to the calling screen.
 * The starting values come from the "repeat", "timeName" and "time" extras. They change when the
 * preset dialog is used or when IntelligentTime2Activity (request 500) or CycleActivity (request
 * 800) returns. confirmAction returns result code 600 with the displayed time label, the
 * "HH:MM~HH:MM" range in time, and the displayed repeat text.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarivel.view.SmallDialog;

import java.util.HashMap;

public class IntelligentTimeActivity extends BaseActivity{

	private TextView tvTime;
	private TextView tvRepeat;
	private String timeName,time,repeat;
	private Dialog dialog;
	/**
	 * Holds the current repeat value under "重复", which repeatAction reads. "时间" is written only in
	 * onCreate and is never updated afterwards.
	 */
	public HashMap<String,Object> datas = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligenttime);
		repeat = getIntent().getStringExtra("repeat");
		timeName = getIntent().getStringExtra("timeName");
		time = getIntent().getStringExtra("time");
		datas.put("重复",repeat);
		datas.put("时间",timeName);

		initview();


	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	private void initview() {
		tvTime = (TextView)findViewById(R.id.tv_time);
		tvRepeat = (TextView)findViewById(R.id.tv_repeat);
		tvTime.setText(timeName);
		tvRepeat.setText(repeat);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 800/600 is CycleActivity returning a cycle and 500/500 is the custom range screen
		// returning two times. Any other pair, including a cancelled screen, leaves every value
		// unchanged.
		if(requestCode==800&&resultCode==600){
			String cycles = data.getStringExtra("cycles");
			datas.put("重复",cycles);
			tvRepeat.setText(cycles);
		}else if(requestCode==500&&resultCode==500){
			String time1 = data.getStringExtra("time1");
			String time2 = data.getStringExtra("time2");
			// time keeps the compact form and timeName the display form. For example, time1
			// "08:00" and time2 "20:00" give "08:00~20:00" and "08:00 至 20:00".
			time = time1+"~"+time2;
			timeName=time1+" 至 "+time2;
			tvTime.setText(time1+" 至 "+time2);
		}

	}

	public void confirmAction(View v){
		Intent intent = new Intent();
		intent.putExtra("timeName",tvTime.getText().toString());
		// Taken from the field rather than the view, so if no range was picked it is still
		// whatever the "time" extra held, which may be null.
		intent.putExtra("time",time);
		intent.putExtra("repeat",tvRepeat.getText().toString());
		setResult(600,intent);
		finish();
	}

	//时间选择
	public void timeAction(View v){

		SmallDialog smallDialog = new SmallDialog();
		smallDialog.dialog(this, "请选择有效时间段", new String[]{"全天 (24小时)", "凌晨 (00:00 至 06:00)",
		"白天 (06:00 至 18:00)","夜间 (18:00 至 23:59)","自定义"});
		smallDialog.setOnDialogItemClickLitenter(new SmallDialog.ItemOnClick() {
			@Override
			public void ItemClick(int index) {
				// Indices follow the order of the option array. Indices 0 to 3 set a fixed range
				// at once. Index 4 opens the custom picker, and the values change only when its
				// result arrives in onActivityResult.
				switch (index) {
					case 0:
						tvTime.setText("全天 (24小时)");
						time = "00:00~23:59";
						timeName = "全天 (24小时)";
						break;
					case 1:
						tvTime.setText("凌晨 (00:00 至 06:00)");
						time = "00:00~06:00";
						timeName = "凌晨  (00:00 至 06:00)";
						break;
					case 2:
						tvTime.setText("白天 (06:00 至 18:00)");
						time = "06:00~18:00";
						timeName = "白天  (06:00 至 18:00)";
						break;
					case 3:
						tvTime.setText("夜间 (18:00 至 23:59)");
						time = "18:00~23:59";
						timeName = "夜间  (18:00 至 23:59)";
						break;
					case 4:
						Intent intent = new Intent(IntelligentTimeActivity.this, IntelligentTime2Activity.class);
						startActivityForResult(intent, 500);
						break;
				}
			}
		});

	}

	private void dialog(){

	}

	//重复周期设置
	public void repeatAction(View v){
		// Sends the latest repeat value so CycleActivity opens on the current selection.
		String cycles = (String) datas.get("重复");
		Intent intent = new Intent(this, CycleActivity.class);
		intent.putExtra("cycles",cycles);
		startActivityForResult(intent,800);
	}

	public void backAction(View v){
		finish();
	}
}
