package com.quarivel.common;

/** Refreshes the main screen's weather line every half hour: message 7 of MainActivity's handler asks for it on the main thread. */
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
					StaticDatas.mainActivity.handler.sendEmptyMessage(7);
				}
				sleep(30 * 60 * 1000);
			} catch (Exception e) {
			}
		}
	}
}
