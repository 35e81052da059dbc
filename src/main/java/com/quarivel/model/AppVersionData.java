/*
 * Serializable description of an app release: name, size, download address, app and platform
 * versions, create and update times, remark and status, all as strings.
 */
package com.quarivel.model;

import java.io.Serializable;

public class AppVersionData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String appName;
	/**
	 * appSize is text, not a number, and is stored unchanged.
	 */
	private String appSize;
	private String appUrl;
	/**
	 * Versions stay strings and this class does no comparing, so callers decide how two versions
	 * order.
	 */
	private String appVersion;
	private String platformVersion;
	private String createTime;
	private String remark;
	/**
	 * status is a string, not an enum or flag, and is stored as given.
	 */
	private String status;
	private String updateTime;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
