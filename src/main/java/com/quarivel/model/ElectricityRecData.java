/*
 * Serializable energy figures for one channel: last, current-month and current-year values, each
 * kept as a string.
 */
package com.quarivel.model;

import java.io.Serializable;

public class ElectricityRecData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String channel;
	/**
	 * All three figures are text, so parse them before summing or comparing.
	 */
	private String last_electricity;
	private String curmonth_electricity;
	private String curyear_electricity;

	/**
	 * Setters store the given value unchanged, with no trimming or validation.
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getLast_electricity() {
		return last_electricity;
	}

	public void setLast_electricity(String last_electricity) {
		this.last_electricity = last_electricity;
	}

	public String getCurmonth_electricity() {
		return curmonth_electricity;
	}

	public void setCurmonth_electricity(String curmonth_electricity) {
		this.curmonth_electricity = curmonth_electricity;
	}

	public String getCuryear_electricity() {
		return curyear_electricity;
	}

	public void setCuryear_electricity(String curyear_electricity) {
		this.curyear_electricity = curyear_electricity;
	}
}
