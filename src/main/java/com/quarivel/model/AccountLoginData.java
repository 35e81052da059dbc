/*
 * Serializable login result: project code, user and project names, plus a list of strings built up
 * one at a time.
 */
package com.quarivel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountLoginData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String projectCode;
	private String userName;
	private String projectName;

	private List<String> datas = new ArrayList<String>();

	/**
	 * Returns the live list, so changes made by the caller show up here.
	 */
	public List<String> getDatas() {
		return datas;
	}

	/**
	 * Appends rather than replaces, and duplicates are kept in call order.
	 */
	public void setData(String data) {
		datas.add(data);
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
}
