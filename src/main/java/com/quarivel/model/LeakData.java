/*
 * Serializable leakage record: a boolean state plus a date, hour, minutes and a combined datetime,
 * with all time parts kept as strings.
 */
package com.quarivel.model;

import java.io.Serializable;

public class LeakData implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean state;
	private String date;
	private String hour;
	private String minutes;
	/**
	 * Datetime is stored apart from date, hour and minutes. Setting one does not update the
	 * others, so callers must keep them consistent.
	 */
	private String datetime;

	public boolean isState() {
		return state;
	}

	public String getDate() {
		return date;
	}

	public String getHour() {
		return hour;
	}

	public String getMinutes() {
		return minutes;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}
