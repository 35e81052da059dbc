package com.quarivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.toole.Tooles;

/**
 * Start screen and logged-out home. It fetches the public key, then sends a saved login on to
 * MainActivity (through LoginActivity's device-list build) and a login still waiting for its SMS code
 * to VerifyActivity; otherwise it stays and offers login and registration.
 */
public class NoDeviceActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tooles.setWindowStatusBarColor(this, R.color.act_login);
		setContentView(R.layout.nodevice);
		SysApplication.getInstance().addActivity(this);
		IntefaceManager.sendPublicKey(null);
		String userId = Tooles.readLoginData(this);
		if (userId != null && userId.length() > 0) {
			StaticDatas.userId = userId;
			open(LoginActivity.class);
		} else if (StaticDatas.mobileClient != null && StaticDatas.userId != null) {
			open(VerifyActivity.class);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	private void open(Class<?> next) {
		startActivity(new Intent(this, next).putExtra("isAppStart", true));
		finish();
	}

	public void loginAction(View view) {
		startActivity(new Intent(this, LoginActivity.class));
	}

	public void registerAction(View view) {
		startActivity(new Intent(this, VerCodeActivity.class).putExtra("type", 1));
	}
}
