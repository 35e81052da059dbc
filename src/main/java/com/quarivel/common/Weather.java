package com.quarivel.common;

/** Refreshes the main screen's weather line every half hour (message 1 of MainActivity's handler). */
public class Weather extends Thread {

	private boolean ThreadRun = true;

	public void kill() {
		this.ThreadRun = false;
		try {
			this.interrupt();
		} catch (Exception e) {

		}
	}

	public void run() {
		while (ThreadRun && !Thread.interrupted()) {
			try {
				if (StaticDatas.deviceData != null && StaticDatas.mainActivity != null) {
					IntefaceManager.sendWeather(StaticDatas.deviceData.getCity(), StaticDatas.mainActivity.handler);
				}
				sleep(30 * 60 * 1000);
			} catch (Exception e) {
			}
		}
	}
}
