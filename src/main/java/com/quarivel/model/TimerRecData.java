/*
 * Serializable timer entry: channel, weekday, time, type, status and a latitude and longitude
 * pair, all as strings, plus a public int uid.
 */
package com.quarivel.model;

import java.io.Serializable;

public class TimerRecData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String autoid;
	private String channel;
	private String weekday;
	private String time;
	private String type;
	private String status;
	/**
	 * Latitude and longitude are text, so callers parse them before using them as coordinates.
	 */
	private String latitude;
	private String longitude;

	/**
	 * Public field with no accessor. It is read and written directly and defaults to 0.
	 */
	public int uid;

	public String getAutoid() {
		return autoid;
	}

	public void setAutoid(String autoid) {
		this.autoid = autoid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
