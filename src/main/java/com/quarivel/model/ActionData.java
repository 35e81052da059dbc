/*
 * Serializable description of one action: id, box mac, addresses, action type and an int alarm
 * type number.
 */
package com.quarivel.model;

import java.io.Serializable;

public class ActionData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String mac;
	/**
	 * addrs is a single string, and any splitting into several addresses is left to its readers.
	 */
	private String addrs;
	private String actionType;
	private int alarmTypeNo;

	public void setId(String id) {
		this.id = id;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setAddrs(String addrs) {
		this.addrs = addrs;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setAlarmTypeNo(int alarmTypeNo) {
		this.alarmTypeNo = alarmTypeNo;
	}

	public String getAddrs() {
		return addrs;
	}

	public String getActionType() {
		return actionType;
	}
}
