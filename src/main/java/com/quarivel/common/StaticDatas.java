/*
 * Process-wide mutable state held in public static fields, read and written directly by the URL
 * builders, the polling threads and their response handlers. It holds the server base addresses,
 * the LAN/WAN mode, the selected device, the latest real-time data and the shared HTTP clients.
 */
package com.quarivel.common;

import com.quarivel.activity.MainActivity;
import com.quarivel.model.AccountLoginData;
import com.quarivel.model.ActionData;
import com.quarivel.model.AlarmData;
import com.quarivel.model.AlarmRecData;
import com.quarivel.model.ChannelData;
import com.quarivel.model.ChannelStateData;
import com.quarivel.model.ConditionData;
import com.quarivel.model.DeviceData;
import com.quarivel.model.EleApplData;
import com.quarivel.model.EleApplRecData;
import com.quarivel.model.ExecuteChannelsData;
import com.quarivel.model.RealTimeData;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StaticDatas {
	/**
	 * Base of every server URL in GetURL except the version check; the paths appended there begin
	 * with '/', so this value ends without one.
	 */
	public static String ServerIP = "https://app.appserver.example";
	public static String AppVersionServer = "https://v5.apptest.example";
	/**
	 * The IPv4 limited broadcast address.
	 */
	public static String DiscoveryIP = "255.255.255.255";
	public static String StaticPhone = "";
	/**
	 * Root folder for the Cache files written by Power and RealTime.
	 */
	public static String baseSaveUrl = "/sdcard/HGJ";
	public static boolean isAddBox = false;
	public static boolean isAddEleBox = false;
	public static boolean isSignin = true;

// 登陆保存
	public static boolean isStorage = true;

	public static String userId = null;
	public static HashMap<String, DeviceData> userDeviceDatas = new HashMap<String, DeviceData>();
	public static List<DeviceData> userDevices = new ArrayList<DeviceData>();
	public static boolean isRef = false;

	/**
	 * GetURL compares this with "LAN" exactly; any other value, including this default, selects
	 * the server URLs.
	 */
	public static String WanORLan = "WAN";

	public static HashMap<String, DeviceData> deviceDatas = new HashMap<String, DeviceData>();
	/**
	 * The selected device; while it is null, GetURL falls back to server URLs and the polling
	 * threads send no HTTP requests.
	 */
	public static DeviceData deviceData = null;

	// 实时数据
	public static RealTimeData realTimeData = null;
	// 实时数据节点
	public static HashMap<String, String> nodeDatas = new HashMap<String, String>();
	// 实时数据通道
	public static HashMap<String, ChannelData> channelDatas = new HashMap<String, ChannelData>();

	// 电器表数据
	public static EleApplData eleApplData = null;
	// 电器表对象记录
	public static HashMap<String, List<EleApplRecData>> channelEleAppDatas = new HashMap<String, List<EleApplRecData>>();
	// 警告数据
	public static AlarmData alarmData = null;
	// 报警电器表列表<通道，<浮筒/温感，对象>>
	public static HashMap<String, HashMap<String, AlarmRecData>> eleAppStateDatas = new HashMap<String, HashMap<String, AlarmRecData>>();

	public static List<ExecuteChannelsData> executeChannelsData = new ArrayList<ExecuteChannelsData>();
	public static List<ConditionData> conditionData = new ArrayList<ConditionData>();
	public static List<ActionData> actionData = new ArrayList<ActionData>();
	public static boolean isShowNewAlarm = true;
	public static HashMap<String, ChannelStateData> channelStates = new HashMap<String, ChannelStateData>();

	/**
	 * When set, both polling threads use this client instead of their own.
	 */
	public static AsyncHttpClient client = null;

	public static MainActivity mainActivity = null;

	public static boolean isActive = false;

	// ----------------------个人------------------------------

	// 个人登陆获取的数据
	public static AccountLoginData accountData = null;
	public static AsyncHttpClient accountClient = null;
	public static AsyncHttpClient codeClient = null;
	public static AsyncHttpClient mobileClient = null;

	public static List<String> alarmList = new ArrayList<String>();
	// 是否启用UDP实时
	public static boolean isRealTimeUDP = true;
	public static boolean isDiscoveryUDP = true;

// 判断App是否是更新版本
	public static boolean isAppUpgradeVersion = true;

	public static String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCYLCVxiOQCqKI8gsZhgtRvmYhWjGVExeAps/NWyeOKS3cHqMhMoeVveXpRkEZ7A8cIxK9aRfVjecpjWGYVUcL6RBhlk4bOUkF7vj1wa4IBnTZizEzd4OpEZxn9Hny5SL0+PFViQP7gqSmUsKaIyMe5DglfggMdZuDWRwmlD7Zl9QIDAQAB";

	// 0 1 2 手机号 邮箱 主账号
	public static int loginType = 0;

	
	//登陆 注册注销
	public static String[] loginValues = null;
}
