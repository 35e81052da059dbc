/*
 * Serializable chart series: string values keyed by integer index, plus min and max bounds.
 */
package com.quarivel.model;

import java.io.Serializable;
import java.util.HashMap;

public class MyChartData implements Serializable {
	private static final long serialVersionUID = 1L;
	private int min;
	private int max;

	private HashMap<Integer, String> datas = new HashMap<Integer, String>();

	/**
	 * Putting an existing index replaces its value. HashMap iteration order is not index order, so
	 * sort the keys before drawing.
	 */
	public void setData(int index, String value) {
		datas.put(index, value);
	}

	public void setMin(int min) {
		this.min = min;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public HashMap<Integer, String> getDatas() {
		return datas;
	}
}
