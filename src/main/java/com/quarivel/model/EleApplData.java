/*
 * Serializable list of appliance records, tagged with a version id.
 */
package com.quarivel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EleApplData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String verId;

	private List<EleApplRecData> datas = new ArrayList<EleApplRecData>();

	public List<EleApplRecData> getDatas() {
		return datas;
	}

	/**
	 * Despite the singular name, this appends to datas rather than replacing it, so one record
	 * passed twice is stored twice.
	 */
	public void setData(EleApplRecData data) {
		datas.add(data);
	}

	public String getVerId() {
		return verId;
	}

	public void setVerId(String verId) {
		this.verId = verId;
	}
}
