/*
 * Serializable record of one scene condition. It holds a device mac and addresses, an electric
 * quantity type, a calculation type, a comparison type and value, and a logic type, all as
 * strings. Nothing here checks or parses them.
 */
package com.quarivel.model;

import java.io.Serializable;

public class ConditionData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String mac;
	private String addrs;
	private String elecType;
	private String calcType;
	private String compType;
	/**
	 * The compared value is kept as text, so numeric comparisons need it converted first.
	 */
	private String compValue;
	private String logicType;

	public void setId(String id) {
		this.id = id;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setAddrs(String addrs) {
		this.addrs = addrs;
	}

	public void setElecType(String elecType) {
		this.elecType = elecType;
	}

	public void setCalcType(String calcType) {
		this.calcType = calcType;
	}

	public void setCompType(String compType) {
		this.compType = compType;
	}

	public void setCompValue(String compValue) {
		this.compValue = compValue;
	}

	public void setLogicType(String logicType) {
		this.logicType = logicType;
	}

	public String getAddrs() {
		return addrs;
	}

	public String getElecType() {
		return elecType;
	}

	public String getCompType() {
		return compType;
	}

	public String getCompValue() {
		return compValue;
	}
}
