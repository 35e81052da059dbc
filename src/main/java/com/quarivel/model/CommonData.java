/*
 * Serializable name and value pair, with an optional numeric id and label.
 */
package com.quarivel.model;

import java.io.Serializable;

public class CommonData implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String value;
	private String label;

	/**
	 * This two-argument form leaves id at 0 and label null.
	 */
	public CommonData(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public CommonData(int id, String name, String value, String label) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Only value can change after construction; name, id and label stay fixed.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}
}
