/*
 * Background thread that requests real-time channel data every two seconds while the selected
 * device is online, and once on the first round regardless of that. Each round may also trigger a
 * UDP exchange through the RealTimeUDP singleton. Responses are parsed, checked against the
 * selected device's login id, stored in StaticDatas.realTimeData unless older than the data
 * already held, and cached to a file. After every successful response a "cn.update.realtime"
 * broadcast is sent, even when the data was rejected. kill stops the loop, empties the shared node
 * and channel maps, and stops the UDP side.
 */
package com.quarivel.common;

import android.content.Context;
import android.content.Intent;

import com.quarivel.model.RealTimeData;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

public class RealTime extends Thread {

	private boolean ThreadRun = true;
	private boolean isFirstRun = true;
	private String deviceId = "";

	private Context context;

	public RealTime(Context context) {
		this.context = context;
		// Creates the Cache folder that the response handler writes its realTime_ files into.
		File path = new File(StaticDatas.baseSaveUrl + "/Cache/");
		if (!path.exists()) {
			path.mkdirs();
		}
	}

	public void kill() {
		this.ThreadRun = false;
		try {
			this.interrupt();
		} catch (Exception e) {

		}
		// Other code that reads these shared maps finds them empty once the thread is killed.
		StaticDatas.nodeDatas.clear();
		StaticDatas.channelDatas.clear();
		RealTimeUDP.getInstance().stop();
	}

	/**
	 * Counts rounds between UDP sends and is reset to 0 after each send.
	 */
	int num;

	public void run() {
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		while (ThreadRun && !Thread.interrupted()) {
			try {
				if (StaticDatas.deviceData != null
						&& (StaticDatas.deviceData.isOnline() || isFirstRun)) {
					// New device selected: start with a fresh client
					if (deviceId != null && StaticDatas.deviceData.getLoginId()!=null&&!deviceId.equals(StaticDatas.deviceData.getLoginId())) {
						deviceId = StaticDatas.deviceData.getLoginId();
						client = new AsyncHttpClient(false, 80, 443);
					}
					// The shared client takes precedence even over a client just created for a new
					// device, so the fresh client is used only while StaticDatas.client is null.
					if (StaticDatas.client != null) {
						client = StaticDatas.client;
					}

					isFirstRun = false;
					String realTimeURL = "";
					realTimeURL = GetURL.getRealTimeURL();
					// The same params object is reused every round, so this put replaces the
					// earlier verid instead of adding another one.
					params.put("verid", "");
					client.post(realTimeURL, params, responseHandler);
				}
				// The UDP step runs whether or not the HTTP request was sent, but only for a
				// logged-in UDP device with a non-empty ip.
				if (StaticDatas.isRealTimeUDP) {
					num++;
					if (StaticDatas.deviceData != null
							&& StaticDatas.deviceData.isLogin()
							&& num % 1 == 0 && StaticDatas.deviceData.isUDP()
							&& StaticDatas.deviceData.getIp().length() > 0) {
						RealTimeUDP realTimeUDP = RealTimeUDP.getInstance();
						realTimeUDP.context = context;
						realTimeUDP.sendSwitchDatas();
						num = 0;
					}
				}
				sleep(2000);
				System.gc();

			} catch (Exception e) {
				// A failed round waits too, so the loop does not spin
				try {
					if (ThreadRun) sleep(2000);
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	// Keeps the newer of the stored and the received data when both carry a timestamp
	private void updateRealTimeData(RealTimeData realTimeData) {
		// The timestamps are compared only when both are non-empty and the device uses UDP with an
		// ip; in every other case the received data simply replaces the stored data.
		if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDateTime() != null && realTimeData.getDateTime() != null&&StaticDatas.realTimeData.getDateTime().length()>0&&realTimeData.getDateTime().length()>0&&StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0) {

			try {
				String oldDatetime = StaticDatas.realTimeData.getDateTime();
				String newDatetime = realTimeData.getDateTime();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date oldDate = simpleDateFormat.parse(oldDatetime);
				Date newDate = simpleDateFormat.parse(newDatetime);
				// Equal times count as newer, so a repeat of the same timestamp still replaces the
				// stored object; a parse failure leaves the stored data unchanged.
				if (newDate.compareTo(oldDate) >= 0) {
					StaticDatas.realTimeData = realTimeData;
				}
			} catch (Exception e) {

			}
		} else {
			StaticDatas.realTimeData = realTimeData;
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
			if (StaticDatas.deviceData != null) {

				RealTimeData realTimeData = AnalyticalTooles
						.analyticalRealTimeData(datas, context);
                 String devId = StaticDatas.deviceData.getLoginId() == null ? "" : StaticDatas.deviceData.getLoginId().toUpperCase();
                 String receiveId = realTimeData.getDeviceId();
                 if(receiveId == null)
                 {
                	 receiveId = "";
                 }
                 // Accept data without a device id or from the current device
                 boolean isReceiveDevId = true;
                 // The comparison ignores case: a stored id "ab12" accepts "AB12" and rejects
                 // "CD34".
                 if(receiveId.length()==0||devId.equals(receiveId.toUpperCase()))
                 {
                	 isReceiveDevId = true;
                 }
                 else{
                    isReceiveDevId = false;
                 }
				if (realTimeData.getDatas() != null
						&& realTimeData.getVerId() != null
						&& realTimeData.getVerId().length() > 0 && isReceiveDevId) {
					// Parsed data is stored only while the device is online, but the broadcast
					// below is sent either way.
					if (StaticDatas.deviceData != null &&StaticDatas.deviceData.isOnline()) {
						updateRealTimeData(realTimeData);
					}
					if (StaticDatas.deviceData != null
							&& StaticDatas.deviceData.getLoginId() != null
							&& datas.length() > 0 && StaticDatas.deviceData.isOnline()) {
						String filePath = StaticDatas.baseSaveUrl
								+ "/Cache/realTime_"
								+ StaticDatas.deviceData.getLoginId();
						Tooles.saveCacheFile(filePath, datas);
					}
				}

				Intent intent = new Intent();
				intent.setAction("cn.update.realtime");
				context.sendBroadcast(intent);


			}
		}

		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable e) {

		}
	};
}
