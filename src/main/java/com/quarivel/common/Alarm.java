/*
 * Background thread that runs a pass every 5 seconds. Each pass posts to the alarm URL while the
 * box is online, or once on the first pass even when offline, and asks the AlarmUDP singleton to
 * send its alarm config when the box is logged in over UDP with a known IP. The reply handler
 * parses list replies and broadcasts cn.update.alarm. kill() stops the loop and the UDP side.
 */
package com.quarivel.common;

import android.content.Context;
import android.content.Intent;

import com.quarivel.model.AlarmData;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class Alarm extends Thread {

	private boolean ThreadRun = true;
	private boolean isFirstRun = true;
	private AlarmUDP alarmUDP;

	private Context context;

	public Alarm(Context context) {
		this.context = context;
	}

	public void kill() {
		// Clearing the flag and then interrupting ends the loop whether the thread is sleeping or
		// between passes.
		this.ThreadRun = false;
		try {
			this.interrupt();
		} catch (Exception e) {

		}
		if (alarmUDP != null) {
			alarmUDP.stop();
			alarmUDP = null;
		}
	}

	public void run() {
		// Fallback client, replaced by the shared StaticDatas.client whenever that is set.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		while (ThreadRun && !Thread.interrupted()) {
			try {
				if (StaticDatas.deviceData != null
						&& (StaticDatas.deviceData.isOnline() || isFirstRun)) {
					if (StaticDatas.client != null) {
						client = StaticDatas.client;
					}
					isFirstRun = false;
					client.post(GetURL.getAlarmURL(), params, responseHandler);
				}
				// Boxes reached over UDP report their alarms to AlarmUDP
				if (StaticDatas.deviceData != null
						&& StaticDatas.deviceData.isLogin()
						&& StaticDatas.deviceData.isUDP()
						&& StaticDatas.deviceData.getIp().length() > 0) {
					alarmUDP = AlarmUDP.getInstance();
					alarmUDP.context = context;
					alarmUDP.sendAlarmConfig();
				}
				// An interrupt during sleep lands in the catch below, and the loop test then sees
				// ThreadRun cleared.
				sleep(5000);
				System.gc();

			} catch (Exception e) {
			}
		}
	}

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String datas = "";
			try {
				datas = new String(responseBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {

			}
			// Only a list is alarm data; an error reply leaves the last data in place
			if (StaticDatas.deviceData == null || !datas.contains("[")) {
				return;
			}
			AlarmData alarmData = AnalyticalTooles.analyticalAlarmData(datas);
			// Offline replies still trigger the broadcast, but only online ones replace alarmData
			// and the per-login cache file.
			if (StaticDatas.deviceData.isOnline()) {
				StaticDatas.alarmData = alarmData;
				if (StaticDatas.deviceData.getLoginId() != null) {
					Tooles.saveCacheFile(StaticDatas.baseSaveUrl + "/Cache/alarm_"
							+ StaticDatas.deviceData.getLoginId(), datas);
				}
			}
			Intent intent = new Intent();
			intent.setAction("cn.update.alarm");
			context.sendBroadcast(intent);
		}

		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable e) {
		}
	};
}
