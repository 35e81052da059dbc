/*
 * Serializable page of results holding account info entries and alarm entries in two lists, plus a
 * total and a page number.
 */
package com.quarivel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UptownAlarmData implements Serializable {
	private static final long serialVersionUID = 1L;
	private int total;
	private int page;

	private List<AccountInforData> inforDatas = new ArrayList<AccountInforData>();
	private List<AccountAlarmData> alarmDatas = new ArrayList<AccountAlarmData>();

	/**
	 * The overloads pick the list by argument type: an AccountInforData goes to inforDatas and an
	 * AccountAlarmData goes to alarmDatas. Each call appends.
	 */
	public void setData(AccountInforData data) {
		inforDatas.add(data);
	}

	public void setData(AccountAlarmData data) {
		alarmDatas.add(data);
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
