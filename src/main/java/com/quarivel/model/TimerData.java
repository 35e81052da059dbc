/*
 * Serializable list of timer records, tagged with a version id.
 */
package com.quarivel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimerData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String verId;

	private List<TimerRecData> datas = new ArrayList<TimerRecData>();

	public List<TimerRecData> getDatas() {
		return datas;
	}

	/**
	 * Appends one record to datas; it does not replace the list.
	 */
	public void setData(TimerRecData data) {
		datas.add(data);
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}
}
