/*
 * Lets the user set a gesture unlock pattern. If the private preferences file appPassWord holds a
 * pattern under key app_password, the first drawing must match it. A new drawing is then accepted
 * into pw. The next drawing must equal pw; if it does, the pattern is saved and the screen
 * finishes with result code 500. On a mismatch the reset button appears, and resetAction clears
 * pw.
 */
package com.quarivel.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarivel.application.SysApplication;
import com.quarivel.gesturespassword.ContentView;
import com.quarivel.gesturespassword.Drawl;
import com.quarivel.gesturespassword.ScreenUtils;

public class SettingAppPasswordActivity extends BaseActivity {

	private TextView tigView;
	private Button resetButton;
	/**
	 * First accepted drawing of the new pattern; empty means the next drawing is a first attempt,
	 * not a confirmation.
	 */
	private String pw = "";
	private String oldPassWord;
	/**
	 * Set once the old pattern is confirmed, so later first drawings skip the old-pattern check.
	 */
	private boolean isUpdate = false;
	private FrameLayout body_layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_gestpassword);
		
		tigView = (TextView) findViewById(R.id.settingapppassword_tig);
		resetButton = (Button) findViewById(R.id.settingapppassword_reset);
		body_layout = (FrameLayout) findViewById(R.id.body_layout);
		resetButton.setVisibility(View.INVISIBLE);
		int[] disp = ScreenUtils.getScreenDispaly(this);//屏幕分辨率
		int height = disp[1];
		// Top padding scales with screen height, e.g. 1920 px gives 1920*90/1180 = 146; screens
		// under 900 px get a fixed 10.
		int padding = height * 90 / 1180;
    	if(height < 900) padding = 10; 
		body_layout.setPadding(0, padding, 0, 0);
		
		//从配置文件读取，获取上次用户设置的手势图案，用于比较
		SharedPreferences sp = getSharedPreferences("appPassWord",
						Context.MODE_PRIVATE);

		oldPassWord = sp.getString("app_password", "");

		if (oldPassWord != null && oldPassWord.length() > 0) {
			
			tigView.setText("请确认旧的解锁图案");
			
		}

		new ContentView(this, "", new Drawl.GestureCallBack() {

			@Override
			public void checkedSuccess() {

			}

			@Override
			public void checkedFail() {

			}

			@Override
			public void getPassword(String password) {
				if (pw.length() > 0) {

					// Both drawings agree, so the pattern is written with commit, which saves
					// synchronously, before finish.
					if (pw.equals(password)) {// 两次绘制图案一致
						tigView.setTextColor(Color.BLACK);
						tigView.setText("绘制成功");
						resetButton.setVisibility(View.INVISIBLE);

						SharedPreferences.Editor editor = getSharedPreferences(
										"appPassWord",
										Context.MODE_PRIVATE).edit();

						editor.putString("app_password", pw);
						editor.commit();
						Intent intent = new Intent();
						setResult(500, intent);
						finish();
					} else {
						tigView.setTextColor(Color.RED);
						tigView.setText("与上一次绘制不一致，请重新绘制");
						resetButton.setVisibility(View.VISIBLE);
					}

				} else {

					// 检查该密码是否与旧密码一致
					if (oldPassWord != null && oldPassWord.length() > 0
							&& !isUpdate) {

						if (oldPassWord.equals(password)) {
							isUpdate = true;

							tigView.setTextColor(Color.BLACK);
							tigView.setText("绘制新的解锁图案");

						} else {
							tigView.setTextColor(Color.RED);
							tigView.setText("旧密码确认错误");
						}

					} else {
						// A string shorter than 4 characters is not stored in pw, so the user
						// stays at the first-drawing step.
						if (password.length() < 4) {// 密码强度低
							tigView.setTextColor(Color.RED);
							tigView.setText("至少连接4个点，请重新输入");
						} else {
							tigView.setTextColor(Color.BLACK);
							tigView.setText("请再次输入绘制解锁图案");
							pw = password;
						}

					}
				}
			}
		}).setParentView(body_layout);
		
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View view){
		finish();
	}
	
	public void resetAction(View view){
		pw = "";
		tigView.setTextColor(Color.BLACK);
		if (isUpdate)
			tigView.setText("绘制新的解锁图案");
		else tigView.setText("绘制解锁图案");
		resetButton.setVisibility(View.INVISIBLE);
	}
	
}
