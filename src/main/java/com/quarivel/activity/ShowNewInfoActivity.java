/*
 * Shows one received alarm record, passed as the AlarmRecData extra, in a non-cancelable dialog
 * over an invisible, screen-on window. The record's type and info text pick one of three layouts,
 * tracked in mode: normal alarm (1), self-test reminder (2) or leakage self-test result (3).
 * showDatas then fills the chosen layout's views. onNewIntent reuses the same dialog, swapping the
 * layout only when the mode changes. The dialog's button closes both the dialog and the activity.
 */
package com.quarivel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivel.common.StaticDatas;
import com.quarivel.model.AlarmRecData;
import com.quarivel.toole.Tooles;

/**
 * 接收APP的新消息（正常显示告警）
 * **/
public class ShowNewInfoActivity extends Activity {

	private AlarmRecData data;
	private AlertDialog alertDialog;
	private String devicesCode = "0";
	private TextView dateView, timeView, nodeView, infoView, typeView;
	private ImageView iconView;
	private int mode = 1;//1=告警模式，2=自检提醒，3=漏电自检结果

	private LinearLayout bgView2;
	private TextView titleView1, messageView1, titleView2, messageView2;
	private ImageView iconView2;
	
	/**
	 * Message 1 schedules message 3 after 5 s; message 3 sets StaticDatas.isShowNewAlarm.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:

				handler.sendEmptyMessageDelayed(3, 5000);

				break;
			case 3:

				StaticDatas.isShowNewAlarm = true;

				break;
			}

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置弹框一直键亮
		Window window = getWindow();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Assigning replaces any existing flags with just keep-screen-on; alpha 0 hides the
		// activity's own window so only the dialog is seen.
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.alpha = 0.0f;// 设置透明
		window.setAttributes(params);

		data = (AlarmRecData) getIntent().getSerializableExtra("AlarmRecData");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With cancel disabled, back and outside taps do not close the dialog; only the button's
		// onClick does.
		builder.setCancelable(false);
		alertDialog = builder.create();
		alertDialog.show();
		
		String type = data.getType();
		String info = data.getInfo();

		// Order matters: the reminder type is checked first, and leakage-protection info counts as
		// a result only without the leakage-alarm phrase, so info 漏电保护报警 falls through to the
		// normal alarm layout.
		if (type != null && type.contains("自动自检提醒")) {
			initAlarmView2();
		} else if (info != null && info.contains("漏电保护")
				&& !info.contains("漏电保护报警")) {
			initAlarmView3();
		} else {
			initAlarmView1();
		}
		
		showDatas();

		// Sound and vibration are best effort, and any failure is ignored. The pattern waits 1 s
		// and vibrates 1 s; -1 means no repeat. The player is released once played, or on failure.
		MediaPlayer mediaPlayer = null;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mediaPlayer.setDataSource(this, RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setLooping(false);
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(new long[] { 1000, 1000 }, -1);
		} catch (Exception e) {
			if (mediaPlayer != null)
				mediaPlayer.release();
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		this.data = (AlarmRecData) intent.getSerializableExtra("AlarmRecData");
		
		String type = data.getType();
		String info = data.getInfo();

		if (type != null && type.contains("自动自检提醒")) {
			// setContentView replaces the dialog's views, so it is redone only when the layout
			// changes; otherwise the view fields from the last init stay valid.
			if(mode != 2 )
				initAlarmView2();
		} else if (info != null && info.contains("漏电保护")
				&& !info.contains("漏电保护报警")) {
			if(mode != 3 )
				initAlarmView3();
			
		} else {
			if(mode != 1)
				initAlarmView1();
		}
		
		showDatas();
	}
	
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog is cancelled before finish so its window closes along with the activity.
			if (alertDialog != null)
				alertDialog.cancel();
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each initAlarmView sets mode, loads its layout into the dialog window and rebinds that
	 * layout's views; fields of the other layouts keep old references and go unused while mode
	 * differs.
	 */
	private void initAlarmView1() {
		mode = 1;
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.new_information);

