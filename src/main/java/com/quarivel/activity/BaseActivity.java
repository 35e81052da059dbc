/*
 * Base for the app's activities: it colors the status bar, runs NFC foreground dispatch only while
 * a user id is set, and turns tag reads into an AddEleBoxActivity launch. onStop and onResume
 * track whether the app left the foreground and stop or restart StaticDatas.mainActivity's work,
 * mirroring the state into StaticDatas.isActive.
 */
package com.quarivel.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarivel.common.StaticDatas;
import com.quarivel.model.ChannelData;
import com.quarivel.toole.NfcUtils;
import com.quarivel.toole.Tooles;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class BaseActivity extends AppCompatActivity{

	/**
	 * Per instance; false only after onStop found no foreground process for the app, and set back
	 * by onResume.
	 */
	private boolean isActive=true;
	public String mac="";
	public ChannelData channelData;
	private NfcUtils nfcUtils=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tooles.setWindowStatusBarColor(this, R.color.act_theme1);
		// Without a user id NFC dispatch is turned off and NFC setup is skipped; any exception is
		// ignored.
		if(StaticDatas.userId==null||StaticDatas.userId.length()<=0){
			try {
				NfcUtils.mNfcAdapter.disableForegroundDispatch(this);
			} catch (Exception e) {
			}
			return;
		}
		if (Tooles.hasNfc(this)) {
			// Treats the launch intent like a newly delivered one, so a tag that started the
			// activity is read.
			onNewIntent(getIntent());
			if(nfcUtils==null)
			nfcUtils = new NfcUtils(this);
		}
	}

	/** Not exported: only the app's own broadcasts arrive (Android 14 asks for the flag). */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED is passed from API 33 up; older versions use the two-argument
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		return super.registerReceiver(receiver, filter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// Tags are ignored until the main activity is set.
			if(StaticDatas.mainActivity==null)
				return;
			if (Tooles.hasNfc(this)) {
				String m = NfcUtils.readNFCFromTag(intent);
				// The text must exceed 10 characters; its first character is dropped, so a
				// 12-character read gives an 11-character mac.
				if (m.length()>10) {
					mac=m.substring(1, m.length());
					if(mac!=null&&mac.length()>0){
						// No launch while a box is already being added; type 3 goes along with the
						// mac.
						if(!StaticDatas.isAddEleBox){
							Intent intent1 = new Intent(this,AddEleBoxActivity.class);
							intent1.putExtra("mac", mac);
							intent1.putExtra("type", 3);
							startActivity(intent1);
						}
					}else{
						Toast.makeText(this, "无法识别该NFC码！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (Tooles.hasNfc(this)) {
				NfcUtils.mNfcAdapter.disableForegroundDispatch(this);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the main activity's work only when no process of this package is in the
		// foreground, not on every screen change.
		if(!isAppOnForeground()){
			isActive=false;
			if(StaticDatas.mainActivity!=null){
				StaticDatas.mainActivity.stop(true);
				StaticDatas.mainActivity.stopService();
			}
		}
		StaticDatas.isActive=isActive;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts only if this instance had gone inactive and no account client exists.
		if(!isActive){
			isActive=true;
			if(StaticDatas.mainActivity!=null&&StaticDatas.accountClient==null){
				StaticDatas.mainActivity.start();
			}
		}
		// Foreground dispatch is enabled only for a logged-in user; on any exception the method
		// returns before StaticDatas.isActive is updated.
		try {
			if(StaticDatas.userId!=null&&StaticDatas.userId.length()>0)
				NfcUtils.mNfcAdapter.enableForegroundDispatch(this, NfcUtils.mPendingIntent,NfcUtils.mIntentFilter, NfcUtils.mTechList);
		} catch (Exception e) {
			return;
		}
		StaticDatas.isActive=isActive;
	}

	/**
	 * True only when a running process named after the package has IMPORTANCE_FOREGROUND; a null
	 * process list gives false.
	 */
	public boolean isAppOnForeground() {
// Returns a list of application processes that are running on the
// device
		ActivityManager activityManager = (ActivityManager)
				getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance ==
					ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	public void setMac(String str){

	}

}
