/*
 * Shows and edits the user's profile. onCreate draws the cached user info file at once and then
 * asks the server for fresh info, which arrives as code 8. Each row opens MyActivity with its type
 * (its ROWS index plus one) and text, and the returned text goes back into that row. A picked
 * image is copied to a cache file and uploaded, after which the info is fetched again for the new
 * address. A confirmed cancellation clears the login and returns to NoDeviceActivity.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.UserData;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.ImageLoader;
import com.quarivel.toole.Tooles;
import com.quarivel.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The user's profile: avatar, and nickname, name, address and phone (MyActivity types 1-4, in that
 * order), each edited in MyActivity; account cancellation logs out to NoDeviceActivity.
 */
public class PersonalActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	/**
	 * The order gives MyActivity types 1-4 and must match the order of values in show.
	 */
	private static final int[] ROWS = {R.id.personal_nick, R.id.personal_name, R.id.personal_address, R.id.personal_phone};

	private CircleImageView iconView;
	private Dialog dialog;
	private HandlerUtil.HandlerMessage handler;

	/**
	 * 1/2 头像上传成功/失败，8 用户信息，66/77 注销成功/失败
	 */
	@Override
	public void handlerMessage(Message msg) {
		// Any open loading dialog is closed on every reply.
		if (dialog != null) {
			dialog.dismiss();
		}
		switch (msg.what) {
		case 1:
			IntefaceManager.sendUserInfo(handler); // 取新头像地址
			break;
		case 8:
			UserData data = (UserData) msg.getData().getSerializable("Data");
			// The main screen's header also gets the new avatar address (kind 0) when that screen
			// exists.
			show(data);
			if (StaticDatas.mainActivity != null) {
				StaticDatas.mainActivity.updateHeader(0, data.getIconURL());
			}
			break;
		case 66:
			logout();
			break;
		case 77:
			Toast.makeText(this, "注销失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		handler = new HandlerUtil.HandlerMessage(this);
		iconView = findViewById(R.id.personal_icon);
		try {
			// A missing or unreadable cache is ignored; the server fetch below still fills the
			// rows.
			show(AnalyticalTooles.analyticalUserInfo(Tooles.readCacheFile(StaticDatas.baseSaveUrl + "/Cache/userinfo_" + StaticDatas.userId)));
		} catch (IOException e) {
		}
		IntefaceManager.sendUserInfo(handler);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	private void show(UserData data) {
		if (data == null) {
			return;
		}
		String[] values = {data.getNickName(), data.getUserName(), data.getAddress(), data.getTelephone()};
		// values[i] goes into the row ROWS[i], so the two stay in step.
		for (int i = 0; i < ROWS.length; i++) {
			((TextView) findViewById(ROWS[i])).setText(values[i]);
		}
		// The avatar is loaded only when the address is non-empty, so a blank one keeps the
		// current image.
		if (data.getIconURL() != null && data.getIconURL().length() > 0) {
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(data.getIconURL(), iconView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 500 is MyActivity's result; type defaults to 1 and type - 1 indexes ROWS, so it
		// must be 1 to 4.
		if (resultCode == 500 && data != null) {
			int type = data.getIntExtra("type", 1);
			String text = data.getStringExtra("text");
			((TextView) findViewById(ROWS[type - 1])).setText(text);
			// A changed nickname (type 1) is also shown in the main screen's header (kind 1).
			if (type == 1 && StaticDatas.mainActivity != null) {
				StaticDatas.mainActivity.updateHeader(1, text);
			}
		} else if (requestCode == 600 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			upload(data.getData());
		}
	}

	/** 选中的图片复制为本地文件后上传 */
	private void upload(Uri uri) {
		// Always the same cache file, overwritten on each pick.
		File file = new File(getCacheDir(), "icon.png");
		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			// Copies in 8 KB blocks until read returns no more bytes.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog = Tooles.createLoadingDialog(this, "上传中...");
		dialog.show();
		IntefaceManager.sendUploadIcon(file.getPath(), handler, this);
	}

	private void logout() {
		// Clears the user id, saved login, devices and shared session fields, closes every
		// registered activity, then opens NoDeviceActivity.
		StaticDatas.userId = null;
		Tooles.saveLoginData(null, this);
		StaticDatas.userDevices.clear();
		IntefaceManager.sendLogout();
		StaticDatas.client = null;
		StaticDatas.accountData = null;
		StaticDatas.accountClient = null;
		SysApplication.getInstance().exit();
		Tooles.registerXGPush("", 1);
		startActivity(new Intent(this, NoDeviceActivity.class));
	}

	public void backAction(View view) {
		finish();
	}

	public void iconAction(View view) {
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 600);
	}

	public void itemAction(View view) {
		for (int i = 0; i < ROWS.length; i++) {
			// The clicked row's own text is passed as the current value to edit.
			if (ROWS[i] == view.getId()) {
				Intent intent = new Intent(this, MyActivity.class);
				intent.putExtra("type", i + 1);
				intent.putExtra("text", ((TextView) view).getText().toString());
				startActivityForResult(intent, 500);
			}
		}
	}

	public void cancelAction(View view) {
		Tooles.confirm(this, "注销后账号将无法使用，确定注销吗?", new Runnable() {
			public void run() {
				dialog = Tooles.createLoadingDialog(PersonalActivity.this, "注销中...");
				dialog.show();
				IntefaceManager.sendUserCancel(handler);
			}
		});
	}
}
