/*
 * Serializable user profile: icon URL, nickname, user name, address, telephone and platform type.
 * Each is a string with direct getters and setters and no checks.
 */
package com.quarivel.model;

import java.io.Serializable;

public class UserData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String iconURL;
	private String nickName;
	private String userName;
	private String address;
	/**
	 * The telephone is kept as text, so leading zeros and symbols survive.
	 */
	private String telephone;
	/**
	 * Platform type is free text; this class enforces no set of values.
	 */
	private String platformType;

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPlatformType() {
		return platformType;
	}

	public void setPlatformType(String platformType) {
		this.platformType = platformType;
	}
}
