/*
 * Serializable holder for one combined scene: id, name, staff id, status, time ranges and weekday,
 * all kept as strings exactly as set. The setters and getters only store and return values, with
 * no parsing or checks.
 */
package com.quarivel.model;

import java.io.Serializable;

public class CombineScenData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String staffId;
	private String status;
	/**
	 * All time ranges are stored as one string that this class never parses.
	 */
	private String timeRanges;
	private String weekday;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTimeRanges(String timeRanges) {
		this.timeRanges = timeRanges;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTimeRanges() {
		return timeRanges;
	}

	public String getWeekday() {
		return weekday;
	}
}
