/*
 * Serializable record of an account holder's name, phone, device and building, unit and room
 * numbers, with the holder's alarm attached as an AlarmRecData.
 */
package com.quarivel.model;

import java.io.Serializable;

public class AccountInforData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String phone;
	private String device;
	private String buildNumber;
	private String unitNumber;
	private String roomNumber;
	/**
	 * AlarmRecData is Serializable too, so the attached alarm is written along with this object.
	 */
	private AlarmRecData alarmData;

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}

	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public void setAlarmData(AlarmRecData alarmData) {
		this.alarmData = alarmData;
	}
}
