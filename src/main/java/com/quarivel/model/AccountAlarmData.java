/*
 * Serializable record of one account alarm entry, held as five strings set one by one, with no
 * checks or parsing.
 */
package com.quarivel.model;

import java.io.Serializable;

public class AccountAlarmData implements Serializable {
	/**
	 * An explicit id, so the default computed one is not used.
	 */
	private static final long serialVersionUID = 1L;
	private String day;
	private String unitNumber;
	private String roomNumber;
	private String type;
	private String time;

	public void setDay(String day) {
		this.day = day;
	}

	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
