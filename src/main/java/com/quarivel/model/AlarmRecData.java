/*
 * Serializable record of one alarm or state entry: id, time, node, type, info, process, box mac
 * and device as strings, plus a read flag and an int status.
 */
package com.quarivel.model;

import java.io.Serializable;

public class AlarmRecData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String autoid;
	/**
	 * datetime is kept as the string it was given, with no parsing.
	 */
	private String datetime;
	private String node;
	private String type;
	private String info;
	private String process;
	private String mac;
	private String device;
	/**
	 * false on a new record, so a record counts as unread until setIsread(true) is called.
	 */
	private boolean isread;
	/**
	 * 0 on a new record, and values are stored as given, with no range check.
	 */
	private int status;

	public String getAutoid() {
		return autoid;
	}

	public void setAutoid(String autoid) {
		this.autoid = autoid;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	/**
	 * Bean-style name for the boolean field isread.
	 */
	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
