/*
 * Turns JSON replies from the device's local interface and from the server into the app's model
 * objects. Several parsers also copy what they read into shared state in StaticDatas or into local
 * database tables. Each public static method takes one response string and first checks for a
 * marker such as "code": or "data":[ by substring search. It then catches parse exceptions, so a
 * bad reply yields defaults, null or a fixed failure text instead of an exception. Many list
 * parsers first rewrite a bare top-level array into an object with a "data" key, so both shapes go
 * through one path. Callers read the returned objects and, for the real-time, appliance, alarm,
 * login and device parsers, the StaticDatas fields those parsers refresh.
 */
package com.quarivel.toole;

import android.content.Context;

import com.quarivel.common.StaticDatas;
import com.quarivel.db.ControlSwitchsDB;
import com.quarivel.db.DevicesDB;
import com.quarivel.db.WiringDB;
import com.quarivel.model.AccountAlarmData;
import com.quarivel.model.AccountInforData;
import com.quarivel.model.AccountLoginData;
import com.quarivel.model.ActionData;
import com.quarivel.model.AlarmData;
import com.quarivel.model.AlarmRecData;
import com.quarivel.model.AppVersionData;
import com.quarivel.model.ChannelData;
import com.quarivel.model.CombineScenData;
import com.quarivel.model.CombineScenDetailData;
import com.quarivel.model.ConditionData;
import com.quarivel.model.DeviceData;
import com.quarivel.model.EleApplData;
import com.quarivel.model.EleApplRecData;
import com.quarivel.model.ElectricityData;
import com.quarivel.model.ElectricityRecData;
import com.quarivel.model.LeakData;
import com.quarivel.model.MyChartData;
import com.quarivel.model.RealTimeData;
import com.quarivel.model.TimerData;
import com.quarivel.model.TimerRecData;
import com.quarivel.model.UptownAlarmData;
import com.quarivel.model.UserData;
import com.quarivel.model.UserPersonal;
import com.quarivel.model.WeatherData;
import com.quarivel.model.WifiData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsers and keeps no fields of its own. Everything it changes lives in
 * StaticDatas, in the wiring, control-switch and device tables, or in lists passed in by callers.
 */
public class AnalyticalTooles {

	// 判断回传的json数据是否正常
	public static boolean analyticalLoginData(String response, boolean isSave, boolean isLan, boolean isLogin, int statusCode) {
		// Returns true only when statusCode is 200, the body contains a "code" key and that code
		// equals "0". On any other outcome it may store a text as StaticDatas.deviceData's fail
		// message. isLogin decides whether a non-200 status or a missing "code" is reported
		// there. isLan decides how the text for a non-zero code is chosen.
		boolean    flag    = false;
		// Default text stored as the fail message for a transport failure or a missing "code" key.
		// In the LAN branch it also stays as the text when a non-zero code arrives without a
		// "message" key.
		String message = "连接失败" ;
		if (statusCode != 200) {
			if(StaticDatas.deviceData!=null && isLogin)StaticDatas.deviceData.setFailMessage(message);
		} else {
			// Clears any earlier fail message as soon as a 200 arrives, so text left by a previous
			// request is not shown for a reply that turns out to be accepted.
			if(StaticDatas.deviceData!=null)StaticDatas.deviceData.setFailMessage(null);
			// An empty body with status 200 skips all parsing and returns false, with the fail
			// message left cleared.
			if (!response.equals("")) {
				if(isLan){
					// A substring test guards the parse: a body without "code": returns early and
					// never reaches the JSON parser.
					if (response.indexOf("\"code\":") == -1) {
						if(StaticDatas.deviceData!=null && isLogin)StaticDatas.deviceData.setFailMessage(message);
						return flag;
					} else {
						try {
							JSONObject reply = new JSONObject(response);
							// getString throws JSONException when "code" is not a top-level key
							// (for instance when the text only appears nested). The catch below
							// then leaves flag false.
							String     code    = reply.getString("code");
							if (code != null && !code.equals("0")) {
								if (StaticDatas.deviceData != null) {
									String msg = message;
									// The message is read only when its key appears in the text.
									// Otherwise msg keeps the default text, so a non-zero code
									// with no message key reports the default text rather than the
									// save text.
									if (response.indexOf("\"message\":") != -1) msg = reply.getString("message");
									if (msg != null && msg.length() != 0){
										message = msg;
									}else if(isSave){
										message = "保存失败";
									}
									// Written only when deviceData exists. With no device, a
									// non-zero code still returns false but leaves no text
									// anywhere.
									StaticDatas.deviceData.setFailMessage(message);
								}
							}else {
								flag = true;
							}
						} catch (JSONException e) {
						}
					}
				}else{
					if (response.indexOf("\"code\":") == -1) {
						if(StaticDatas.deviceData!=null && isLogin)StaticDatas.deviceData.setFailMessage(message);
						return flag;
					} else {
						try {
							JSONObject reply = new JSONObject(response);
							String     code    = reply.getString("code");
							// Unlike the LAN branch, the fail message here is not gated on isLogin
							// and is set only when the reply carries a message. A non-zero code
							// without one leaves the message cleared.
							if (code != null && code.equals("0")) {
								flag = true;
							} else {
								if (response.indexOf("\"message\":") != -1) {
									String msg = reply.getString("message");
									// Any server message containing the offline marker text is
									// replaced by one fixed sentence, so the user sees the same
									// wording whatever the server adds around it.
									if (msg != null && msg.indexOf("不在线") != -1){
										msg = "您连接的电箱不在线";
									}
									if(StaticDatas.deviceData!=null)StaticDatas.deviceData.setFailMessage(msg);
								}
							}
						} catch (JSONException e) {
						}
					}
				}
			}
		}
		// flag becomes true only through a parsed code of "0". Every early return and every
		// swallowed JSONException yields false.
		return flag;
	}

