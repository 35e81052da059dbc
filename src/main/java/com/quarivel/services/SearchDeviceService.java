/*
 * Android service whose lifetime bounds the LAN device search. onCreate builds and starts both
 * discovery threads, and onDestroy kills them.
 */
package com.quarivel.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.quarivel.common.DeviceDiscoveryHttp;
import com.quarivel.common.DeviceDiscoveryUdp;

/** LAN search: runs the HTTP-announcement and the UDP discovery threads while the service lives. */
public class SearchDeviceService extends Service {

	private DeviceDiscoveryHttp discoveryHttp;
	private DeviceDiscoveryUdp discoveryUdp;

	@Override
	public void onCreate() {
		super.onCreate();
		WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		discoveryHttp = new DeviceDiscoveryHttp(manager, this);
		discoveryHttp.start();
		discoveryUdp = new DeviceDiscoveryUdp(this);
		discoveryUdp.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound, so it is driven by start and stop
		// calls.
		return null;
	}

	@Override
	public void onDestroy() {
		// Both threads are killed before super.onDestroy, so neither keeps searching once the
		// service ends.
		discoveryHttp.kill();
		discoveryUdp.kill();
		super.onDestroy();
	}
}
