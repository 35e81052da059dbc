/*
 * Serializable timezone entry: id, name, offset, description and a date-time, all kept as strings.
 */
package com.quarivel.model;

import java.io.Serializable;

public class TimezoneData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Fields start with a capital letter, and the accessors keep that spelling after get and set,
	 * for example getTimezone_Id. Anything that maps by field name sees these exact names.
	 */
	private String Timezone_Id;
	private String Timezone_Name;
	/**
	 * The offset stays text, so parse it before doing time arithmetic.
	 */
	private String Timezone_Offset;
	private String Timezone_Description;
	private String DateTime;

	public String getTimezone_Id() {
		return Timezone_Id;
	}

	public void setTimezone_Id(String Timezone_Id) {
		this.Timezone_Id = Timezone_Id;
	}

	public String getTimezone_Name() {
		return Timezone_Name;
	}

	public void setTimezone_Name(String Timezone_Name) {
		this.Timezone_Name = Timezone_Name;
	}

	public String getTimezone_Offset() {
		return Timezone_Offset;
	}

	public void setTimezone_Offset(String Timezone_Offset) {
		this.Timezone_Offset = Timezone_Offset;
	}

	public String getTimezone_Description() {
		return Timezone_Description;
	}

	public void setTimezone_Description(String Timezone_Description) {
		this.Timezone_Description = Timezone_Description;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String DateTime) {
		this.DateTime = DateTime;
	}
}
