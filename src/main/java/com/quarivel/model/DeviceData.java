/*
 * Serializable, mutable description of one device as the app tracks it: login credentials, name
 * and city, network address, hardware model and version, and flags for transport, online and login
 * state. Getters and setters store values directly, with no checks. The equipment type, equipment
 * type info and choose fields can only be written through this class.
 */
package com.quarivel.model;

import java.io.Serializable;

public class DeviceData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String loginId;
	private String passwork;
	private String name;
	private String city;
	/**
	 * Starts as an empty string rather than null, so string calls on getIp work before an address
	 * is set. Every other String field starts null.
	 */
	private String ip = "";
	/**
	 * The port is kept as text, not a number, so it must be parsed before it is used as one.
	 */
	private String port;
	private String ssID;
	private String model;
	private String VER;
	/**
	 * Plain int that stays 0 until setTime is called.
	 */
	private int time;
	/**
	 * UDP, online and login are all false on a new instance until their setters run.
	 */
	private boolean UDP;
	private boolean online;
	private boolean login;
	/**
	 * Failure text for the device; null until set, and it is not cleared when the login flag
	 * changes.
	 */
	private String failMessage;
	private boolean enableLongAndLatitude;
	private String equipmentType;
	private String equipmentTypeInfo;
	private boolean choose;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPasswork() {
		return passwork;
	}

	public void setPasswork(String passwork) {
		this.passwork = passwork;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getSsID() {
		return ssID;
	}

	public void setSsID(String ssID) {
		this.ssID = ssID;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVER() {
		return VER;
	}

	public void setVER(String VER) {
		this.VER = VER;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isUDP() {
		return UDP;
	}

	public void setUDP(boolean UDP) {
		this.UDP = UDP;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getFailMessage() {
		return failMessage;
	}

	public void setFailMessage(String failMessage) {
		this.failMessage = failMessage;
	}

	public boolean isEnableLongAndLatitude() {
		return enableLongAndLatitude;
	}

	public void setEnableLongAndLatitude(boolean enableLongAndLatitude) {
		this.enableLongAndLatitude = enableLongAndLatitude;
	}

	public void setEquipmentType(String equipmentType) {
		this.equipmentType = equipmentType;
	}

	public void setEquipmentTypeInfo(String equipmentTypeInfo) {
		this.equipmentTypeInfo = equipmentTypeInfo;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
