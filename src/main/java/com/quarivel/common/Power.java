/*
 * Background thread that requests power data every ten seconds and stops itself once a response
 * carries data rows. A request goes out only while a device is selected and online, except on the
 * first round, which is sent even for an offline device. Each parsed response with a version id is
 * broadcast as "cn.update.electricity" with the ElectricityData in the extras. While the device is
 * online, the raw text is also cached in a file named after the device's login id.
 */
package com.quarivel.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quarivel.model.ElectricityData;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.Tooles;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class Power extends Thread {

	private boolean ThreadRun = true;
	private boolean isFirstRun = true;

	private Context context;

	public Power(Context context) {
		this.context = context;
	}

	/**
	 * Clears the loop flag and interrupts the thread so a pending sleep ends early. The flag is
	 * needed because the InterruptedException from sleep is caught inside the loop and leaves the
	 * interrupted status cleared.
	 */
	public void kill() {
		this.ThreadRun = false;
		try {
			this.interrupt();
		} catch (Exception e) {

		}
	}

	public void run() {
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		while (ThreadRun && !Thread.interrupted()) {
			try {
				if (StaticDatas.deviceData != null
						&& (StaticDatas.deviceData.isOnline() || isFirstRun)) {
					if (StaticDatas.client != null) {
						// A shared client in StaticDatas, when present, replaces the thread's own
						// client.
						client = StaticDatas.client;
					}
					isFirstRun = false;
					client.post(GetURL.getPowerURL(), params, responseHandler);
				}

				sleep(10000);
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
			ElectricityData electricityData = AnalyticalTooles
					.analyticalElectricityData(datas);
			if (electricityData.getVerId() != null) {
				// Data arrived, no further polling needed
				if (electricityData.getDatas().size() > 0) {
					kill();
				}
				if (StaticDatas.deviceData != null) {

					Intent intent = new Intent();
					intent.setAction("cn.update.electricity");
					Bundle bundle = new Bundle();
					bundle.putSerializable("ElectricityData", electricityData);
					intent.putExtras(bundle);
					context.sendBroadcast(intent);

					if (StaticDatas.deviceData.getLoginId() != null
							&& datas.length() > 0 && StaticDatas.deviceData.isOnline()) {
						String filePath = StaticDatas.baseSaveUrl
								+ "/Cache/electricity_"
								+ StaticDatas.deviceData.getLoginId();
						Tooles.saveCacheFile(filePath, datas);
					}
				}

			}
		}

		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable e) {
		}
	};
}