		dateView = (TextView) window.findViewById(R.id.newalarm_date);
		timeView = (TextView) window.findViewById(R.id.newalarm_time);
		nodeView = (TextView) window.findViewById(R.id.newalarm_node);
		infoView = (TextView) window.findViewById(R.id.newalarm_info);
		typeView = (TextView) window.findViewById(R.id.newalarm_type);
		iconView = (ImageView) window.findViewById(R.id.newalarm_icon);

		Button btn = (Button) window.findViewById(R.id.cancel_button);
		btn.setOnClickListener(onClick);
	}
	
	private void initAlarmView2() {
		mode = 2;
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.new_leak);

		titleView1 = (TextView) window.findViewById(R.id.newleak_title);
		messageView1 = (TextView) window.findViewById(R.id.newleak_info);

		Button btn = (Button) window.findViewById(R.id.cancel_button);
		btn.setOnClickListener(onClick);
	}
	
	private void initAlarmView3() {
		mode = 3;
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.new_results);
		bgView2 = (LinearLayout) window.findViewById(R.id.results_bg);
		titleView2 = (TextView) window.findViewById(R.id.results_title);
		messageView2 = (TextView) window.findViewById(R.id.results_info);
		iconView2 = (ImageView) window.findViewById(R.id.results_icon);

		Button btn = (Button) window.findViewById(R.id.cancel_button);
		btn.setOnClickListener(onClick);
	}
	
	private void showDatas() {
		if (data != null) {

			if (mode == 1) {
				// Datetime is split on spaces: the first piece goes to dateView with dashes turned
				// into dots. Every later piece is written to timeView, so only the last one
				// remains.
				String[] dts = data.getDatetime().split(" ");

				for (int i = 0; i < dts.length; i++) {
					if (i == 0) {
						String ss = dts[i].replace("-", ".");
						dateView.setText(ss);

					} else {
						timeView.setText(dts[i]);
					}
				}

				nodeView.setText(data.getNode());
				infoView.setText(data.getInfo());

				iconView.setImageResource(getIcon(data.getInfo()));

				String tig = Tooles.getAlarmTig(data.getInfo());
				typeView.setText(tig);

			} else if (mode == 2) {
				String type = data.getType();
				String info = data.getInfo();

				titleView1.setText(type);
				messageView1.setText(info);

			} else if (mode == 3) {
				String info = data.getInfo();
				// Passed only when info names leakage protection, contains 正常 and has no 不
				// anywhere, so 漏电保护不正常 takes the failure branch.
				if(info.contains("漏电保护") && info.contains("正常") && !info.contains("不")){
					
					// The layout's green again: a dialog reused after a failed result still has its red.
					bgView2.setBackgroundColor(0xFF2E7D32);
					titleView2.setText("自检已完成");
					messageView2.setText("漏电保护功能正常");
					iconView2.setImageResource(getIcon(info));
					
				}else{
					
					// Red for a failure; the passed branch above puts the green back.
					bgView2.setBackgroundColor(0xFFF57D5B);
					titleView2.setText("自检未完成");
					messageView2.setText("漏电保护自检未完成");
					
					iconView2.setImageResource(getIcon(info));
				}
			}

		}
	}
	
	/**
	 * Picks the icon from info text. The same passed test as showDatas gives alarm_icon2. Leakage
	 * protection with 不正常 or 未完成, e.g. 漏电保护自检未完成, gives alarm_icon3. Anything else, including
	 * null, gives alarm_icon.
	 */
	private int getIcon(String info) {
		
		if (info != null) {
			
			if(info.contains("漏电保护") && info.contains("正常") && !info.contains("不"))
				return R.drawable.alarm_icon2;
			else if(info.contains("漏电保护") 
						&& (info.contains("不正常") || info.contains("未完成")) )
				return R.drawable.alarm_icon3;
		}
		return R.drawable.alarm_icon;
	}
	
}
