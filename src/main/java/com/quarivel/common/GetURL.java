/*
 * Builds the request URLs the app uses, as strings, from the current values in StaticDatas.
 * Methods with a local variant send the request to the selected device's own HTTP address when
 * WanORLan equals "LAN" and StaticDatas.deviceData is set, and otherwise to a path under
 * StaticDatas.ServerIP. The rest always use ServerIP, except getPostctrlURL, getWifisURL and
 * getSWITCH_SCANURL, which always use the device address, and getAppVersion, which uses
 * AppVersionServer. Nothing is cached, so each call reflects the mode and device stored at that
 * moment. The login and device-state builders also put the login id and the encoded password in
 * the query string.
 */
package com.quarivel.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetURL {

	/**
	 * Removes every space from both arguments, then percent-encodes the password as UTF-8 with
	 * URLEncoder; the login id is not encoded. For example, a password "a b&c" becomes "ab&c" and
	 * then "ab%26c". Both arguments must be non-null, since replace is called on them before any
	 * check.
	 */
	public static String getLoginURL(String loginId, String password) {
		String url = "";
		String loginIdTemp = loginId.replace(" ", "");
		String passwordTemp = password.replace(" ", "");
		// An empty password, or one made only of spaces, skips encoding and is sent as an empty
		// parameter value.
		if (passwordTemp != null && passwordTemp.length() > 0) {
			try {
				passwordTemp = URLEncoder.encode(passwordTemp, "UTF-8");
				// URLEncoder writes spaces as '+', so any '+' in its output is turned into %20; a
				// literal '+' in the input is already %2B and stays as it is.
				passwordTemp = passwordTemp.replaceAll("\\+", "%20");
			} catch (UnsupportedEncodingException e) {
			}
		}
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/login.htm?nam="
					+ loginIdTemp + "&pwd=" + passwordTemp;
		} else {
			// A null StaticDatas.userId is sent as an empty userId parameter rather than the text
			// "null".
			String userIdTemp = "";
			if (StaticDatas.userId != null) {
				userIdTemp = StaticDatas.userId;
			}
			// On the server the login id travels in the mac parameter, and the content type is
			// passed as an ordinary query parameter, not as a header.
			url = StaticDatas.ServerIP + "/appx/ebxlogin.as" + "?mac="
					+ loginIdTemp + "&password=" + passwordTemp + "&userId="
					+ userIdTemp + "&Content-Type=application/json";
		}
		return url;
	}

	/**
	 * Prepares the credentials exactly as getLoginURL does and returns the same local login URL in
	 * LAN mode. On the server side only the login id is sent, so the encoded password is used only
	 * in the local URL.
	 */
	public static String getDeviceStateURL(String loginId, String password) {
		String url = "";
		String loginIdTemp = loginId.replace(" ", "");
		String passwordTemp = password.replace(" ", "");
		if (passwordTemp != null && passwordTemp.length() > 0) {

			try {
				passwordTemp = URLEncoder.encode(passwordTemp, "UTF-8");
				passwordTemp = passwordTemp.replaceAll("\\+", "%20");
			} catch (UnsupportedEncodingException e) {
			}
		}
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/login.htm?nam="
					+ loginIdTemp + "&pwd=" + passwordTemp;
		} else {
			url = StaticDatas.ServerIP + "/appx/boxOnlineState.as" + "?mac="
					+ loginIdTemp + "&Content-Type=application/json";
		}
		return url;
	}

	/**
	 * Local commands are posted to the device's postctrl.htm and remote ones to remotectrl.as, the
	 * same endpoint that getPostRemotectrlURL returns whatever the mode.
	 */
	public static String getPostCMDURL() {
		String url = "";
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/postctrl.htm";
		} else {
			url = StaticDatas.ServerIP + "/appx/remotectrl.as";
		}
		return url;
	}
	public static String getPostRemotectrlURL() {
		return StaticDatas.ServerIP + "/appx/remotectrl.as";
	}
	public static String getLongitudeAndLatitudeURL() {
		return StaticDatas.ServerIP + "/appx/query/longitudeAndLatitude.as";
	}
	
	
	
	/**
	 * In LAN mode this returns the same postctrl.htm address as getPostCMDURL and
	 * getSwitchUnlockURL; only the server path differs between them.
	 */
	public static String getRemoteSwitchLockURL() {
		String url = "";
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/postctrl.htm";
		} else {
			url = StaticDatas.ServerIP + "/appx/personal/remoteSwitchLock.as";
		}
		return url;
	}

	public static String getSwitchUnlockURL() {
		String url = "";
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/postctrl.htm";
		} else {
			url = StaticDatas.ServerIP + "/appx/personal/abnormalSwitchUnlock.as";
		}
		return url;
	}

	/**
	 * RealTime polls this every two seconds; locally the device serves realtime.xml, and remotely
	 * the server's channels query is used.
	 */
	public static String getRealTimeURL() {
		String url = "";
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/realtime.xml";
		} else {
			url = StaticDatas.ServerIP + "/appx/query/channels.as";
		}
		return url;
	}

	public static String getDevicesURL() {
		String url = "";
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/devices.xml";
		} else {
			url = StaticDatas.ServerIP + "/appx/query/devices.as";
		}
		return url;
	}

	public static String getAlarmURL() {
		String url = "";
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/alarm.xml";
		} else {
			url = StaticDatas.ServerIP + "/appx/query/alarms.as";
		}
		return url;
	}

	public static String getTimerURL() {
		String url = "";
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/timer.xml";
		} else {
			url = StaticDatas.ServerIP + "/appx/query/timers.as";
		}

		return url;
	}
	public static String getqueryCompensationPowerURL() {
		return StaticDatas.ServerIP + "/appx/queryCompensationPower.as";
	}
	public static String getsaveCompensationPowerURL() {
		return StaticDatas.ServerIP + "/appx/saveCompensationData.as";
	}
	/**
	 * Power polls this every ten seconds until a response carries data rows.
	 */
	public static String getPowerURL() {
		String url = "";
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/powercompute.xml";
		} else {
			url = StaticDatas.ServerIP + "/appx/query/powers.as";
		}
		
		return url;
	}

	/**
	 * Locally this reads the device's config.xml; remotely it uses the configs query.
	 */
	public static String getLeakDataURL() {
		String url = "";
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/config.xml";
		} else {
			url = StaticDatas.ServerIP + "/appx/query/configs.as";
		}
		return url;
	}

	/**
	 * Always addresses the device, whatever WanORLan holds, and reads StaticDatas.deviceData
	 * without a check, so a device must be selected before calling it or a NullPointerException
	 * follows.
	 */
	public static String getPostctrlURL() {
		return "http://" + StaticDatas.deviceData.getIp() + ":"
				+ StaticDatas.deviceData.getPort() + "/postctrl.htm";
	}

	public static String getWeatherURL() {
		return StaticDatas.ServerIP + "/appx/personal/city/weather.as";
	}

	public static String getAlarmConfigList() {
		return StaticDatas.ServerIP + "/appx/personal/user/alarmConfigList.as";
	}

	public static String getSetAlarmConfig() {
		return StaticDatas.ServerIP + "/appx/personal/user/setAlarmConfig.as";
	}

	public static String getLogoutURL() {
		return StaticDatas.ServerIP + "/appx/logout.as";
	}

	/**
	 * The hour and day power and voltage builders below share one pattern: an XML file on the
	 * device, or a server query path with the same base name.
	 */
	public static String getPowerHourURL() {
		String url = "";
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/hourPowers.xml";
		} else {
			url = StaticDatas.ServerIP + "/appx/query/hourPowers.as";
		}
		return url;
	}

	public static String getPowerDayURL() {
		String url = "";
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/dayPowers.xml";
		} else {
			url = StaticDatas.ServerIP + "/appx/query/dayPowers.as";
		}
		return url;
	}

	public static String getVoltageHourURL() {
		String url = "";
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/hourVoltages.xml";
		} else {
			url = StaticDatas.ServerIP + "/appx/query/hourVoltages.as";
		}
		return url;
	}

	public static String getVoltageDayURL() {
		String url = "";
		if (StaticDatas.WanORLan.equals("LAN") && StaticDatas.deviceData != null) {
			url = "http://" + StaticDatas.deviceData.getIp() + ":"
					+ StaticDatas.deviceData.getPort() + "/dayVoltages.xml";
		} else {
			url = StaticDatas.ServerIP + "/appx/query/dayVoltages.as";
		}
		return url;
	}

	// ---------------------------------

	public static String getAccountLoginURL() {
		return StaticDatas.ServerIP + "/appx/login.as";
	}

	public static String getUptownAlarmsURL() {
		return StaticDatas.ServerIP + "/appx/query/uptownAlarms.as";
	}

	public static String getUptownMonthAlarmsURL() {
		return StaticDatas.ServerIP + "/appx/query/uptownMonthAlarms.as";
	}

	public static String getUptownHoursOfDayVoltageURL() {
		return StaticDatas.ServerIP + "/appx/query/uptownHoursOfDayVoltage.as";
	}

	public static String getUptownDaysOfMonthVoltageURL() {
		return StaticDatas.ServerIP + "/appx/query/uptownDaysOfMonthVoltage.as";
	}

	public static String getUptownHoursOfDayPowerURL() {
		return StaticDatas.ServerIP + "/appx/query/uptownHoursOfDayPower.as";
	}

	// ----------------------个人------------------------------
	public static String getIdentifyURL() {
		return StaticDatas.ServerIP + "/appx/sms/identify2.as";
	}

	// ----------------------------用户注册修改信息----------------------------------
	// 注册
	public static String getRegUserURL() {
		return StaticDatas.ServerIP + "/appx/personal/normal/reg.as";
	}
	/**
	 * Returns the same registerAfterCancel.as endpoint as getUserRegisterCancelURL.
	 */
	public static String getRegAfterUserURL() {
		return StaticDatas.ServerIP + "/appx/personal/user/registerAfterCancel.as";
	}

	// 忘记密码
	public static String getPwdChgURL() {
		return StaticDatas.ServerIP + "/appx/personal/normal/pwdchg.as";
	}

	// 登陆
	public static String getUserLoginURL() {
		return StaticDatas.ServerIP + "/appx/personal/normal/login.as";
	}

	// 第三方登陆
	public static String getThirdPartyLoginURL() {
		return StaticDatas.ServerIP + "/appx/personal/thirdparty/login.as";
	}

	// 注销
	public static String getUserCancelURL() {
		return StaticDatas.ServerIP + "/appx/personal/user/cancel.as";
	}
	// 撤销注销
	public static String getUserRecallCancelURL() {
		return StaticDatas.ServerIP + "/appx/personal/user/recallCancel.as";
	}
	// 注销后重新注册
	public static String getUserRegisterCancelURL() {
		return StaticDatas.ServerIP + "/appx/personal/user/registerAfterCancel.as";
	}
	// 获取用户信息
	public static String getUserInfoURL() {
		return StaticDatas.ServerIP + "/appx/personal/user/info.as";
	}

	// 修改用户信息
	public static String getModifyUserInfoURL() {
		return StaticDatas.ServerIP + "/appx/personal/user/modify.as";
	}

	// 上传图标
	public static String getUploadIconURL() {
		return StaticDatas.ServerIP + "/appx/personal/user/icon/upload.as";
	}

	// ---------------------------------设备相关------------------------
	// 获取用户设备列表
	public static String getUserDevicesURL() {
		return StaticDatas.ServerIP + "/appx/personal/box/list.as";
	}

	// 添加设备
	public static String getAddDeviceURL() {
		return StaticDatas.ServerIP + "/appx/personal/box/add.as";
	}

	// 删除设备
	public static String getDeleteDeviceURL() {
		return StaticDatas.ServerIP + "/appx/personal/box/del.as";
	}

	// 更新设备
	public static String getModDeviceURL() {
		return StaticDatas.ServerIP + "/appx/personal/box/mod.as";
	}

	// 获取WIFIS列表
	public static String getWifisURL() {
		// Like getPostctrlURL, this always targets the device and needs StaticDatas.deviceData to
		// be set.
		return "http://" + StaticDatas.deviceData.getIp() + ":"
				+ StaticDatas.deviceData.getPort() + "/wifis.xml";
	}

	/**
	 * Returns the same address as getPostctrlURL.
	 */
	public static String getSWITCH_SCANURL() {
		return "http://" + StaticDatas.deviceData.getIp() + ":"
				+ StaticDatas.deviceData.getPort() + "/postctrl.htm";
	}

	public static String getSaveDeviceShare() {
		return StaticDatas.ServerIP + "/appx/personal/saveDeviceShare.as";
	}

	// 场景相关

	public static String getCombineScene() {
		return StaticDatas.ServerIP + "/appx/personal/combine/scene/list.as";
	}

	public static String getCombineSceneDetail() {
		return StaticDatas.ServerIP + "/appx/personal/combine/scene/detail.as";
	}

	public static String getCombineSave() {
		return StaticDatas.ServerIP + "/appx/personal/combine/scene/save.as";
	}

	public static String getCombineDelete() {
		return StaticDatas.ServerIP + "/appx/personal/combine/scene/delete.as";
	}

	public static String getSmsCodeSendURL() {
		return StaticDatas.ServerIP + "/appx/personal/half_login/sms_code/send.as";
	}

	public static String getSmsCodeVerifyURL() {
		return StaticDatas.ServerIP + "/appx/personal/half_login/sms_code/verify.as";
	}


	//----------------------------------------------------------------

		public static String getPublicKeyURL() {
			// Unlike the other builders, this one carries a fixed query parameter, kf=base64.
			return StaticDatas.ServerIP + "/portal/v5/gbl/bpk.as?kf=base64";
		}

		
	
		/**
		 * This is the only builder based on AppVersionServer rather than ServerIP, so version
		 * checks go to a separate host.
		 */
		public static String getAppVersion() {
			return StaticDatas.AppVersionServer + "/app/query/appVersion.as";
		}
}
