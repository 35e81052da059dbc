/*
 * Serializable record of one appliance on a channel: auto id, channel, type, name, power, sleep
 * power and status. Each is kept as a string, with plain getters and setters.
 */
package com.quarivel.model;

import java.io.Serializable;

public class EleApplRecData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The id is held as a string, so compare ids with equals, not ==.
	 */
	private String autoid;
	private String channel;
	private String type;
	private String name;
	/**
	 * Power and sleep power are text, so they must be converted before any arithmetic.
	 */
	private String power;
	private String sleeppower;
	private String status;

	public String getAutoid() {
		return autoid;
	}

	public void setAutoid(String autoid) {
		this.autoid = autoid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getSleeppower() {
		return sleeppower;
	}

	public void setSleeppower(String sleeppower) {
		this.sleeppower = sleeppower;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
