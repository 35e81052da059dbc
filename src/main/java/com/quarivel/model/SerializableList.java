/*
 * Wraps a list of channel data in a Serializable object. The list is stored by reference and stays
 * null until setDatas is called.
 */
package com.quarivel.model;

import java.io.Serializable;
import java.util.List;

public class SerializableList implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<ChannelData> datas;

	public void setDatas(List<ChannelData> datas) {
		this.datas = datas;
	}

	public List<ChannelData> getDatas() {
		return datas;
	}
}
