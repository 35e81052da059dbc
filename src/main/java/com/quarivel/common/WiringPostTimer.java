package com.quarivel.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quarivel.db.WiringDB;

import java.util.ArrayList;

/**
 * 接线定时: while the current box is reached over UDP, posts the wiring it reports (each line's parent in
 * WiringDB) with IntefaceManager.sendWiring every few minutes. Started once, by MainActivity's message 110.
 */
public class WiringPostTimer implements Runnable {

	private static final long PERIOD = 5 * 60 * 1000;
	private static WiringPostTimer instance;

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	private WiringPostTimer(Context context) {
		this.context = context;
	}

	public static synchronized WiringPostTimer getInstance(Context context) {
		if (instance == null) {
			instance = new WiringPostTimer(context.getApplicationContext());
			instance.handler.postDelayed(instance, PERIOD);
		}
		return instance;
	}

	@Override
	public void run() {
		if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
			WiringDB db = new WiringDB(context);
			db.open();
			for (String addr : new ArrayList<String>(StaticDatas.channelDatas.keySet())) {
				String totalChannelId = db.getTotalChannelId(addr);
				if (totalChannelId != null && totalChannelId.length() > 0) {
					IntefaceManager.sendWiring(addr, totalChannelId, handler);
				}
			}
			db.close();
		}
		handler.postDelayed(this, PERIOD);
	}
}
