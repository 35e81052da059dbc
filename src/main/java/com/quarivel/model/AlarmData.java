/*
 * Groups alarm records under three lists, alarm, state and warn, plus a version id string; all
 * three lists start empty.
 */
package com.quarivel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlarmData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String verId;

	private List<AlarmRecData> alarmDatas = new ArrayList<AlarmRecData>();
	private List<AlarmRecData> stateDatas = new ArrayList<AlarmRecData>();
	private List<AlarmRecData> warnDatas = new ArrayList<AlarmRecData>();

	public List<AlarmRecData> getAlarmDatas() {
		return alarmDatas;
	}

	/**
	 * Replaces the list object, so later setAlarmData calls add to the list passed in; passing
	 * null makes the next add throw.
	 */
	public void setAlarmDatas(List<AlarmRecData> alarmDatas) {
		this.alarmDatas = alarmDatas;
	}

	public void setAlarmData(AlarmRecData data) {
		alarmDatas.add(data);
	}

	public List<AlarmRecData> getStateDatas() {
		return stateDatas;
	}

	/**
	 * Appends one record, and there is no bulk setter for this list.
	 */
	public void setStateData(AlarmRecData data) {
		stateDatas.add(data);
	}

	public void setWarnDatas(List<AlarmRecData> warnDatas) {
		this.warnDatas = warnDatas;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}

	public List<AlarmRecData> getWarnDatas() {
		return warnDatas;
	}
}
