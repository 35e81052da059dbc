/*
 * Serializable result of a user request. A code, message, user id and canceling flag sit behind
 * accessors, and public fields cover half-login, weak or expired password and mobile.
 */
package com.quarivel.model;

import java.io.Serializable;

public class UserPersonal implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private String userId;
	private boolean canceling;

	/**
	 * These public fields have no accessors and are set directly. Booleans default to false and
	 * strings to null.
	 */
	public boolean halfLogin;
	public boolean pwdWeak;
	public boolean pwdExpire;
	public String halfLoginFlag;
	public String mobile;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isCanceling() {
		return canceling;
	}

	public void setCanceling(boolean canceling) {
		this.canceling = canceling;
	}
}
