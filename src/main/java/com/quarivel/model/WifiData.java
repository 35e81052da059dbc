/*
 * Serializable list of Wi-Fi names plus the current one. setWifi appends, so each call adds an
 * entry and duplicates are kept.
 */
package com.quarivel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WifiData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String curwifi;

	private List<String> wifis = new ArrayList<String>();

	public void setWifi(String wifi) {
		wifis.add(wifi);
	}

	public List<String> getWifis() {
		return wifis;
	}

	public void setCurwifi(String curwifi) {
		this.curwifi = curwifi;
	}
}