	// 解析返回的实时用电数据----回传的为单机或则单机集中器对应的状态数据
	public static RealTimeData analyticalRealTimeData(String response, Context context) {
		// Accepts two response shapes. One is a "data" array of channel objects with an optional
		// "deviceinfo" block. The other is a "distributbox" object whose "Breakers" object holds
		// one entry per breaker. Both paths build one ChannelData per module and add it to the
		// result when it has an addr and a title. For modules of the current device, they also
		// refresh the wiring table, StaticDatas.nodeDatas, StaticDatas.channelDatas and the
		// control-switch table. StaticDatas.deviceData must be non-null whenever such a module is
		// present; with no login id only modules that name no mac are taken as its own.
		RealTimeData realData   = new RealTimeData();
		// Both tables are opened before parsing and closed at the end, because each module found
		// may update its wiring row and its control-switch row during the loop.
		ControlSwitchsDB controlSwitchsDB = new ControlSwitchsDB(context);
		controlSwitchsDB.open();
		WiringDB   wiringDB        = new WiringDB(context);
		wiringDB.open();
		// Any reply that mentions "code": gets verId "ok" before shape detection, so a reply
		// matching neither shape still differs from an empty one.
		if (response.length() > 0 && response.indexOf("\"code\":") != -1) {
			realData.setVerId("ok");
		}
		// Shape detection is by substring. A "data":[ array wins, and the "distributbox":{ object
		// is tried only when that marker is absent.
		if (!response.equals("")) {
			if (response.indexOf("\"data\":[") != -1) {
				try {
					realData.setVerId("ok");
					JSONObject jsonObject    = new JSONObject(response);
					// getJSONObject throws when deviceinfo is absent. Keeping this block in its
					// own try lets the channel loop below run even without deviceinfo.
					JSONObject deviceinfo = jsonObject.getJSONObject("deviceinfo");
					if (deviceinfo != null) {
						String timezoneId = "";
						String datetime = "";
						String panelState = "";
						// Missing deviceinfo fields are stored as empty strings. The updateTime
						// handling below treats an empty date time as "no time yet".
						if (deviceinfo.has("datetime")) datetime = deviceinfo.getString("datetime");
						if (deviceinfo.has("timezoneId")) timezoneId = deviceinfo.getString("timezoneId");
						if (deviceinfo.has("panelState")) panelState = deviceinfo.getString("panelState");
						realData.setDateTime(datetime);
						realData.setTimezoneId(timezoneId);
						realData.setPanelState(panelState);
					}
				} catch (JSONException e) {
				}
				try {
					// Replaces the "ok" set above, so after this branch verId is " " even when the
					// array turns out to be empty.
					realData.setVerId(" ");
					JSONArray retData = new JSONObject(response).getJSONArray("data");
					if (retData != null) {
						int length = retData.length();
						if (length > 0) {
							// Each channel object becomes one ChannelData with its values kept as
							// strings. Readings default to "0" and the power factor to "". A value
							// that getDouble or getInt rejects throws, and the catch at the end
							// skips every remaining channel.
							for (int i = 0; i < retData.length(); i++) {
								JSONObject channel         = retData.getJSONObject(i);
								String     aPowerFactor    = "";
								String     aTemp    = "0";
								String     aCurrent       = "0";
								String     aLeakage       = "0";
								String     aVoltage  = "0";
								String     aPower       = "0";
								// Single-phase readings come from the a-prefixed keys. For
								// three-phase modules they are later replaced by the g-prefixed
								// values.
								if (channel.has("aA")) aCurrent       = channel.getDouble("aA") + "";
								if (channel.has("aLd")) aLeakage       = channel.getDouble("aLd") + "";
								if (channel.has("aT")) aTemp = channel.getDouble("aT") + "";
								if (channel.has("aV")) aVoltage = channel.getDouble("aV") + "";
								if (channel.has("aW")) aPower    = channel.getDouble("aW") + "";
								String power = "0";
								if (channel.has("power")) {
									power = channel.getDouble("power") + "";
								}
								String limitProtType       = "0";
								String prompetType         = "0";
								String limitProtValue      = "0";
								String limitProtCurrent    = "0";
								String limitProtVoltage    = "0";
								String limitProtPowerCost  = "0";
								String limitProtResetPoint = "0";
								// The mx* limit fields are stored as integer text, except mxgl,
								// which is read as text and rounded below.
								if (channel.has("mxdw")) {
									limitProtCurrent = channel.getInt("mxdw") + "";
								}
								if (channel.has("mxgg")) {
									limitProtPowerCost = channel.getInt("mxgg") + "";
								}
								if (channel.has("mxgl")) {
									limitProtValue = channel.getString("mxgl");
								}
								// Rounds the text to the nearest integer: "12.6" becomes "13", and
								// the default "0" stays "0". Text that Float.parseFloat rejects
								// throws NumberFormatException, which the catch swallows, so no
								// later channel is parsed.
								if (limitProtValue != null && limitProtValue.length() > 0) {
									limitProtValue = Math.round(Float.parseFloat(limitProtValue)) + "";
								}
								if (channel.has("mxgw")) {
									limitProtVoltage    = channel.getInt("mxgw") + "";
								}
								if (channel.has("mxgy")) {
									limitProtType    = channel.getInt("mxgy") + "";
								}
								if (channel.has("mxld")) {
									prompetType = channel.getInt("mxld") + "";
								}
								if (channel.has("mxqy")) {
									limitProtResetPoint = channel.getInt("mxqy") + "";
								}
								String macAddress = "";
								String log  = "";
								boolean validity      = true;
								boolean isEnableAlarm      = false;
								boolean isEnableTrip      = false;
								String aModule = "";
								String spec = "";
								String title = "";
								String ver = "";
								String icon = "";
								String alarmEnable = "";
								String tripEnable = "";
								String addr = "";
								String alarm = "";
								// Both default to 1 when the reply has no leakageFlag or control
								// key.
								Integer leakageState = 1;
								Integer switchState = 1;
								//数据显示:0.数据不显示，1.数据显示
								Integer dataDisplay = 1;
								// addr and alarm are integers kept as decimal text. An empty addr
								// later keeps the module out of realData's module list and out of
								// shared state.
								if (channel.has("addr")) {
									addr = channel.getInt("addr")+"";
								}
								if (channel.has("alarm")) {
									alarm = channel.getInt("alarm")+"";
								}
								boolean enablectrl=true;
								// enablenetctrl and oc default to true when absent. oc can still
								// be overridden further down by the cached channel state or by the
								// line type.
								if (channel.has("enablenetctrl")) enablectrl         = channel.getBoolean("enablenetctrl");
								boolean oc=true;
								if (channel.has("oc")) oc         = channel.getBoolean("oc");//获取开断操作的状态  true、false
								boolean localLock=false;
								// Flag keys may arrive as strings, numbers or booleans. For a
								// string only "0" means false; for a number only 0 means false. A
								// JSON null arrives as JSONObject.NULL, matches no branch and
								// keeps the default.
								if (channel.has("localLock")){
									if (channel.get("localLock") != null) {
										if(channel.get("localLock") instanceof String){
											String s = channel.getString("localLock");
											if(s==null){
												localLock=true;
											}else if(s.equals("0")){
												localLock=false;
											}else{
												localLock=true;
											}
										}else if(channel.get("localLock") instanceof Number){
											int s = channel.getInt("localLock");
											if(s==0){
												localLock=false;
											}else{
												localLock=true;
											}
										}else if(channel.get("localLock") instanceof Boolean){
											localLock = channel.getBoolean("localLock");
										}
									}
								}//获取本地开关锁的状态 true、false
								// Parsed with the same string, number and boolean rules as
								// localLock. The result feeds both abnormalUnlockEnable and
								// lockFlag on the ChannelData.
								boolean abnormalUnlockEnable=false;
								if (channel.has("abnormalUnlockEnable")) {
									if (channel.get("abnormalUnlockEnable") != null) {
										if(channel.get("abnormalUnlockEnable") instanceof String){
											String s = channel.getString("abnormalUnlockEnable");
											if(s==null){
												abnormalUnlockEnable=true;
											}else if(s.equals("0")){
												abnormalUnlockEnable=false;
											}else{
												abnormalUnlockEnable=true;
											}
										}else if(channel.get("abnormalUnlockEnable") instanceof Number){
											int s = channel.getInt("abnormalUnlockEnable");
											if(s==0){
												abnormalUnlockEnable=false;
											}else{
												abnormalUnlockEnable=true;
											}
										}else if(channel.get("abnormalUnlockEnable") instanceof Boolean){
											abnormalUnlockEnable = channel.getBoolean("abnormalUnlockEnable");
										}
									}
								}//异常开锁状态
								if (channel.has("mac")) macAddress         = channel.getString("mac");
								if (channel.has("model")) aModule            = channel.getString("model");
								if (channel.has("specification")) spec               = channel.getString("specification");
								if (channel.has("title")) title              = channel.getString("title");
								if (channel.has("version")) ver                = channel.getString("version");
								if (channel.has("iconUrl")) icon               = channel.getString("iconUrl");
								// validity defaults to true, so a module that omits the key is
								// treated as valid.
								if (channel.has("validity")) validity       = channel.getBoolean("validity");//获取设备的是否有效的状态。
								if (channel.has("enableAlarm")) alarmEnable         = channel.getString("enableAlarm");
								// Each enable string is kept only when its isEnableAlarm or
								// isEnableTrip flag is present and true; otherwise it becomes
								// null. A module that sends enableAlarm without isEnableAlarm is
								// therefore stored with a null alarm mask.
								isEnableAlarm=false;
								if (channel.has("isEnableAlarm")) isEnableAlarm         = channel.getBoolean("isEnableAlarm");
								if(!isEnableAlarm){
									alarmEnable=null;
								}
								if (channel.has("enableTrip")) tripEnable            = channel.getString("enableTrip");
								isEnableTrip=false;
								if (channel.has("isEnableTrip")) isEnableTrip            = channel.getBoolean("isEnableTrip");
								if(!isEnableTrip){
									tripEnable=null;
								}
								// leakageFlag, control and visibility use the same parsing but
								// yield 1 or 0 instead of a boolean, with 1 when the key is
								// missing.
								if (channel.has("leakageFlag")){
									if (channel.get("leakageFlag") != null) {
										if(channel.get("leakageFlag") instanceof String){
											String s = channel.getString("leakageFlag");
											if(s==null){
												leakageState=1;
											}else if(s.equals("0")){
												leakageState=0;
											}else{
												leakageState=1;
											}
										}else if(channel.get("leakageFlag") instanceof Number){
											int s = channel.getInt("leakageFlag");
											if(s==0){
												leakageState=0;
											}else{
												leakageState=1;
											}
										}else if(channel.get("leakageFlag") instanceof Boolean){
											leakageState = channel.getBoolean("leakageFlag")?1:0;
										}
									}
								}//模块是否有漏电功能
								if (channel.has("control")){
									if (channel.get("control") != null) {
										if(channel.get("control") instanceof String){
											String s = channel.getString("control");
											if(s==null){
												switchState=1;
											}else if(s.equals("0")){
												switchState=0;
											}else{
												switchState=1;
											}
										}else if(channel.get("control") instanceof Number){
											int s = channel.getInt("control");
											if(s==0){
												switchState=0;
											}else{
												switchState=1;
											}
										}else if(channel.get("control") instanceof Boolean){
											switchState = channel.getBoolean("control")?1:0;
										}
									}
								}//模块是否有开关功能
								if (channel.has("visibility")){
									if (channel.get("visibility") != null) {
										if(channel.get("visibility") instanceof String){
											String s = channel.getString("visibility");
											if(s==null){
												dataDisplay=1;
											}else if(s.equals("0")){
												dataDisplay=0;
											}else{
												dataDisplay=1;
											}
										}else if(channel.get("visibility") instanceof Number){
											int s = channel.getInt("visibility");
											if(s==0){
												dataDisplay=0;
											}else{
												dataDisplay=1;
											}
										}else if(channel.get("visibility") instanceof Boolean){
											dataDisplay = channel.getBoolean("visibility")?1:0;
										}
									}
								}//数据是否显示
								// On this path the elecProtect key sets autoClose; the
								// distributbox path reads a key named autoClose instead.
								boolean autoClose=false;
								if (channel.has("elecProtect")){
									if (channel.get("elecProtect") != null) {
										if(channel.get("elecProtect") instanceof String){
											String s = channel.getString("elecProtect");
											if(s==null){
												autoClose=true;
											}else if(s.equals("0")){
												autoClose=false;
											}else{
												autoClose=true;
											}
										}else if(channel.get("elecProtect") instanceof Number){
											int s = channel.getInt("elecProtect");
											if(s==0){
												autoClose=false;
											}else{
												autoClose=true;
											}
										}else if(channel.get("elecProtect") instanceof Boolean){
											autoClose = channel.getBoolean("elecProtect");
										}
									}
								}//自动闭合
								// remoteLock follows the localLock rules and defaults to false
								// when the key is missing.
								boolean remoteLock=false;
								if (channel.has("remoteLock")){
									if (channel.get("remoteLock") != null) {
										if(channel.get("remoteLock") instanceof String){
											String s = channel.getString("remoteLock");
											if(s==null){
												remoteLock=true;
											}else if(s.equals("0")){
												remoteLock=false;
											}else{
												remoteLock=true;
											}
										}else if(channel.get("remoteLock") instanceof Number){
											int s = channel.getInt("remoteLock");
											if(s==0){
												remoteLock=false;
											}else{
												remoteLock=true;
											}
										}else if(channel.get("remoteLock") instanceof Boolean){
											remoteLock = channel.getBoolean("remoteLock");
										}
									}
								}//获取远程开关锁的状态 true、false
								// totalChannelId may be text or a number. "-1" marks the module as
								// a total-channel line, and any other non-empty value is stored
								// against addr in the wiring table.
								String totalChannel="";
								if (channel.has("totalChannelId")){
									if (channel.get("totalChannelId") != null) {
										if(channel.get("totalChannelId") instanceof String){
											totalChannel=channel.getString("totalChannelId");
										}else if(channel.get("totalChannelId") instanceof Number){
											totalChannel=channel.getInt("totalChannelId")+"";
										}
									}
								}
								if (channel.has("aPF")) aPowerFactor    = channel.getDouble("aPF") + "";
								// realData's date time ends up as the latest time seen. The first
								// updateTime fills an empty value, and a later one replaces it
								// only when it parses as later. If either string fails the
								// yyyy-MM-dd HH:mm:ss pattern, the incoming one is taken.
								if (channel.has("updateTime")) {
									log = channel.getString("updateTime");
									if(log!=null && log.length()>0){
										if (realData.getDateTime() == null ||realData.getDateTime().length()<=0) {
											realData.setDateTime(log);
										}else{
											try {
												SimpleDateFormat sdf              = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												Date             date             = sdf.parse(log);
												Date             dateBackup       = sdf.parse(realData.getDateTime());
												if (dateBackup.compareTo(date) < 0) {
													realData.setDateTime(log);
												}
											}catch (Exception e){
												realData.setDateTime(log);
											}
										}
									}
								}
								ChannelData _roadData = new ChannelData();
								String lineType="220";
								// Line type defaults to "220" when the key is absent, which
								// selects the single-phase layout.
								if (channel.has("lineType")) lineType = channel.getString("lineType");
								// "380" and "180" select the three-phase layout. The a, b and c
								// phase readings and the n readings go into the per-phase fields.
								// The a-variables are then overwritten by the g-prefixed keys, so
								// the summary fields A_v, A_a, A_t, A_ld, A_p and the power factor
								// carry those values.
								if(lineType!=null && (lineType.equals("380") || lineType.equals("180"))){
									String bVoltage         = "0";
									String bCurrent         = "0";
									String bTemp = "0";
									String bPower = "0";
									String bPowerFactor = "0";
									String cVoltage         = "0";
									String cCurrent         = "0";
									String cTemp = "0";
									String cPower = "0";
									String cPowerFactor = "0";
									String nCurrent = "0";
									String nTemp = "0";
									if (channel.has("bA"))           bCurrent               = channel.getDouble("bA") + "";
									if (channel.has("bT"))           bTemp               = channel.getDouble("bT") + "";
									if (channel.has("bV"))           bVoltage               = channel.getDouble("bV") + "";
									if (channel.has("bW"))bPower      = channel.getDouble("bW") + "";
									if (channel.has("bPF"))      bPowerFactor = channel.getDouble("bPF")+"";
									if (channel.has("cA")) cCurrent              = channel.getDouble("cA") + "";
									if (channel.has("cT")) cTemp              = channel.getDouble("cT") + "";
									if (channel.has("cV")) cVoltage              = channel.getDouble("cV") + "";
									if (channel.has("cW")) cPower       = channel.getDouble("cW") + "";
									if (channel.has("cPF")) cPowerFactor        = channel.getDouble("cPF") + "";
									if (channel.has("nA")) nCurrent     = channel.getDouble("nA") + "";
									if (channel.has("nT")) nTemp        = channel.getDouble("nT") + "";
									_roadData.setaV(aVoltage);
									_roadData.setaA(aCurrent);
									_roadData.setaT(aTemp);
									_roadData.setaW(aPower);
									_roadData.setaPF(aPowerFactor);
									_roadData.setbV(bVoltage);
									_roadData.setbA(bCurrent);
									_roadData.setbT(bTemp);
									_roadData.setbW(bPower);
									_roadData.setbPF(bPowerFactor);
									_roadData.setcV(cVoltage);
									_roadData.setcA(cCurrent);
									_roadData.setcT(cTemp);
									_roadData.setcW(cPower);
									_roadData.setcPF(cPowerFactor);
									_roadData.setnA(nCurrent);
									_roadData.setnT(nTemp);
									// These overwrites happen after setaV through setnT. The
									// phase-A fields therefore keep the aV and aA values, while
									// the summary setters below receive gV and gA.
									if (channel.has("gA")) aCurrent       = channel.getDouble("gA") + "";
									if (channel.has("gLd")) aLeakage       = channel.getDouble("gLd") + "";
									if (channel.has("gT")) aTemp = channel.getDouble("gT") + "";
									if (channel.has("gV")) aVoltage = channel.getDouble("gV") + "";
									if (channel.has("gW")) aPower    = channel.getDouble("gW") + "";
									if (channel.has("gPF")) aPowerFactor = channel.getDouble("gPF") + "";
								} else {
									// Single-phase modules take only their temperature from gT
									// when present; their other readings stay from the a-prefixed
									// keys.
									if (channel.has("gT")) aTemp = channel.getDouble("gT") + "";
								}
								// A non-empty result from Tooles.channelState overrides the
								// reply's oc, and only the exact text "true" gives true.
								String result = Tooles.channelState(addr);
								if (result != null && result.length() > 0) oc=(result.equals("true"))?true:false;
								if (spec != null && spec.length() > 0) {
									// Removes every upper- and lower-case A, so "63A" becomes
									// "63".
									spec = spec.replace("A", "").replace("a", "");
								}
								// Line types "120" and "180" always report oc true, overriding
								// both the reply and the cached channel state.
								if(lineType!=null && (lineType.equals("120") || lineType.equals("180"))){
									oc=true;
								}
								_roadData.setType(lineType);//单相/三相模块
								_roadData.setModel(aModule);
								_roadData.setVer(ver);
								_roadData.setInfoId(addr);
								_roadData.setName(title);
								_roadData.setAbnormalUnlockEnable(abnormalUnlockEnable);
								_roadData.setLockFlag(abnormalUnlockEnable);
								_roadData.setEnableAlarm(alarmEnable);
								_roadData.setEnableTrip(tripEnable);
								_roadData.setLocalLock(localLock);
								_roadData.setEnablectrl(enablectrl);
								_roadData.setAutoClose(autoClose?1:0);
								_roadData.setRemoteLock(remoteLock);
								_roadData.setLeakageFlag(leakageState);
								_roadData.setValidity(validity);
								_roadData.setOc(oc);
								// Level -1 and wiring type 3 are fixed for every module parsed
								// here; the distributbox path sets the same values.
								_roadData.setLevel(-1);
								_roadData.setWiringType(3);
								_roadData.setAlarm(alarm);
								_roadData.setSpecification(spec);
								_roadData.setA_v(aVoltage);
								_roadData.setA_a(aCurrent);
								_roadData.setA_t(aTemp);
								_roadData.setA_ld(aLeakage);
								_roadData.setA_p(aPower);
								_roadData.setPower(power);
								_roadData.setMxgy(limitProtType);
								_roadData.setMxqy(limitProtResetPoint);
								_roadData.setMxgw(limitProtVoltage);
								_roadData.setMxdw(limitProtCurrent);
								_roadData.setMxld(prompetType);
								_roadData.setMxgl(limitProtValue);
								_roadData.setMxgg(limitProtPowerCost);
								_roadData.setIconUrl(icon);
								_roadData.setControl(switchState);
								_roadData.setVisibility(dataDisplay);
								// Only "-1" sets the dead-line flag; other ids leave it at the
								// ChannelData default.
								if(totalChannel!=null && totalChannel.equals("-1")) {
									_roadData.setDeadLine(true);//是否为总通道数据
								}
								_roadData.setTotalChannelId(totalChannel);
								_roadData.setA_cosinp(aPowerFactor);
								// The return value is not stored, so on this path lockFlag keeps
								// the abnormalUnlockEnable value set above. The distributbox path
								// stores the result instead.
								Tooles.getLockFlag(_roadData, 0, 0);
								// Modules without an addr or a title are neither added to
								// realData's module list nor written to shared state. They can
								// still reach setTotalRoadData or setLineData below.
								if(addr!=null && addr.length()>0 && title!=null && title.length()>0) {
									boolean saveMark = false;
									// A module whose mac is empty, or matches the login id
									// ignoring case ("ab12" against "AB12"), counts as the current
									// device's and refreshes shared state. Other modules are only
									// returned in realData.
									String user  = StaticDatas.deviceData.getLoginId() == null ? "" : StaticDatas.deviceData.getLoginId().toUpperCase();
									String mac1 = macAddress==null?"":macAddress;
									if (mac1.length() == 0) {
										saveMark = true;
									} else {
										if (user.equals(mac1.toUpperCase())) {
											saveMark = true;
										}
									}
									if(saveMark){
										// Keeps the wiring table in step with the reply. A
										// non-empty totalChannelId is inserted when addr has no
										// row and updated when it differs; an empty one deletes
										// the row for addr.
										if (totalChannel != null && totalChannel.length() > 0) {
											String   channelWiring    = wiringDB.getTotalChannelId(addr);
											if (channelWiring != null && channelWiring.length() > 0) {
												if (!totalChannel.equals(channelWiring)) {
													wiringDB.update(addr, totalChannel);
												}
											} else {
												wiringDB.insert(addr, totalChannel);
											}
										} else {
											wiringDB.delete(addr);
										}
										// Called once for each owned module, after its wiring row
										// may have changed, so totals are recomputed against the
										// updated table.
										if (StaticDatas.mainActivity != null) {
											StaticDatas.mainActivity.updateTotalChannelElectricity();
										}
										// Both maps are keyed by addr, so a later module with the
										// same addr replaces the earlier entry.
										StaticDatas.nodeDatas.put(addr, title);
										StaticDatas.channelDatas.put(addr, _roadData);
										// Only addrs already in the control-switch table are
										// updated; new addrs are not inserted here.
										if (controlSwitchsDB.check(addr)) {
											controlSwitchsDB.updateDevice(_roadData);
										}
									}
									realData.setData(_roadData);//添加单个模块的数据
									// Set for each added module, so the result's deviceId is the
									// mac of the last module added, or "" if that module sent no
									// mac.
									realData.setDeviceId(macAddress);
								}
								// The model match is by substring, so any model text containing
								// JZK2L100 is passed to setTotalRoadData.
								if(aModule!=null && aModule.contains("JZK2L100"))realData.setTotalRoadData(_roadData);//总通道数
								if(totalChannel!=null && totalChannel.equals("-1"))realData.setLineData(_roadData);//三相子模块总模数数据
							}
							// Only the total-road list is sorted on this path; the module list
							// keeps the order of the data array.
							if(realData.getTotalRoadDatas().size()>1){
								Collections.sort(realData.getTotalRoadDatas(), new Comparator<Object>() {
									@Override
									public int compare(Object o1, Object o2) {
										ChannelData p1 = (ChannelData)o1;
										ChannelData p2 = (ChannelData)o2;
										String s1 = p1.getInfoId();
										String s2 = p2.getInfoId();
										// Returns -1 only when both ids are numeric and the first
										// is smaller, and 1 otherwise, including for equal ids.
										// For example, "2" against "10" gives -1 and "10" against
										// "2" gives 1.
										if(s1!=null && s2!=null && Tooles.isNumber(s1) && Tooles.isNumber(s2)){
											if(Integer.parseInt(s1)<Integer.parseInt(s2))return -1;
										}
										return 1;
									}
								});
							}
						}
					}
				} catch (JSONException | NumberFormatException e) {
				}
			} else if (response.length() > 0 && response.indexOf("\"distributbox\":{") != -1) {
				// serverinfo is parsed in its own try, so a missing block does not stop the
				// Breakers loop. Its mac becomes realData's deviceId, which the ownership test
				// below uses for every breaker.
				try {
					realData.setVerId("ok");
					JSONObject jsonObject    = new JSONObject(response);
					JSONObject serverinfo = jsonObject.getJSONObject("serverinfo");
					if (serverinfo != null) {
						String macAddress = "";
						String ssid       = "";
						String hardware   = "";
						String version    = "";
						String datetime    = "";
						String timezoneId    = "";
						String ServerProtocol  = "";
						String panelState  = "";
						if (serverinfo.has("mac")) macAddress = serverinfo.getString("mac");
						if (serverinfo.has("ssid")) ssid = serverinfo.getString("ssid");
						if (serverinfo.has("hardware")) hardware = serverinfo.getString("hardware");
						if (serverinfo.has("version")) version = serverinfo.getString("version");
						if (serverinfo.has("datetime")) datetime = serverinfo.getString("datetime");
						if (serverinfo.has("timezoneId")) timezoneId = serverinfo.getString("timezoneId");
						if (serverinfo.has("ServerProtocol")) ServerProtocol = serverinfo.getString("ServerProtocol");
						if (serverinfo.has("panelState")) panelState = serverinfo.getString("panelState");
						realData.setDeviceId(macAddress);
						realData.setSsID(ssid);
						realData.setHardware(hardware);
						realData.setVersion(version);
						realData.setDateTime(datetime);
						realData.setTimezoneId(timezoneId);
						realData.setServerProtocol(ServerProtocol);
						realData.setPanelState(panelState);
					}
				} catch (JSONException e) {
				}
				try {
					JSONObject jsonObject    = new JSONObject(response);
					JSONObject retObj = jsonObject.getJSONObject("distributbox");
					if (retObj != null) {
						JSONObject retData = retObj.getJSONObject("Breakers");
						if (retData != null) {
							// verId becomes " " only when a Breakers object exists; with
							// serverinfo alone it stays "ok".
							realData.setVerId(" ");
							// Breakers is an object whose keys only select the entries. Each
							// breaker's identity comes from its addr field, and the module list is
							// sorted by addr after the loop.
							Iterator<String> iterator = retData.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								JSONObject breakers              = retData.getJSONObject(key);
								if (breakers != null) {
									String                aCurrent       = "0";
									String                aLeakage       = "0";
									String                aTemp    = "0";
									String                aVoltage  = "0";
									String                aPower       = "0";
									String                power           = "0";
									String                power_factor    = "";
									// The same readings as on the data path, under upper-case
									// underscored keys. power_factor defaults to "", like
									// aPowerFactor there.
									if (breakers.has("A_A")) aCurrent       = breakers.getDouble("A_A") + "";
									if (breakers.has("A_LD")) aLeakage       = breakers.getDouble("A_LD") + "";
									if (breakers.has("A_T")) aTemp = breakers.getDouble("A_T") + "";
									if (breakers.has("A_V")) aVoltage = breakers.getDouble("A_V") + "";
									if (breakers.has("A_WP")) aPower    = breakers.getDouble("A_WP") + "";
									if (breakers.has("power")) power = breakers.getDouble("power") + "";
									String       limitProtCurrent    = "0";
									String       limitProtType       = "0";
									String       prompetType         = "0";
									String       limitProtVoltage    = "0";
									String       limitProtValue      = "0";
									String       limitProtPowerCost  = "0";
									String       limitProtResetPoint = "0";
									// MXDW is read with getDouble, so its text keeps a decimal
									// part such as "16.0", while the data path stores mxdw as
									// integer text.
									if (breakers.has("MXDW")) {
										limitProtCurrent = breakers.getDouble("MXDW") + "";
									}
									if (breakers.has("MXGG")) {
										limitProtPowerCost    = breakers.getInt("MXGG") + "";
									}
									if (breakers.has("MXGL")) {
										limitProtValue    = breakers.getString("MXGL");
									}
									if (limitProtValue != null && limitProtValue.length() > 0){
										limitProtValue = Math.round(Float.parseFloat(limitProtValue)) + "";
									}
									if (breakers.has("MXGW")) {
										limitProtVoltage   = breakers.getInt("MXGW") + "";
									}
									if (breakers.has("MXGY")) {
										limitProtType = breakers.getInt("MXGY") + "";
									} else {
										limitProtType = "0";
									}
									if (breakers.has("MXLD")) {
										prompetType    = breakers.getInt("MXLD") + "";
									} else {
										prompetType = "0";
									}
									if (breakers.has("MXQY")) {
										limitProtResetPoint   = breakers.getInt("MXQY") + "";
									} else {
										limitProtResetPoint = "0";
									}

									String addr = "";
									String alarm = "";
									boolean enablectrl = true;
									// open_close_lock plays the role of oc on the data path, is
									// read from OpenClose and defaults to true.
									boolean open_close_lock = true;
									String model        = "";
									String specification = "";
									String title        = "";
									String version       = "";
									String enableAlarm        = "";
									String tripEnable        = "";
									int leakageState = 1;
									if (breakers.has("addr")) addr = breakers.getInt("addr")+"";
									if (breakers.has("Alarm")) alarm = breakers.getInt("Alarm")+"";
									if (breakers.has("EnableNetCtrl"))   enablectrl = breakers.getBoolean("EnableNetCtrl");
									if (breakers.has("OpenClose"))      open_close_lock = breakers.getBoolean("OpenClose");
									if (breakers.has("model"))      model = breakers.getString("model");
									if (breakers.has("specification"))        specification = breakers.getString("specification");
									if (breakers.has("title")) title        = breakers.getString("title");
									if (breakers.has("version")) version        = breakers.getString("version");
									// A numeric mask becomes a 32-character binary string padded
									// with leading zeros: "5" gives "101" and then 29 zeros before
									// it. A negative value already yields 32 digits, and text that
									// Tooles.isNumber rejects is kept unchanged. A missing key
									// gives "", not the null used on the data path.
									if (breakers.has("AlarmEnable")){
										enableAlarm = breakers.getString("AlarmEnable");
										// 转为32位二进制字符串，高位补0
										if (enableAlarm != null && (enableAlarm.length() > 0 && Tooles.isNumber(enableAlarm))) {
											enableAlarm = Integer.toBinaryString(Integer.parseInt(enableAlarm));
											int endCount = 32 - enableAlarm.length();
											for (int j = 0; j < endCount; j++) {
												enableAlarm = "0" + enableAlarm;
											}
										}
									}else{
										enableAlarm = "";
									}
									// Same padding as AlarmEnable: "8" becomes 28 zeros followed
									// by 1000.
									if (breakers.has("CloseForAlarmEn")){
										tripEnable = breakers.getString("CloseForAlarmEn");
										if (tripEnable != null && (tripEnable.length() > 0 && Tooles.isNumber(tripEnable))) {
											tripEnable = Integer.toBinaryString(Integer.parseInt(tripEnable));
											int endCount = 32 - tripEnable.length();
											for (int j = 0; j < endCount; j++) {
												tripEnable = "0" + tripEnable;
											}
										}
									}else{
										tripEnable = "";
									}
									Integer switchState = 1;
									if (breakers.has("control")){
										if (breakers.get("control") != null) {
											if(breakers.get("control") instanceof String){
												String s = breakers.getString("control");
												if(s==null){
													switchState=1;
												}else if(s.equals("0")){
													switchState=0;
												}else{
													switchState=1;
												}
											}else if(breakers.get("control") instanceof Number){
												int s = breakers.getInt("control");
												if(s==0){
													switchState=0;
												}else{
													switchState=1;
												}
											}else if(breakers.get("control") instanceof Boolean){
												switchState = breakers.getBoolean("control")?1:0;
											}
										}
									}//模块是否有开关功能
									boolean remoteLock=false;
									if (breakers.has("remoteLock")){
										if (breakers.get("remoteLock") != null) {
											if(breakers.get("remoteLock") instanceof String){
												String s = breakers.getString("remoteLock");
												if(s==null){
													remoteLock=true;
												}else if(s.equals("0")){
													remoteLock=false;
												}else{
													remoteLock=true;
												}
											}else if(breakers.get("remoteLock") instanceof Number){
												int s = breakers.getInt("remoteLock");
												if(s==0){
													remoteLock=false;
												}else{
													remoteLock=true;
												}
											}else if(breakers.get("remoteLock") instanceof Boolean){
												remoteLock = breakers.getBoolean("remoteLock");
											}
										}
									}//远程锁
									boolean localLock=false;
									if (breakers.has("localLock")){
										if (breakers.get("localLock") != null) {
											if(breakers.get("localLock") instanceof String){
												String s = breakers.getString("localLock");
												if(s==null){
													localLock=true;
												}else if(s.equals("0")){
													localLock=false;
												}else{
													localLock=true;
												}
											}else if(breakers.get("localLock") instanceof Number){
												int s = breakers.getInt("localLock");
												if(s==0){
													localLock=false;
												}else{
													localLock=true;
												}
											}else if(breakers.get("localLock") instanceof Boolean){
												localLock = breakers.getBoolean("localLock");
											}
										}
									}//本地锁
									Integer dataDisplay = 1;
									if (breakers.has("visibility")){
										if (breakers.get("visibility") != null) {
											if(breakers.get("visibility") instanceof String){
												String s = breakers.getString("visibility");
												if(s==null){
													dataDisplay=1;
												}else if(s.equals("0")){
													dataDisplay=0;
												}else{
													dataDisplay=1;
												}
											}else if(breakers.get("visibility") instanceof Number){
												int s = breakers.getInt("visibility");
												if(s==0){
													dataDisplay=0;
												}else{
													dataDisplay=1;
												}
											}else if(breakers.get("visibility") instanceof Boolean){
												dataDisplay = breakers.getBoolean("visibility")?1:0;
											}
										}
									}//模块可见状态
									// version2 may be integer text or a number. Text that
									// Tooles.isInteger rejects leaves 0.
									int model_version = 0;
									if (breakers.has("version2")){
										if (breakers.get("version2") != null) {
											if(breakers.get("version2") instanceof String){
												String str=breakers.getString("version2");
												if(Tooles.isInteger(str)){
													model_version = Integer.parseInt(str);
												}
											}else if(breakers.get("version2") instanceof Number){
												model_version = breakers.getInt("version2");
											}
										}
									}
									// Only the low byte is tested. For example, 300 has low byte
									// 44, so it takes the bit path. 456 has low byte 200, and it
									// and anything up to 255 fall back to leakageState 1 and keep
									// the reply's model.
									int keyValue = model_version & 255;
									if (model_version > 255 && keyValue != 200 && keyValue != 103) {
										// Reads two characters of the string from
										// UDPTooles.getBinaryByDecimal. Index 10 becomes
										// leakageState. Index 9 chooses the model name, with "1"
										// giving JZK2L100 and anything else JFK2L103, replacing
										// the model sent in the reply.
										String twoBinary = UDPTooles.getBinaryByDecimal(model_version, 32);
										String one = "" + twoBinary.charAt(10);
										String two = "" + twoBinary.charAt(9);
										leakageState = Integer.parseInt(one);
										if(Integer.parseInt(two)==1){
											model="JZK2L100";
										}else{
											model="JFK2L103";
										}
									}else{
										leakageState=1;
									}//漏电状态
									// model2 is not stored on the ChannelData; it is only passed,
									// with model_version, to Tooles.getLockFlag below.
									int model_on_off = 0;
									if (breakers.has("model2")){
										if (breakers.get("model2") != null) {
											int s = 0;
											if(breakers.get("model2") instanceof String){
												String str=breakers.getString("model2");
												if(Tooles.isInteger(str)){
													s = Integer.valueOf(str);
												}
											}else if(breakers.get("model2") instanceof Number){
												s = breakers.getInt("model2");
											}
											model_on_off = s;
										}
									}//模块开关设备类型
									boolean autoClose = false;
									// Unlike the data path, which reads elecProtect, autoClose
									// here comes from a key of the same name, with the same value
									// rules as the locks.
									if (breakers.has("autoClose")){
										if (breakers.get("autoClose") != null) {
											if(breakers.get("autoClose") instanceof String){
												String s = breakers.getString("autoClose");
												if(s==null){
													autoClose=true;
												}else if(s.equals("0")){
													autoClose=false;
												}else{
													autoClose=true;
												}
											}else if(breakers.get("autoClose") instanceof Number){
												int s = breakers.getInt("autoClose");
												if(s==0){
													autoClose=false;
												}else{
													autoClose=true;
												}
											}else if(breakers.get("autoClose") instanceof Boolean){
												autoClose = breakers.getBoolean("autoClose");
											}
										}
									}//自动闭合条件
									String totalChannel="";
									if (breakers.has("totalChannelId")){
										if (breakers.get("totalChannelId") != null) {
											if(breakers.get("totalChannelId") instanceof String){
												totalChannel=breakers.getString("totalChannelId");
											}else if(breakers.get("totalChannelId") instanceof Number){
												totalChannel=breakers.getInt("totalChannelId")+"";
											}
										}
									}
									if (breakers.has("A_PF")) power_factor = breakers.getDouble("A_PF") + "";
									ChannelData _roadData = new ChannelData();
									String lineType="220";
									if (breakers.has("lineType")) lineType = breakers.getString("lineType");
									// Same three-phase handling as the data path: B_, C_ and N_
									// keys fill the phase fields, and G_ keys replace the values
									// later stored in the A_ summary fields.
									if(lineType!=null && (lineType.equals("380") || lineType.equals("180"))){
										String bVoltage         = "0";
										String bCurrent         = "0";
										String bTemp = "0";
										String bPower = "0";
										String bPowerFactor = "0";
										String cVoltage         = "0";
										String cCurrent         = "0";
										String cTemp = "0";
										String cPower = "0";
										String cPowerFactor = "0";
										String nCurrent = "0";
										String nTemp = "0";
										if (breakers.has("B_A"))           bCurrent               = breakers.getDouble("B_A") + "";
										if (breakers.has("B_T"))           bTemp               = breakers.getDouble("B_T") + "";
										if (breakers.has("B_V"))           bVoltage               = breakers.getDouble("B_V") + "";
										if (breakers.has("B_WP"))      bPower = breakers.getDouble("B_WP") + "";
										if (breakers.has("B_PF")) bPowerFactor        = breakers.getDouble("B_PF") + "";
										if (breakers.has("C_A")) cCurrent              = breakers.getDouble("C_A") + "";
										if (breakers.has("C_T")) cTemp              = breakers.getDouble("C_T") + "";
										if (breakers.has("C_V")) cVoltage              = breakers.getDouble("C_V") + "";
										if (breakers.has("C_WP")) cPower       = breakers.getDouble("C_WP") + "";
										if (breakers.has("C_PF")) cPowerFactor        = breakers.getDouble("C_PF") + "";
										if (breakers.has("N_A")) nCurrent     = breakers.getDouble("N_A") + "";
										if (breakers.has("N_T")) nTemp        = breakers.getDouble("N_T") + "";
										_roadData.setaV(aVoltage);
										_roadData.setaA(aCurrent);
										_roadData.setaT(aTemp);
										_roadData.setaW(aPower);
										_roadData.setaPF(power_factor);
										_roadData.setbV(bVoltage);
										_roadData.setbA(bCurrent);
										_roadData.setbT(bTemp);
										_roadData.setbW(bPower);
										_roadData.setbPF(bPowerFactor);
										_roadData.setcV(cVoltage);
										_roadData.setcA(cCurrent);
										_roadData.setcT(cTemp);
										_roadData.setcW(cPower);
										_roadData.setcPF(cPowerFactor);
										_roadData.setnA(nCurrent);
										_roadData.setnT(nTemp);

										if (breakers.has("G_A")) aCurrent       = breakers.getDouble("G_A") + "";
										if (breakers.has("G_LD")) aLeakage       = breakers.getDouble("G_LD") + "";
										if (breakers.has("G_T")) aTemp = breakers.getDouble("G_T") + "";
										if (breakers.has("G_V")) aVoltage = breakers.getDouble("G_V") + "";
										if (breakers.has("G_WP")) aPower    = breakers.getDouble("G_WP") + "";
										if (breakers.has("G_PF")) power_factor = breakers.getDouble("G_PF") + "";
									}
									String result = Tooles.channelState(addr);
									if (result != null && result.length() > 0) open_close_lock=(result.equals("true"))?true:false;
									if(specification!=null && specification.length()>0){
										specification = specification.replace("A", "").replace("a", "");
									}
									if(lineType!=null && (lineType.equals("120") || lineType.equals("180"))){
										open_close_lock=true;
									}
									// Unlike the data path, this path does not set
									// abnormalUnlockEnable, validity, iconUrl or wiring of alarm
									// masks through enable flags; the masks are stored as padded
									// above.
									_roadData.setLocalLock(localLock);
									_roadData.setRemoteLock(remoteLock);
									_roadData.setType(lineType);//单相/三相模块
									_roadData.setAlarm(alarm);
									_roadData.setVer(version);
									_roadData.setModel(model);
									_roadData.setInfoId(addr);
									_roadData.setName(title);
									_roadData.setOc(open_close_lock);
									_roadData.setLevel(-1);
									_roadData.setWiringType(3);
									_roadData.setSpecification(specification);
									_roadData.setEnablectrl(enablectrl);
									_roadData.setEnableAlarm(enableAlarm);
									_roadData.setEnableTrip(tripEnable);
									_roadData.setA_v(aVoltage);
									_roadData.setA_a(aCurrent);
									_roadData.setA_t(aTemp);
									_roadData.setA_ld(aLeakage);
									_roadData.setA_p(aPower);
									_roadData.setPower(power);
									_roadData.setMxgy(limitProtType);
									_roadData.setMxqy(limitProtResetPoint);
									_roadData.setMxgw(limitProtVoltage);
									_roadData.setMxdw(limitProtCurrent);
									_roadData.setMxld(prompetType);
									_roadData.setMxgl(limitProtValue);
									_roadData.setMxgg(limitProtPowerCost);
									_roadData.setLeakageFlag(leakageState);
									_roadData.setControl(switchState);
									_roadData.setVisibility(dataDisplay);
									_roadData.setAutoClose(autoClose?1:0);
									if(totalChannel!=null && totalChannel.equals("-1")) {
										_roadData.setDeadLine(true);//是否为总通道数据
									}
									_roadData.setTotalChannelId(totalChannel);
									_roadData.setA_cosinp(power_factor);
									// Here the lock flag is the result of Tooles.getLockFlag,
									// computed from the breaker's model2 and version2 values
									// rather than from an unlock flag.
									_roadData.setLockFlag(Tooles.getLockFlag(_roadData,model_on_off,model_version));
									if(addr!=null && addr.length()>0 && title!=null && title.length()>0) {
										boolean saveMark  = false;
										String user  = StaticDatas.deviceData.getLoginId() == null ? "" : StaticDatas.deviceData.getLoginId().toUpperCase();
										// Ownership is decided by the serverinfo mac rather than a
										// per-breaker mac, so every breaker in one reply gets the
										// same answer. With no serverinfo mac, all of them count
										// as owned.
										String mac1 = realData.getDeviceId()==null?"":realData.getDeviceId();
										if (mac1.length() == 0) {
											saveMark = true;
										} else {
											if (user.equals(mac1.toUpperCase())) {
												saveMark = true;
											}
										}
										if(saveMark){
											if (totalChannel != null && totalChannel.length() > 0) {
												String channelWiring = wiringDB.getTotalChannelId(addr);
												if (channelWiring != null && channelWiring.length() > 0) {
													if (!totalChannel.equals(channelWiring)) {
														wiringDB.update(addr, totalChannel);
													}
												} else {
													wiringDB.insert(addr, totalChannel);
												}
											} else {
												wiringDB.delete(addr);
											}
											if (StaticDatas.mainActivity != null) {
												StaticDatas.mainActivity.updateTotalChannelElectricity();
											}
											StaticDatas.nodeDatas.put(addr, title);
											StaticDatas.channelDatas.put(addr, _roadData);
											if (controlSwitchsDB.check(addr)) {
												controlSwitchsDB.updateDevice(_roadData);
											}
										}
										realData.setData(_roadData);//添加单个模块的数据
									}
									if(model!=null && model.contains("JZK2L100"))realData.setTotalRoadData(_roadData);//总通道数
									if(totalChannel!=null && totalChannel.equals("-1"))realData.setLineData(_roadData);//三相子模块总模数数据
								}
							}
							// Both lists are sorted on this path, with the same addr comparator as
							// on the data path.
							if(realData.getDatas().size()>1){
								Collections.sort(realData.getDatas(), new Comparator<Object>() {
									@Override
									public int compare(Object o1, Object o2) {
										ChannelData p1 = (ChannelData)o1;
										ChannelData p2 = (ChannelData)o2;
										String s1 = p1.getInfoId();
										String s2 = p2.getInfoId();
										if(s1!=null && s2!=null && Tooles.isNumber(s1) && Tooles.isNumber(s2)){
											if(Integer.parseInt(s1)<Integer.parseInt(s2))return -1;
										}
										return 1;
									}
								});
							}
							if(realData.getTotalRoadDatas().size()>1){
								Collections.sort(realData.getTotalRoadDatas(), new Comparator<Object>() {
									@Override
									public int compare(Object o1, Object o2) {
										ChannelData p1 = (ChannelData)o1;
										ChannelData p2 = (ChannelData)o2;
										String s1 = p1.getInfoId();
										String s2 = p2.getInfoId();
										if(s1!=null && s2!=null && Tooles.isNumber(s1) && Tooles.isNumber(s2)){
											if(Integer.parseInt(s1)<Integer.parseInt(s2))return -1;
										}
										return 1;
									}
								});
							}
						}
					}
				} catch (JSONException | NumberFormatException e) {
				}
			}
		}
		// Reached after either branch because JSONException and NumberFormatException are caught
		// inside them, so each such call closes both tables it opened.
		controlSwitchsDB.close();
		wiringDB.close();
		return realData;
	}

	// 解析返回的App本地用电数据
	public static EleApplData analyticalEleApplData(String response) {
		// Wraps a bare array into the object shape: [{...}] becomes {"data":[{...}]}.
		// String.replace changes every occurrence, so nested arrays of objects are rewritten too.
		if(response!=null && response.contains("[{") && !response.contains("\"data\":[{")){
			response = response.replace("[{","{\"data\":[{").replace("}]","}]}");
		}
		EleApplData eleApplData = new EleApplData();
		// Any reply containing both brackets, even an empty array, gets verId " ", which sets it
		// apart from a reply with no list at all.
		if(response.contains("[") && response.contains("]")){
			eleApplData.setVerId(" ");
		}
		if (!response.equals("")) {
			if (response.indexOf("\"data\":[") != -1) {
				try {
					eleApplData.setVerId(" ");
					// The shared per-channel map is cleared only once a data array is found, so a
					// reply without one leaves the previous grouping in place. A failure after
					// this point leaves the map partly filled.
					StaticDatas.channelEleAppDatas.clear();
					JSONObject jsonObject = new JSONObject(response);
					JSONArray  retData    = jsonObject.getJSONArray("data");
					if (retData != null) {
						int length = retData.length();
						if (length > 0) {
							for (int i = 0; i < retData.length(); i++) {
								JSONObject channel  = retData.getJSONObject(i);
								String     autoId   = "";
								String     channels = "";
								String     type     = "";
								String     name     = "";
								String     status   = "";
								String     riseVal  = "";
								String     lowVal   = "";
								if (channel.has("autoid")) autoId = channel.getLong("autoid") + "";
								if (channel.has("channel")) channels = channel.getInt("channel") + "";
								if (channel.has("type")) type = channel.getString("type");
								if (channel.has("name")) name = channel.getString("name");
								if (channel.has("status")) status = channel.getString("status");
								// Power values are cast to int, which drops the fraction: 12.9
								// becomes "12".
								if (channel.has("power")) riseVal = (int) channel.getDouble("power") + "";
								if (channel.has("sleeppower")) lowVal = (int) channel.getDouble("sleeppower") + "";
								EleApplRecData recData = new EleApplRecData();
								recData.setAutoid(autoId);
								recData.setChannel(channels);
								recData.setType(type);
								recData.setName(name);
								recData.setPower(riseVal);
								recData.setSleeppower(lowVal);
								recData.setStatus(status);
								eleApplData.setData(recData);
								// Each record is also added to StaticDatas.channelEleAppDatas
								// under its channel text. The list for a channel is created on
								// first use, and records without a channel key share the "" group.
								if(channels!=null){
									List<EleApplRecData> records            = StaticDatas.channelEleAppDatas.get(channels);
									if(records==null){
										List<EleApplRecData> recordList = new ArrayList<>();
										recordList.add(recData);
										StaticDatas.channelEleAppDatas.put(channels, recordList);
									}else{
										records.add(recData);
									}
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return eleApplData;
	}
	//解析返回的App设备报警数据
	public static AlarmData analyticalAlarmData(String response) {
		// Same bare-array wrapping as in analyticalEleApplData.
		if(response!=null && response.contains("[{") && !response.contains("\"data\":[{")){
			response = response.replace("[{","{\"data\":[{").replace("}]","}]}");
		}
		AlarmData alarmData = new AlarmData();
		if(response.contains("[") && response.contains("]")){
			alarmData.setVerId(" ");
		}
		if (!response.equals("")) {
			if (response.indexOf("\"data\":[") != -1) {
				try {
					alarmData.setVerId(" ");
					// The per-node state map is cleared as soon as a data array is seen and is
					// rebuilt from this reply alone.
					StaticDatas.eleAppStateDatas.clear();

					JSONObject jsonObject = new JSONObject(response);
					JSONArray  retData    = jsonObject.getJSONArray("data");
					if (retData != null) {
						int length = retData.length();
						if (length > 0) {
							for (int i = 0; i < retData.length(); i++) {
								JSONObject channel  = retData.getJSONObject(i);
								String     autoId   = "";
								String     datetime = "";
								String     node = "";
								String     type     = "";
								String     info   = "";
								String     isread  = "";
								String     process   = "";
								String     macAddress   = "";
								if (channel.has("autoid")) autoId = channel.getLong("autoid") + "";
								if (channel.has("datetime")) datetime = channel.getString("datetime");
								if (channel.has("node")) node = channel.getString("node");
								if (channel.has("type")) type = channel.getString("type");
								if (channel.has("info")) info = channel.getString("info");
								if (channel.has("isread")) isread = channel.getString("isread");
								if (channel.has("process")) process = channel.getString("process");
								if (channel.has("mac")) macAddress = channel.getString("mac");
								AlarmRecData recData = new AlarmRecData();
								recData.setAutoid(autoId);
								recData.setDatetime(datetime);
								recData.setNode(node);
								recData.setType(type);
								recData.setInfo(info);
								// Boolean.parseBoolean yields true only for "true", ignoring case;
								// anything else, including "", gives false.
								recData.setIsread(Boolean.parseBoolean(isread));
								recData.setProcess(process);
								recData.setMac(macAddress);
								// Records of type 信息 are state messages and go to the state list
								// and the per-node map. Other records go to the alarm list unless
								// their info equals the 通讯告警 text, which is left out.
								if(type!=null && type.equals("信息")) {
									boolean repeat=true;
									if(info!=null && info.length()>0){
										// Rewrites the state wording to one of two short tokens,
										// so the same state reads the same whatever phrase the
										// device sent. Longer phrases are replaced before the
										// shorter words they contain.
										info=info
												.replace("中", "")
												.replace("停止运行", "关")
												.replace("已停机", "关")
												.replace("已关闭", "关")
												.replace("停止", "关")
												.replace("关闭", "关")
												.replace("停机", "关")
												.replace("运行", "开");
										recData.setInfo(info);
									}
									// The duplicate check compares only with the last record
									// added. A record equal in node, type, normalised info and
									// date time is skipped, while an equal record further back is
									// kept.
									if(alarmData.getStateDatas().size()>0){
										int lastIndex = alarmData.getStateDatas().size()-1;
										AlarmRecData reportData               = alarmData.getStateDatas().get(lastIndex);
										String node_backup=reportData.getNode();
										String type_backup=reportData.getType();
										String info_backup=reportData.getInfo();
										String datetime_bakeup=reportData.getDatetime();
										if(node_backup.equals(node) && type_backup.equals(type)
												&& info_backup.equals(info) && datetime_bakeup.equals(datetime)
												){
											repeat=false;
										}
									}
									// A record is added while the list holds fewer than 31, so
									// each list can reach 31 entries.
									if(repeat && alarmData.getStateDatas().size()<31){
										alarmData.setStateData(recData);
									}
									if(node!=null && node.length()>0 && info!=null && info.length()>0){
										// Strips all state words to get a key for the appliance,
										// so records for the same node and appliance share one map
										// entry whatever their state. For example, an info of X
										// followed by the on-token becomes X.
										info = info.replace("开", "")
												.replace("关", "")
												.replace("运行中", "")
												.replace("待机中", "")
												.replace("已停机", "")
												.replace("停止运行", "")
												.replace("停止中", "")
												.replace("关闭中", "")
												.replace("运行", "")
												.replace("待机", "")
												.replace("停止", "")
												.replace("关闭", "")
												.replace("停机", "");
										// StaticDatas.eleAppStateDatas maps a node to its
										// appliance keys and, for each key, the newest record. A
										// later date time replaces the stored record; an equal or
										// earlier one does not.
										HashMap<String,AlarmRecData> mapData = StaticDatas.eleAppStateDatas.get(node);
										if(mapData==null){
											mapData=new HashMap<>();
											mapData.put(info,recData);
											StaticDatas.eleAppStateDatas.put(node,mapData);
										}else{
											AlarmRecData teamData = mapData.get(info);
											if(teamData==null){
												mapData.put(info,recData);
											}else{
												String date1 =teamData.getDatetime();
												if(datetime!=null && datetime.length()>0 && date1!=null && date1.length()>0){
													SimpleDateFormat sdf              = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
													// A date time that does not fit the pattern throws
													// ParseException. The outer catch swallows it,
													// ending the loop for all remaining records.
													Date date = sdf.parse(datetime);
													Date date_backup = sdf.parse(date1);
													if (date.after(date_backup)) {
														mapData.put(info,recData);
													}
												}
											}
										}
									}
								}else if(info!=null && !info.equals("通讯告警")){
									boolean repeat=true;
									if(alarmData.getAlarmDatas().size()>0){
										int lastIndex = alarmData.getAlarmDatas().size()-1;
										AlarmRecData reportData               = alarmData.getAlarmDatas().get(lastIndex);
										String node_backup=reportData.getNode();
										String type_backup=reportData.getType();
										String info_backup=reportData.getInfo();
										String datetime_bakeup=reportData.getDatetime();
										if(node_backup.equals(node) && type_backup.equals(type)
												&& info_backup.equals(info) && datetime_bakeup.equals(datetime)
												){
											repeat=false;
										}
									}
									if(repeat && alarmData.getAlarmDatas().size()<31){
										alarmData.setAlarmData(recData);
									}
								}
								// Stops early once exactly 30 records sit in the lists the reply
								// can still feed. That is both lists at 30, the alarm list at 30
								// when the text has no 信息 type, or the state list at 30 when it
								// has no 警告 type.
								if(alarmData.getStateDatas().size()==30 && alarmData.getAlarmDatas().size()==30){
									break;
								}
								if(response.indexOf("\"type\":\"信息\"")==-1 && alarmData.getAlarmDatas().size()==30){
									break;
								}
								if(response.indexOf("\"type\":\"警告\"")==-1 && alarmData.getStateDatas().size()==30){
									break;
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		// Sorts newest first. When either date time fails to parse, the pair compares as 0.
		if(alarmData.getStateDatas().size()>1){
			Collections.sort(alarmData.getStateDatas(), new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					try {
						AlarmRecData p1 = (AlarmRecData) o1;
						AlarmRecData p2 = (AlarmRecData) o2;
						String date1 = p1.getDatetime();
						String date2 = p2.getDatetime();
						SimpleDateFormat sdf              = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = sdf.parse(date1);
						Date date_backup = sdf.parse(date2);
						return date_backup.compareTo(date);
					}catch (Exception e){}
					return 0;
				}
			});
		}
		// Same newest-first order for the alarm list.
		if(alarmData.getAlarmDatas().size()>1){
			Collections.sort(alarmData.getAlarmDatas(), new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					try {
						AlarmRecData p1 = (AlarmRecData) o1;
						AlarmRecData p2 = (AlarmRecData) o2;
						String date1 = p1.getDatetime();
						String date2 = p2.getDatetime();
						SimpleDateFormat sdf              = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = sdf.parse(date1);
						Date date_backup = sdf.parse(date2);
						return date_backup.compareTo(date);
					}catch (Exception e){}
					return 0;
				}
			});
		}
		return alarmData;
	}

	//解析返回的App定时数据
	public static TimerData analyticalTimerData(String response) {
		// Same bare-array wrapping as in analyticalEleApplData.
		if(response!=null && response.contains("[{") && !response.contains("\"data\":[{")){
			response = response.replace("[{","{\"data\":[{").replace("}]","}]}");
		}
		TimerData timerData = new TimerData();
		if (response != null && response.contains("[") && response.contains("]")) {
			timerData.setVerId(" ");
		}
		if (!response.equals("")) {
			if (response.indexOf("\"data\":[") != -1) {
				try {
					timerData.setVerId(" ");
					JSONObject jsonObject = new JSONObject(response);
					JSONArray  retData    = jsonObject.getJSONArray("data");
					if (retData != null) {
						int length = retData.length();
						if (length > 0) {
							for (int i = 0; i < retData.length(); i++) {
								JSONObject channel  = retData.getJSONObject(i);
								String     autoId   = "";
								String     channels = "";
								String     weekday = "";
								String     time     = "";
								String     type     = "1";
								String     status   = "";
								String     latitude   = "";
								String     longitude   = "";
								if (channel.has("autoid")) autoId = channel.getLong("autoid") + "";
								// The channel text has its spaces removed, so "1, 2" is stored as
								// "1,2".
								if (channel.has("channel")) channels = channel.getString("channel");
								if (channel.has("weekday")) weekday = channel.getString("weekday");
								if (channel.has("time")) time = channel.getString("time");
								if (channel.has("status")) status = channel.getString("status");
								// A missing or empty status becomes "", which fails the status
								// filter below and drops the record.
								if (status == null || status.length() < 1) {
									status = "";
								}
								if(channels!=null)channels=channels.replace(" ","");
								if (channel.has("latitude")) latitude = channel.getString("latitude");
								if (channel.has("longitude")) longitude = channel.getString("longitude");
								if (channel.has("type")) type = channel.getString("type");
								if(type==null)type="1";
								// Removes "null", spaces and commas from the weekday text, so "1,
								// 2,null" becomes "12".
								if(weekday!=null)weekday=weekday.replace("null","").replace(" ","").replace(",","");
								// Keeps only types 1, 2 and 3 whose status is true, false or one
								// of the two single-character status texts. Other records are left
								// out of timerData without notice.
								if(type!=null && (type.equals("1")||type.equals("2") ||type.equals("3"))
									&& (	status.equals("true")
											||status.equals("false")
											|| status.equals("开")
											|| status.equals("关")
										)){
									TimerRecData recData = new TimerRecData();
									recData.setAutoid(autoId);
									recData.setChannel(channels);
									recData.setWeekday(weekday);
									recData.setLatitude(latitude);
									recData.setLongitude(longitude);
									recData.setTime(time);
									recData.setType(type);
									recData.setStatus(status);
									timerData.setData(recData);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return timerData;
	}

	public static ElectricityData analyticalElectricityData(String response) {
		// Same bare-array wrapping as in analyticalEleApplData.
		if(response!=null && response.contains("[{") && !response.contains("\"data\":[{")){
			response = response.replace("[{","{\"data\":[{").replace("}]","}]}");
		}
		ElectricityData data = new ElectricityData();
		if (response.contains("[") && response.contains("]")) {
			data.setVerId(" ");
		}
		if (!response.equals("")) {
			if (response.indexOf("\"data\":[") != -1) {
				try {
					data.setVerId(" ");
					JSONObject jsonObject = new JSONObject(response);
					JSONArray  retData    = jsonObject.getJSONArray("data");
					if (retData != null) {
						for (int i = 0; i < retData.length(); i++) {
							JSONObject channel  = retData.getJSONObject(i);
							String     channels = "";
							String     last_electricity = "";
							String     curmonth_electricity = "";
							String     curyear_electricity = "";
							if (channel.has("channel")) channels = channel.getString("channel");
							if (channel.has("lastmonth")) last_electricity = channel.getString("lastmonth");
							if (channel.has("curmonth")) curmonth_electricity = channel.getString("curmonth");
							if (channel.has("curyear")) curyear_electricity = channel.getString("curyear");
							// Records without a channel are skipped; the rest are put into
							// getDatas() under their channel text, with the month and year totals
							// kept as text.
							if (channels != null && channels.length() > 0) {
								ElectricityRecData recData = new ElectricityRecData();
								recData.setChannel(channels);
								recData.setLast_electricity(last_electricity);
								recData.setCurmonth_electricity(curmonth_electricity);
								recData.setCuryear_electricity(curyear_electricity);
								data.getDatas().put(channels, recData);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return data;
	}

	//解析返回的定时经纬度数据
	public static TimerRecData analyticalTimerRecData(String response) {
		// Returns an empty TimerRecData when the reply has no data object or fails to parse.
		TimerRecData timerData  = new TimerRecData();
		String       latitude   = "";
		String       longitude  = "";
		if (!response.equals("")) {
			if (response.indexOf("\"data\":") != -1) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject retData    = jsonObject.getJSONObject("data");
					if (retData != null) {
						if (retData.has("latitude")) latitude = retData.getString("latitude");
						if (retData.has("longitude")) longitude = retData.getString("longitude");
						// Both coordinates are stored only when latitude is non-empty, so a reply
						// with only longitude leaves both unset.
						if (latitude != null && latitude.length() > 0) {
							timerData.setLongitude(longitude);
							timerData.setLatitude(latitude);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return timerData;
	}

	/**
	 * Returns null for code "0", the server message for any other code that comes with one, and
	 * the default failure text otherwise.
	 */
	public static String analyticalCMD(String response) {
		String result = "失败";
		if (response != null && response.length() > 0 && response.indexOf("\"code\":") != -1) {
			try {
				JSONObject reply = new JSONObject(response);
				String     code    ;
				String msg="";
				// code may arrive as a number or as text; both become a string, so 0 and "0" are
				// treated alike.
				if(reply.get("code")!=null && reply.get("code") instanceof Number){
					code=reply.getInt("code")+"";
				}else{
					code=reply.getString("code");
				}
				if (reply.has("message")) msg = reply.getString("message");
				if (code != null && code.equals("0")) {
					result = null;//返回为给定的参数为正常状态，则返回指定的状态
				} else if (code != null && !code.equals("0")&& msg.length() > 0) {
					result = msg;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	//---------------漏电--------------
	public static LeakData analyticalLeak(String response) {
		// Same bare-array wrapping as in analyticalEleApplData.
		if(response!=null && response.contains("[{") && !response.contains("\"data\":[{")){
			response = response.replace("[{","{\"data\":[{").replace("}]","}]}");
		}
		LeakData leakData = new LeakData();
		// A reply without a data array returns a LeakData holding only its defaults.
		if (response != null && response.length() > 0 && response.indexOf("\"data\":[") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray  retData    = jsonObject.getJSONArray("data");
				if (retData != null) {
					for (int i = 0; i < retData.length(); i++) {
						JSONObject channel  = retData.getJSONObject(i);
						String     name     = "";
						String     value    = "";
						if (channel.has("name")) name = channel.getString("name");
						if (channel.has("value")) value = channel.getString("value");
						if (name != null && name.length() > 0 && value != null && value.length() > 0) {
							if(name.equals("LEAKCHECK")){
								leakData.setState(Boolean.parseBoolean(value));
							}else if(name.equals("LEAKCHECKDATE")){
								// LEAKCHECKDATE is comma separated as date, hour and minutes:
								// "D,8,30" stores date "D", hour "8" and minutes "30". The time is
								// kept only when there are exactly three parts and the last two
								// are non-empty; the first part is always stored as the date.
								String[] values = value.split(",");
								String date = values[0];
								if(values.length==3 && (values[1]!=null && values[1].length()>0) && (values[2]!=null && values[2].length()>0))
								{
									String hour = values[1];
									String minutes = values[2];
									leakData.setHour(hour);
									leakData.setMinutes(minutes);
								}
								leakData.setDate(date);
							}else if(name.equals("LASTLEAKCHECKDATE")){
								leakData.setDatetime(value);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return leakData;
	}

	//---------------天气-----------------

	/**
	 * 解析json文件
	 *
	 * @param values
	 */
	public static WeatherData analyticalWeatherData(String values) {
		// Returns null for an empty string, for a missing data object, and for any JSONException.
		// temperature and weather are required keys, so a missing one also gives null.
		if (!values.equals("")) {
			try {
				JSONObject weather = new JSONObject(values);
				JSONObject info    = weather.getJSONObject("data");
				if (info != null) {
					String wendu   = info.getString("temperature");
					String type    = info.getString("weather");
					if (wendu == null) {
						wendu = "";
					}
					// A non-empty temperature gets the degree suffix appended, so "25" becomes
					// "25" followed by 度.
					if (wendu.length() > 0) {
						wendu += "度";
					}
					WeatherData data = new WeatherData();
					// Only temperature and weather come from the reply; the other fields are set
					// to "".
					data.setCity("");
					data.setWendu(wendu);
					data.setWendus("");
					data.setType(type);
					data.setFeng("");
					data.setDate("");
					return data;
				}
			} catch (JSONException e) {
			}
		}
		return null;
	}

	//---------------用电量图表数据----------------
	public static MyChartData analyticalPowerHour(String response) {
		// Builds hourly chart points plus integer bounds for the axis, with one point per array
		// entry keyed by hour.
		MyChartData chartData = new MyChartData();
		if (response != null && response.length() > 0 && response.indexOf("\"data\":[") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray  retData    = jsonObject.getJSONArray("data");
				if (retData != null) {
					int min = 0;
					int max = 0;
					for (int i = 0; i < retData.length(); i++) {
						JSONObject channel  = retData.getJSONObject(i);
						int        hour     = 0;
						String     value    = "";
						if (channel.has("hour")) {
							if(channel.get("hour") instanceof String){
								String s = channel.getString("hour");
								if(s!=null && s.length()>1){
									// Drops one leading zero from hours of two or more characters,
									// so "08" becomes "8".
									if(s.charAt(0)=='0') {
										s = s.substring(1,s.length());
									}
								}
								// Text that Tooles.isNumber rejects leaves hour at 0, so such an
								// entry is stored as hour 0.
								if(Tooles.isNumber(s)){
									hour = Integer.parseInt(s);
								}
							}else if(channel.get("hour") instanceof Number){
								hour = channel.getInt("hour");
							}
						}
						if (channel.has("electricity")) {
							if(channel.get("electricity") instanceof String){
								value = channel.getString("electricity");
							}else if(channel.get("electricity") instanceof Number){
								// Numbers are narrowed to float before becoming text, so stored
								// values carry float precision.
								value = (float) channel.getDouble("electricity")+"";
							}
							if (value != null && value.length() > 0 && Tooles.isNumber(value)) {
								double value_number = Double.parseDouble(value);
								// Negative readings are clamped to 0, both in the stored text and
								// in the bounds.
								if(value_number<0){
									value="0";
									value_number=0;
								}
								// min uses the truncated value and max the rounded one. Readings
								// 3.7 then 1.2 give min 3 then 1, and max 4 which stays 4 against
								// 1.
								int min_value = (int) value_number;
								int max_value = (int) Math.round(value_number);
								// i == 0 seeds the bounds from the first entry. If that entry has
								// no usable value, the bounds start from 0, and min then stays 0
								// because clamped readings are never negative.
								if (i == 0 || min > min_value) {
									min = min_value;
								}
								if (i == 0 || max < max_value) {
									max = max_value;
								}
							}
						}
						// Every entry is passed to setData, including ones whose value is "" or
						// non-numeric text; only the bounds skip such entries.
						chartData.setData(hour, value);
					}
					// A JSONException partway through the array keeps the points already added but
					// skips setMin and setMax.
					chartData.setMin(min);
					chartData.setMax(max);
				}
			} catch (JSONException e) {
			}
		}
		return chartData;
	}

	/**
	 * Same parsing and bounds as analyticalPowerHour, but keyed by day, shifted to a zero-based
	 * index.
	 */
	public static MyChartData analyticalPowerDay(String response) {
		MyChartData chartData = new MyChartData();
		if (response != null && response.length() > 0 && response.indexOf("\"data\":[") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray  retData    = jsonObject.getJSONArray("data");
				if (retData != null) {
					int min = 0;
					int max = 0;
					for (int i = 0; i < retData.length(); i++) {
						JSONObject channel  = retData.getJSONObject(i);
						int        day     = 0;
						String     value    = "";
						if (channel.has("day")) {
							if(channel.get("day") instanceof String){
								String s = channel.getString("day");
								if(s!=null && s.length()>1){
									if(s.charAt(0)=='0') {
										s = s.substring(1,s.length());
									}
								}
								if(Tooles.isNumber(s)){
									// Day 1 maps to index 0 and "09" to 8. A missing or rejected
									// day leaves 0, the same index as day 1.
									day = Integer.parseInt(s)-1;
								}
							}else if(channel.get("day") instanceof Number){
								day = channel.getInt("day")-1;
							}
						}
						if (channel.has("electricity")) {
							if(channel.get("electricity") instanceof String){
								value = channel.getString("electricity");
							}else if(channel.get("electricity") instanceof Number){
								value = (float) channel.getDouble("electricity")+"";
							}
							if (value != null && value.length() > 0 && Tooles.isNumber(value)) {
								double value_number = Double.parseDouble(value);
								if(value_number<0){
									value="0";
									value_number=0;
								}
								int min_value = (int) value_number;
								int max_value = (int) Math.round(value_number);
								if (i == 0 || min > min_value) {
									min = min_value;
								}
								if (i == 0 || max < max_value) {
									max = max_value;
								}
							}
						}
						chartData.setData(day, value);
					}
					chartData.setMin(min);
					chartData.setMax(max);
				}
			} catch (JSONException e) {
			}
		}
		return chartData;
	}

	/**
	 * Same parsing and bounds as analyticalPowerHour, reading the voltage key instead of
	 * electricity.
	 */
	public static MyChartData analyticalVoltageHour(String response) {
		MyChartData chartData = new MyChartData();
		if (response != null && response.length() > 0 && response.indexOf("\"data\":[") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray  retData    = jsonObject.getJSONArray("data");
				if (retData != null) {
					int min = 0;
					int max = 0;
					for (int i = 0; i < retData.length(); i++) {
						JSONObject channel  = retData.getJSONObject(i);
						int        hour     = 0;
						String     value    = "";
						if (channel.has("hour")) {
							if(channel.get("hour") instanceof String){
								String s = channel.getString("hour");
								if(s!=null && s.length()>1){
									if(s.charAt(0)=='0') {
										s = s.substring(1,s.length());
									}
								}
								if(Tooles.isNumber(s)){
									hour = Integer.parseInt(s);
								}
							}else if(channel.get("hour") instanceof Number){
								hour = channel.getInt("hour");
							}
						}
						if (channel.has("voltage")) {
							if(channel.get("voltage") instanceof String){
								value = channel.getString("voltage");
							}else if(channel.get("voltage") instanceof Number){
								value = (float) channel.getDouble("voltage")+"";
							}
							if (value != null && value.length() > 0 && Tooles.isNumber(value)) {
								double value_number = Double.parseDouble(value);
								if(value_number<0){
									value="0";
									value_number=0;
								}
								int min_value = (int) value_number;
								int max_value = (int) Math.round(value_number);
								if (i == 0 || min > min_value) {
									min = min_value;
								}
								if (i == 0 || max < max_value) {
									max = max_value;
								}
							}
						}
						chartData.setData(hour, value);
					}
					chartData.setMin(min);
					chartData.setMax(max);
				}
			} catch (JSONException e) {
			}
		}
		return chartData;
	}

	/**
	 * Same parsing and bounds as analyticalPowerDay, reading the voltage key instead of
	 * electricity.
	 */
	public static MyChartData analyticalVoltageDay(String response) {
		MyChartData chartData = new MyChartData();
		if (response != null && response.length() > 0 && response.indexOf("\"data\":[") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray  retData    = jsonObject.getJSONArray("data");
				if (retData != null) {
					int min = 0;
					int max = 0;
					for (int i = 0; i < retData.length(); i++) {
						JSONObject channel  = retData.getJSONObject(i);
						int        day     = 0;
						String     value    = "";
						if (channel.has("day")) {
							if(channel.get("day") instanceof String){
								String s = channel.getString("day");
								if(s!=null && s.length()>1){
									if(s.charAt(0)=='0') {
										s = s.substring(1,s.length());
									}
								}
								if(Tooles.isNumber(s)){
									day = Integer.parseInt(s)-1;
								}
							}else if(channel.get("day") instanceof Number){
								day = channel.getInt("day")-1;
							}
						}
						if (channel.has("voltage")) {
							if(channel.get("voltage") instanceof String){
								value = channel.getString("voltage");
							}else if(channel.get("voltage") instanceof Number){
								value = (float) channel.getDouble("voltage")+"";
							}
							if (value != null && value.length() > 0 && Tooles.isNumber(value)) {
								double value_number = Double.parseDouble(value);
								if(value_number<0){
									value="0";
									value_number=0;
								}
								int min_value = (int) value_number;
								int max_value = (int) Math.round(value_number);
								if (i == 0 || min > min_value) {
									min = min_value;
								}
								if (i == 0 || max < max_value) {
									max = max_value;
								}
							}
						}
						chartData.setData(day, value);
					}
					chartData.setMin(min);
					chartData.setMax(max);
				}
			} catch (JSONException e) {
			}
		}
		return chartData;
	}


	/**
	 * Collects alarm and warning configuration entries into two lists. It also replaces
	 * StaticDatas.alarmList with the info text of every entry, in either array, whose status is
	 * -1.
	 */
	public static AlarmData analyticalAlarmConfigList(String response,Context context) {
		AlarmData alarmData  = new AlarmData();
		if (response != null && response.length() > 0 && response.indexOf("\"data\":") != -1) {
			try {
				List<AlarmRecData> alarmDatas = new ArrayList<>();
				List<AlarmRecData> warnDatas = new ArrayList<>();
				List<String> alarmIds = new ArrayList<>();
				JSONObject jsonObject = new JSONObject(response);
				JSONObject  retData    = jsonObject.getJSONObject("data");
				if (retData != null) {
					String key="alarms";
					// getJSONArray throws when alarms or warns is missing, so both keys must be
					// present. Otherwise nothing below runs, and StaticDatas.alarmList keeps its
					// old contents.
					JSONArray  retArr1    = retData.getJSONArray(key);
					if(retArr1!=null){
						if(retArr1.length()>0){
							for (int i = 0; i < retArr1.length(); i++) {
								JSONObject channel  = retArr1.getJSONObject(i);
								String     typeNumber     = "";
								String     eventName     = "";
								int status  = 0;
								if (channel.has("typeNumber")) typeNumber = channel.getString("typeNumber");
								if (channel.has("info")) eventName = channel.getString("info");
								if (channel.has("status")) status = channel.getInt("status");
								if(status == -1){
									alarmIds.add(eventName);
								}
								AlarmRecData model = new AlarmRecData();
								model.setInfo(eventName);
								model.setType(typeNumber);
								model.setStatus(status);
								alarmDatas.add(model);
							}
						}
					}
					key="warns";
					JSONArray  retArr2    = retData.getJSONArray(key);
					if(retArr2!=null){
						if(retArr2.length()>0){
							for (int i = 0; i < retArr2.length(); i++) {
								JSONObject channel  = retArr2.getJSONObject(i);
								String     typeNumber     = "";
								String     eventName     = "";
								int status  = 0;
								if (channel.has("typeNumber")) typeNumber = channel.getString("typeNumber");
								if (channel.has("info")) eventName = channel.getString("info");
								if (channel.has("status")) status = channel.getInt("status");
								if(status == -1){
									alarmIds.add(eventName);
								}
								AlarmRecData model = new AlarmRecData();
								model.setInfo(eventName);
								model.setType(typeNumber);
								model.setStatus(status);
								warnDatas.add(model);
							}
						}
					}
				}

				{
					L.i("alarmList：" + alarmIds.toString());
					// Cleared and refilled together, so the shared list reflects exactly this
					// reply with no entries left from earlier calls.
					StaticDatas.alarmList.clear();
					StaticDatas.alarmList.addAll(alarmIds);
					alarmData.setAlarmDatas(alarmDatas);
					alarmData.setWarnDatas(warnDatas);
				}
			} catch (JSONException e) {
			}
		}
		return alarmData;
	}

	//用户信息账号密码登录
	public static String analyticalAccountLogin(String response) {
		// Returns null on success and the server message when code is "1" with a message. Every
		// other case returns the default failure text, including codes other than "0" and "1".
		String result = "登陆失败";
		if (response != null && response.length() > 0 && response.indexOf("\"code\":") != -1) {
			try {
				JSONObject reply = new JSONObject(response);
				String     code    = reply.getString("code");
				JSONObject jsonObject = null;
				String mess = "";
				if (reply.has("message")) mess = reply.getString("message");
				if (reply.has("data")) jsonObject = reply.getJSONObject("data");
				// Success needs code "0" and a data object; the account details then go to
				// StaticDatas.accountData.
				if (code != null && code.equals("0") && jsonObject!= null) {
					try {
						AccountLoginData data = new AccountLoginData();
						if(jsonObject.has("projectCode")) data.setProjectCode(jsonObject.getString("projectCode"));
						if(jsonObject.has("userName"))data.setUserName(jsonObject.getString("userName"));
						if(jsonObject.has("projectName"))data.setProjectName(jsonObject.getString("projectName"));
						if(jsonObject.has("datas")){
							JSONArray arr = jsonObject.getJSONArray("datas");
							if(arr!=null && arr.length()>0){
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									if(obj.has("build")){
										String value = obj.getString("build");
										// Only non-empty build values are kept, and when there is
										// more than one they are sorted in natural order.
										if(value.length()>0){
											data.setData(value);
										}
									}
								}
								if(data.getDatas().size()>1){
									Collections.sort(data.getDatas());
								}
							}
						}
						StaticDatas.accountData = data;
					} catch (Exception e) {
					}
					// An exception while building the account data is swallowed and the call still
					// returns null, so success does not prove StaticDatas.accountData was updated.
					result = null;
				}else if(code!=null && code.equals("1") && mess.length()>0){
					result = mess;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	//解析物业报警信息数据
	public static UptownAlarmData analyticalUptownAlarms(String response) {
		// Returns null unless a data object parses. Once the result exists, a later failure still
		// returns it partly filled.
		UptownAlarmData data = null;
		if (response != null && response.length() > 0 && response.indexOf("\"data\":") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONObject retObj     = jsonObject.getJSONObject("data");
				data = new UptownAlarmData();
				if (retObj != null) {
					if(retObj.has("total"))data.setTotal(retObj.getInt("total"));
					if(retObj.has("page"))data.setPage(retObj.getInt("page"));
					if(retObj.has("datas")){
						JSONArray retDatas    = retObj.getJSONArray("datas");
						if (retDatas != null) {
							if(retDatas.length() >0){
								for (int i = 0; i < retDatas.length(); i++) {
									JSONObject obj  = retDatas.getJSONObject(i);
									String  device = "";
									String  time = "";
									String  info = "";
									String  buildNumber = "";
									String  unitNumber = "";
									String  roomNumber = "";
									String  name = "";
									String  phone = "";
									if(obj.has("device"))device =	obj.getString("device");
									if(obj.has("time"))time =	obj.getString("time");
									if(obj.has("info"))info =	obj.getString("info");
									if(obj.has("build"))buildNumber =	obj.getString("build");
									if(obj.has("unit"))unitNumber =	obj.getString("unit");
									if(obj.has("room"))roomNumber =	obj.getString("room");
									if(obj.has("name"))name =	obj.getString("name");
									if(obj.has("phone"))phone =	obj.getString("phone");
									// Removes the fixed suffix texts from the building, unit and
									// room values wherever they occur, leaving the rest of each
									// text.
									if(buildNumber.length()>0)buildNumber = buildNumber.replace("栋","");
									if(unitNumber.length()>0)unitNumber = unitNumber.replace("单元","");
									if(roomNumber.length()>0)roomNumber = roomNumber.replace("号","");
									AccountInforData model = new AccountInforData();
									model.setName(name);
									model.setPhone(phone);
									model.setDevice(device);
									model.setBuildNumber(buildNumber);
									model.setUnitNumber(unitNumber);
									model.setRoomNumber(roomNumber);
									AlarmRecData recData = new AlarmRecData();
									recData.setInfo(info);
									// Every alarm from this list is marked as read.
									recData.setIsread(true);
									recData.setDatetime(time);
									model.setAlarmData(recData);
									data.setData(model);
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	//解析物业月统计报警信息数据
	public static UptownAlarmData analyticalUptownMonthAlarms(String response) {
		// Same null and partial-result rules as analyticalUptownAlarms; day is read as an integer
		// and stored as text.
		UptownAlarmData data = null;
		if (response != null && response.length() > 0 && response.indexOf("\"data\":") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONObject retObj     = jsonObject.getJSONObject("data");
				data = new UptownAlarmData();
				if (retObj != null) {
					if(retObj.has("total"))data.setTotal(retObj.getInt("total"));
					if(retObj.has("page"))data.setPage(retObj.getInt("page"));
					if(retObj.has("datas")){
						JSONArray retDatas    = retObj.getJSONArray("datas");
						if (retDatas != null) {
							if(retDatas.length() >0){
								for (int i = 0; i < retDatas.length(); i++) {
									JSONObject obj  = retDatas.getJSONObject(i);
									String  day = "";
									String  time = "";
									String  info = "";
									String  unitNumber = "";
									String  roomNumber = "";
									if(obj.has("day"))day =	obj.getInt("day")+"";
									if(obj.has("time"))time =	obj.getString("time");
									if(obj.has("info"))info =	obj.getString("info");
									if(obj.has("unit"))unitNumber =	obj.getString("unit");
									if(obj.has("room"))roomNumber =	obj.getString("room");
									if(unitNumber.length()>0)unitNumber = unitNumber.replace("单元","");
									if(roomNumber.length()>0)roomNumber = roomNumber.replace("号","");
									AccountAlarmData model = new AccountAlarmData();
									model.setDay(day);
									model.setUnitNumber(unitNumber);
									model.setRoomNumber(roomNumber);
									model.setType(info);
									model.setTime(time);
									data.setData(model);
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * Returns an empty list when the reply has no data object or no datas key.
	 */
	public static List<String> analyticalCPower(String response) {
		List<String> data = new ArrayList<>();
		if (response != null && response.length() > 0 && response.indexOf("\"data\":") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONObject retObj     = jsonObject.getJSONObject("data");
				if (retObj.has("datas")) {
					String values = "";
					if(retObj.has("datas"))values = retObj.getString("datas");
					// Values of three characters or fewer leave the empty list; longer text is
					// converted by Tooles.StringReplace.
					if(values!=null && values.length()>3) {
						data=Tooles.StringReplace(values);
					}
				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	//解析执行的返回情况
	public static String analyticalResponse(String response) {
		// Same result rules as analyticalCMD, except that code is read only with getString.
		String result = "失败";
		if (response != null && response.length() > 0 && response.indexOf("\"code\":") != -1) {
			try {
				JSONObject reply = new JSONObject(response);
				String code= reply.getString("code");
				String mess="";
				if(reply.has("message"))mess = reply.getString("message");
				if (code != null && code.equals("0")) {
					result=null;
				}else if (code != null && !code.equals("0") && mess.length()>0) {
					result = mess;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	//解析App版本信息
	public static AppVersionData analyticalAppVersion(String response) {
		// Null unless a data object is present and parses; missing fields become "".
		AppVersionData appVersionData = null;
		if (response != null && response.length() > 0 && response.indexOf("\"data\":") != -1) {
			try {
				JSONObject jsonObj     = new JSONObject(response);
				JSONObject jsonObject = jsonObj.getJSONObject("data");
				L.i("jsonObj+++》"+jsonObject);
				if (jsonObject!=null) {
					L.i("jsonObj+++》"+jsonObject);
					String     appName     = jsonObject.has("appName")?jsonObject.getString("appName"):"";
					String     appSize     = jsonObject.has("appSize")?jsonObject.getString("appSize"):"";
					String     appUrl     = jsonObject.has("appUrl")?jsonObject.getString("appUrl"):"";
					String     appVersion     = jsonObject.has("appVersion")?jsonObject.getString("appVersion"):"";
					String     platformVersion     = jsonObject.has("platformVersion")?jsonObject.getString("platformVersion"):"";
					String     createTime     = jsonObject.has("createTime")?jsonObject.getString("createTime"):"";
					String     remark     = jsonObject.has("remark")?jsonObject.getString("remark"):"";
					String     status     = jsonObject.has("status")?jsonObject.getString("status"):"";
					String     updateTime     = jsonObject.has("updateTime")?jsonObject.getString("updateTime"):"";
					AppVersionData model = new AppVersionData();
					model.setAppName(appName);
					model.setAppSize(appSize);
					model.setAppUrl(appUrl);
					model.setAppVersion(appVersion);
					model.setPlatformVersion(platformVersion);
					model.setCreateTime(createTime);
					model.setRemark(remark);
					model.setStatus(status);
					model.setUpdateTime(updateTime);
					L.i("appData：：："+model.toString());
					appVersionData = model;
				}
			} catch (Exception e) {
			}
		}
		return appVersionData;
	}

	//解析执行的返回的code值
	public static String analyticalResponse1(String response) {
		// Returns the raw code text, or the default failure text when no code can be read.
		String code="失败";
		if (response != null && response.length() > 0 && response.indexOf("\"code\":") != -1) {
			try {
				JSONObject jsonObj     = new JSONObject(response);
				if(jsonObj.has("code"))code = jsonObj.getString("code");
			} catch (Exception e) {
			}
		}
		return code;
	}

	//解析登录返回的用户ID
	public static String analyticalUserLogin(String response, Context context) {
		// Success needs code "0" and a non-empty userId inside data. The id then goes to
		// StaticDatas.userId and is saved through Tooles.saveLoginData; a failure while saving is
		// swallowed, and the method still returns null.
		String result = "登录失败";
		if (response != null && response.length() > 0 && response.indexOf("\"code\":") != -1) {
			try {
				JSONObject reply  = new JSONObject(response);
				String     code=reply.getString("code");
				String msg = "";
				if (reply.has("message")) msg = reply.getString("message");
				JSONObject jsonObject = null;
				if (reply.has("data")) jsonObject = reply.getJSONObject("data");
				String userId = null;
				if (jsonObject != null && jsonObject.has("userId")) userId = jsonObject.getString("userId");
				if(code!=null && code.equals("0") && userId!=null && userId.length()>0 ){
					try {
						StaticDatas.userId = userId;
						Tooles.saveLoginData(userId,context);
					} catch (Exception e) {
					}
					result = null;
				}else if(code!=null && !code.equals("0") && msg.length()>0){
					result = msg;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	//解析用户返回的个人信息
	public static UserPersonal analyticalUserPersonal(String response) {
		// Returns null when the reply has no code marker or fails before the object is created.
		// After that the object is returned even for a non-zero code, carrying code and message
		// for the caller to inspect.
		UserPersonal data = null;
		if (response != null && response.length() > 0 && response.indexOf("\"code\":") != -1) {
			try {
				JSONObject reply  = new JSONObject(response);
				String     code     = reply.getString("code");
				JSONObject jsonObject = null;
				if (reply.has("data")) jsonObject = reply.getJSONObject("data");
				String Cmess     = "";
				if (reply.has("message")) Cmess = reply.getString("message");
				data = new UserPersonal();
				// User fields are filled only for code "0" with a data object. An exception while
				// reading them skips setCode and setMessage, so the returned object then has
				// neither.
				if(code!=null && code.equals("0") && jsonObject!=null){
					String userId     = "";
					boolean is = false;
					if (jsonObject.has("userId")) userId = jsonObject.getString("userId");
					if (jsonObject.has("isCanceling")) is = jsonObject.getBoolean("isCanceling");
					boolean halfLogin = jsonObject.has("halfLogin")?jsonObject.getBoolean("halfLogin"):false;
					String halfLoginFlag = jsonObject.has("halfLoginFlag")?jsonObject.getString("halfLoginFlag"):"";
					String mobile = jsonObject.has("mobile")?jsonObject.getString("mobile"):"";
					boolean pwdWeak = jsonObject.has("pwdWeak")?jsonObject.getBoolean("pwdWeak"):false;
					boolean pwdExpire = jsonObject.has("pwdExpire")?jsonObject.getBoolean("pwdExpire"):false;
					data.setCanceling(is);
					data.setUserId(userId);
					// halfLogin, halfLoginFlag, mobile, pwdWeak and pwdExpire are public fields
					// and are assigned directly.
					data.halfLogin = halfLogin;
					data.halfLoginFlag = halfLoginFlag;
					data.mobile = mobile;
					data.pwdWeak = pwdWeak;
					data.pwdExpire = pwdExpire;
				}
				data.setCode(code);
				data.setMessage(Cmess);
			} catch (Exception e) {
			}
		}
		return data;
	}

	//解析用户返回的个人信息
	public static UserData analyticalUserInfo(String response) {
		// Null unless code is "0" and data is an object; missing fields become "".
		UserData data = null;
		if (response != null && response.length() > 0 && response.indexOf("\"code\":") != -1) {
			try {
				JSONObject reply  = new JSONObject(response);
				String     code=reply.getString("code");
				JSONObject jsonObject = null;
				if (reply.has("data"))jsonObject = reply.getJSONObject("data");
				if(code!=null && code.equals("0") && jsonObject!=null){
					String iconURL = jsonObject.has("iconUrl")?jsonObject.getString("iconUrl"):"";
					String nickName = jsonObject.has("nickName")?jsonObject.getString("nickName"):"";
					String userName = jsonObject.has("userName")?jsonObject.getString("userName"):"";
					String address = jsonObject.has("address")?jsonObject.getString("address"):"";
					String telephone = jsonObject.has("telephone")?jsonObject.getString("telephone"):"";
					String platformType = jsonObject.has("platformType")?jsonObject.getString("platformType"):"";
					data = new UserData();
					data.setIconURL(iconURL);
					data.setNickName(nickName);
					data.setUserName(userName);
					data.setAddress(address);
					data.setTelephone(telephone);
					data.setPlatformType(platformType);
				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	//解析用户返回的设备信息
	public static List<DeviceData> analyticalUserDevices(String response, Context context) {
		// Null unless code is "0" with a data array. Entries without a mac are skipped.
		List<DeviceData> data = null;
		if (response != null && response.length() > 0 && response.indexOf("\"code\":") != -1) {
			try {
				JSONObject reply  = new JSONObject(response);
				String     code=reply.getString("code");
				JSONArray jsonArray = null;
				if (reply.has("data"))jsonArray = reply.getJSONArray("data");
				if(code!=null && code.equals("0") && jsonArray!=null){
					data = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String mac = obj.has("mac")?obj.getString("mac"):"";
						String  password  = obj.has("password")?obj.getString("password"):"";
						String  name  = obj.has("name")?obj.getString("name"):"";
						String  city  = obj.has("city")?obj.getString("city"):"";
						String  equipmentTypeInfo  = obj.has("equipmentTypeInfo")?obj.getString("equipmentTypeInfo"):"";
						String  equipmentType  = obj.has("equipmentType")?obj.getString("equipmentType"):"";
						boolean  enableLongAndLatitude  = obj.has("enableLongAndLatitude")?obj.getBoolean("enableLongAndLatitude"):false;
						if(mac!=null && mac.length()>0){
							{
								// The DevicesDB row for each returned mac is deleted before the
								// device is added to the result, with the table opened and closed
								// once per device.
								DevicesDB devicesDB = new DevicesDB(context);
								devicesDB.open();
								devicesDB.delete(mac);
								devicesDB.close();
							}
							DeviceData model = new DeviceData();
							model.setLoginId(mac);
							model.setPasswork(password);
							model.setName(name);
							model.setCity(city);
							model.setEnableLongAndLatitude(enableLongAndLatitude);
							model.setEquipmentType(equipmentType);
							model.setEquipmentTypeInfo(equipmentTypeInfo);
							data.add(model);
							{
								// The shared map is created on first use and never cleared here,
								// so devices from earlier replies stay in it. An entry with the
								// same mac replaces the old one.
								if(StaticDatas.userDeviceDatas == null){
									StaticDatas.userDeviceDatas = new HashMap<>();
								}
								StaticDatas.userDeviceDatas.put(mac,model);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	//解析用户返回的设备信息
	public static void analyticalQrCodeUserDevices(String response,List<DeviceData> data) {
		// Fills the caller's list in place. It is cleared first, so an invalid reply leaves it
		// empty, and a null list makes the call do nothing.
		if(data!=null){
			data.clear();
			if (response != null && response.length() > 0 && response.indexOf("\"code\":") != -1) {
				try {
					JSONObject reply  = new JSONObject(response);
					String     code=reply.getString("code");
					JSONArray jsonArray = null;
					if (reply.has("data"))jsonArray = reply.getJSONArray("data");
					// When data is missing, jsonArray stays null, the loop throws, and the catch
					// leaves the list empty.
					if(code!=null && code.equals("0") && data!=null){
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String mac = obj.has("mac")?obj.getString("mac"):"";
							String  password  = obj.has("password")?obj.getString("password"):"";
							String  name  = obj.has("name")?obj.getString("name"):"";
							String  city  = obj.has("city")?obj.getString("city"):"";
							boolean  enableLongAndLatitude  = obj.has("enableLongAndLatitude")?obj.getBoolean("enableLongAndLatitude"):false;
							if(mac!=null && mac.length()>0){
								DeviceData model = new DeviceData();
								model.setLoginId(mac);
								model.setPasswork(password);
								model.setName(name);
								model.setCity(city);
								model.setEnableLongAndLatitude(enableLongAndLatitude);
								// Every parsed device starts unselected.
								model.setChoose(false);
								data.add(model);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}


	public static WifiData analyticalWifis(String response_data) {
		// Null unless code is "0" with a data array. curwifi is required, because getString throws
		// when it is missing, which also yields null.
		WifiData wifiData = null;
		if (response_data != null && response_data.length() > 0 && response_data.indexOf("\"code\":") != -1) {
			try {
				JSONObject reply = new JSONObject(response_data);
				String code = reply.getString("code");
				String curwifi = reply.getString("curwifi");
				JSONArray jsonArr=null;
				if (reply.has("data"))jsonArr = reply.getJSONArray("data");
				if (curwifi == null) {
					curwifi = "";
				}
				if (code != null && code.equals("0") && jsonArr!=null) {
					wifiData = new WifiData();
					wifiData.setCurwifi(curwifi);
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject obj = jsonArr.getJSONObject(i);
						String wifi =obj.has("wifi")?obj.getString("wifi"):"";
						// Only non-empty wifi names are passed to setWifi.
						if(wifi!=null && wifi.length()>0){
							wifiData.setWifi(wifi);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return wifiData;
	}

	//解析返回的SSID数据
	public static void analyticalSSID(String response1) {
		// Does nothing without a current device. Otherwise the value of the first SSID entry
		// becomes the device's SSID, and the loop stops there.
		if(StaticDatas.deviceData==null)return;
		// Same bare-array wrapping as in analyticalEleApplData.
		if(response1!=null && response1.contains("[{") && !response1.contains("\"data\":[{")){
			response1 = response1.replace("[{","{\"data\":[{").replace("}]","}]}");
		}
		if (response1 != null && response1.length() > 0 && response1.indexOf("\"data\":[") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(response1);
				JSONArray retData = jsonObject.getJSONArray("data");
				if (retData != null) {
					for (int i = 0; i < retData.length(); i++) {
						JSONObject channel = retData.getJSONObject(i);
						String name = "";
						String value = "";
						if (channel.has("name")) name = channel.getString("name");
						if (channel.has("value")) value = channel.getString("value");
						if (name != null && name.length() > 0 && value != null && value.length() > 0) {
							if(name.equals("SSID")){
								StaticDatas.deviceData.setSsID(value);
								break;
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	//解析组合场景的信息
	public static void analyticalCombineScene(List<CombineScenData> combineScenData, String response) {
		// Fills the caller's list in place after clearing it, adding one entry per array element
		// with missing fields as "".
		if (combineScenData != null) {
			combineScenData.clear();
			if (response != null && response.length() > 0 && response.indexOf("\"data\":[") != -1) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							String	id = jsonObj.has("id") ? jsonObj.getString("id") : "";
							String	name = jsonObj.has("name") ? jsonObj.getString("name") : "";
							String	staffId = jsonObj.has("staffId") ? jsonObj.getString("staffId") : "";
							String	status = jsonObj.has("status") ? jsonObj.getString("status") : "";
							String	timeRanges = jsonObj.has("timeRanges") ? jsonObj.getString("timeRanges") : "";
							String	weekday = jsonObj.has("weekday") ? jsonObj.getString("weekday") : "";
							CombineScenData model = new CombineScenData();
							model.setId(id);
							model.setName(name);
							model.setStaffId(staffId);
							model.setStatus(status);
							model.setTimeRanges(timeRanges);
							model.setWeekday(weekday);
							combineScenData.add(model);
						}
					}
				} catch (JSONException e) {
				}
			}
		}
	}

	//解析组合场景具体信息
	public static CombineScenDetailData analyticalCombineSceneDetail(String response) {
		// data, conditions, actions and scene are each read as text and parsed again. All four
		// must be present, since parsing "" throws; then none of the setters below run and the
		// object keeps its defaults.
		CombineScenDetailData combineScenDetailData = new CombineScenDetailData();
		if (response != null && response.length() > 0 && response.indexOf("\"data\":") != -1) {
			try {
				List<ConditionData> conditions = new ArrayList<>();
				List<ActionData> actions = new ArrayList<>();
				List<CombineScenData> scens = new ArrayList<>();
				CombineScenData scenData = new CombineScenData();
				JSONObject jsonObject = new JSONObject(response);
				JSONObject jsonObj = new JSONObject(jsonObject.has("data") ? jsonObject.getString("data") : "");
				String	jsonCondition = jsonObj.has("conditions") ? jsonObj.getString("conditions") : "";
				String	jsonAction = jsonObj.has("actions") ? jsonObj.getString("actions") : "";
				String	jsonScen = jsonObj.has("scene") ? jsonObj.getString("scene") : "";
				JSONArray jsonArrayCondition = new JSONArray(jsonCondition);
				if (jsonArrayCondition != null) {
					for (int i = 0; i < jsonArrayCondition.length(); i++) {
						JSONObject jsonObjCondition = jsonArrayCondition.getJSONObject(i);
						String	id = jsonObjCondition.has("id") ? jsonObjCondition.getString("id") : "";
						String	mac = jsonObjCondition.has("mac") ? jsonObjCondition.getString("mac") : "";
						String	addrs = jsonObjCondition.has("addrs") ? jsonObjCondition.getString("addrs") : "";
						String	elecType = jsonObjCondition.has("elecType") ? jsonObjCondition.getString("elecType") : "";
						String	calcType = jsonObjCondition.has("calcType") ? jsonObjCondition.getString("calcType") : "";
						String	compType = jsonObjCondition.has("compType") ? jsonObjCondition.getString("compType") : "";
						String	compValue = jsonObjCondition.has("compValue") ? jsonObjCondition.getString("compValue") : "";
						String	logicType = jsonObjCondition.has("logicType") ? jsonObjCondition.getString("logicType") : "";
						ConditionData model = new ConditionData();
						model.setId(id);
						model.setMac(mac);
						model.setAddrs(addrs);
						model.setElecType(elecType);
						model.setCalcType(calcType);
						model.setCompType(compType);
						model.setCompValue(compValue);
						model.setLogicType(logicType);
						conditions.add(model);
					}
				}
				JSONArray jsonArrayAction = new JSONArray(jsonAction);
				if (jsonArrayAction != null) {
					for (int i = 0; i < jsonArrayAction.length(); i++) {
						JSONObject jsonObjAction = jsonArrayAction.getJSONObject(i);
						String	id = jsonObjAction.has("id") ? jsonObjAction.getString("id") : "";
						String	mac = jsonObjAction.has("mac") ? jsonObjAction.getString("mac") : "";
						String	addrs = jsonObjAction.has("addrs") ? jsonObjAction.getString("addrs") : "";
						String	actionType = jsonObjAction.has("actionType") ? jsonObjAction.getString("actionType") : "";
						int     alarmTypeNo = jsonObjAction.has("alarmTypeNo") ? jsonObjAction.getInt("alarmTypeNo") : 0;
						ActionData model = new ActionData();
						model.setId(id);
						model.setMac(mac);
						model.setAddrs(addrs);
						model.setActionType(actionType);
						model.setAlarmTypeNo(alarmTypeNo);
						actions.add(model);
					}
				}
				if (jsonScen != null) {
					JSONObject jsonObjScene = new JSONObject(jsonScen);
					String	id = jsonObjScene.has("id") ? jsonObjScene.getString("id") : "";
					String	name = jsonObjScene.has("name") ? jsonObjScene.getString("name") : "";
					String	staffId = jsonObjScene.has("staffId") ? jsonObjScene.getString("staffId") : "";
					String	status = jsonObjScene.has("status") ? jsonObjScene.getString("status") : "";
					String	timeRanges = jsonObjScene.has("timeRanges") ? jsonObjScene.getString("timeRanges") : "";
					String	weekday = jsonObjScene.has("weekday") ? jsonObjScene.getString("weekday") : "";
					scenData.setId(id);
					scenData.setName(name);
					scenData.setStaffId(staffId);
					scenData.setStatus(status);
					scenData.setTimeRanges(timeRanges);
					scenData.setWeekday(weekday);
					scens.add(scenData);
				}
				combineScenDetailData.setConditions(conditions);
				combineScenDetailData.setActions(actions);
				combineScenDetailData.setScens(scens);
				// The same scene object is stored both as the only element of scens and as
				// scenData.
				combineScenDetailData.setScenData(scenData);
			} catch (JSONException e) {
			}
		}
		return combineScenDetailData;
	}


	//解析短信验证码校验返回的信息
	public static UserPersonal analyticalSmsCodeVerify(String response) {
		// Same pattern as analyticalUserPersonal: null only when no code is read; otherwise code
		// and message, plus the two password flags for code "0".
		UserPersonal data = null;
		if (response != null && response.length() > 0 && response.indexOf("\"code\":") != -1) {
			try {
				JSONObject reply  = new JSONObject(response);
				String     code     = reply.getString("code");
				JSONObject jsonObject = null;
				if (reply.has("data")) jsonObject = reply.getJSONObject("data");
				String Cmess="";
				if(reply.has("message"))Cmess = reply.getString("message");
				data = new UserPersonal();
				if(code!=null && code.equals("0") && jsonObject!=null){
					boolean pwdWeak = jsonObject.has("pwdWeak")?jsonObject.getBoolean("pwdWeak"):false;
					boolean pwdExpire = jsonObject.has("pwdExpire")?jsonObject.getBoolean("pwdExpire"):false;
					data.pwdWeak = pwdWeak;
					data.pwdExpire = pwdExpire;
				}
				data.setCode(code);
				data.setMessage(Cmess);
			} catch (Exception e) {
			}
		}
		return data;
	}

	//解析返回的加密公钥
	public static String analyticalPublicKey(String response) {
		// Returns the pubkey text for code "0" with a data object, and "" in every other case.
		String data = "";
		if (response != null && response.length() > 0 && response.indexOf("\"code\":") != -1) {
			try {
				JSONObject reply  = new JSONObject(response);
				String     code     = reply.getString("code");
				JSONObject jsonObject = null;
				if (reply.has("data")) jsonObject = reply.getJSONObject("data");
				String Cmess="";
				if(reply.has("message"))Cmess = reply.getString("message");
				if(code!=null && code.equals("0") && jsonObject!=null){
					data = jsonObject.has("pubkey")?jsonObject.getString("pubkey"):"";
				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	//根据返回的数据判断返回的code值
	public static String analyticalCode(String response) {
		// Returns the code text, or "" when the marker is absent or the reply does not parse.
		if (response != null && response.length() > 0 && response.indexOf("\"code\":") != -1) {
			try {
				JSONObject reply  = new JSONObject(response);
				return reply.getString("code");
			} catch (Exception e) {
			}
		}
		return "";
	}
}
