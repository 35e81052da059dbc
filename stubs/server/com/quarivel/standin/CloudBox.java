/*
 * Part of the cloud server stand-in (CloudServer): one box of the cloud's registry, with its lines, settings,
 * appliances, timers, alarms and scenes, and the remote commands (remotectrl.as) that change them.
 * Line power comes from the appliances switched on on the line; energy and voltage are summed per hour.
 */
package com.quarivel.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Keeps one box's state in memory, namely its lines, appliances, timers, an alarm log capped at
 * 200 entries (newest first), scenes and settings, and derives every line's power from that line's
 * appliances, using "power" when the status is 开 and "sleeppower" otherwise. tick(now) advances
 * the clock by adding each line's energy and voltage into hourly buckets, and it raises alarms or
 * opens a line when a limit is crossed. realtime, energy, series and powers read these buckets.
 * control applies one named command or throws Refuse. Every timestamp is formatted in the box's
 * zone, shifted by clockDelta.
 */
final class CloudBox {

	/** A refused request: its text becomes the reply's message. */
	static final class Refuse extends RuntimeException {
		Refuse(String message) {
			super(message);
		}
	}

	static final class Line {
		final int addr;
		final String model;
		String title, total = "-1", enAlarm = mask(2, 3, 4, 5, 6, 11, 15, 21), enTrip = mask(2, 4, 5);
		boolean oc = true;
		int control = 1, visibility = 1, elecProtect, remoteLock, abnormal;
		double mxgg = 8800, mxgl = 40, mxgy = 270, mxqy = 170, mxgw = 70, mxld = 30, kwh;
		/** "yyyy-MM-dd HH" -> {kWh, voltage sum, samples} */
		final TreeMap<String, double[]> hours = new TreeMap<>();
		final Set<Integer> raised = new HashSet<>(), silenced = new HashSet<>();

		Line(int addr, String model) {
			this.addr = addr;
			this.model = model;
			title = "线路" + addr;
		}
	}

	static final class Scene {
		final Map<String, Object> info = new LinkedHashMap<>();
		JsonArray conditions = new JsonArray(), actions = new JsonArray();
	}

	static final double VOLT = 220;
	/** mask bits (LSB first, named as SwitchAlarmActivity names them) that the box checks */
	static final int[] BITS = {2, 5, 6, 11, 4, 21, 3, 15};
	static final String[] NAMES = {"过载报警", "过流报警", "过压报警", "欠压报警", "漏电报警", "温度报警", "温度预警", "电流预警"};

	final String mac;
	String pwd, ssid = "", tz = "Etc/GMT-8", panel = "0", lat = "", lon = "";
	String leakCheck = "false", leakDate = "", lastLeak = "";
	long clockDelta, last = System.currentTimeMillis(), nextId = 1;
	final List<Line> lines = new ArrayList<>();
	final List<Map<String, Object>> appliances = new ArrayList<>(), timers = new ArrayList<>(), alarms = new ArrayList<>();
	final List<Scene> scenes = new ArrayList<>();

	/** One line per module model (JZK2L100: a main switch). */
	CloudBox(String mac, String pwd, String... models) {
		this.mac = mac;
		this.pwd = pwd;
		for (int i = 1; i <= models.length; i++) {
			lines.add(new Line(i, models[i - 1]));
		}
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	static String mask(int... bits) {
		long v = 0;
		for (int b : bits) {
			v |= 1L << b;
		}
		return String.format("%32s", Long.toBinaryString(v)).replace(' ', '0');
	}

	static boolean on(String mask, int bit) {
		return mask != null && mask.length() == 32 && mask.charAt(31 - bit) == '1';
	}

	static double round(double v, int digits) {
		double f = Math.pow(10, digits);
		return Math.round(v * f) / f;
	}

	static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	String time(long now, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone(tz));
		return f.format(new Date(now + clockDelta));
	}

	private long parseTime(String text, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone(tz));
		try {
			return f.parse(text).getTime();
		} catch (ParseException e) {
			throw new Refuse("时间格式错误");
		}
	}

	Line line(String addr) {
		for (Line l : lines) {
			if (String.valueOf(l.addr).equals(addr)) {
				return l;
			}
		}
		throw new Refuse("线路不存在");
	}

	/** {voltage, current, power, temperature, leakage} of a line now */
	double[] reading(Line l) {
		double w = 0;
		if (l.oc) {
			for (Map<String, Object> a : appliances) {
				if (a.get("channel").equals(l.addr)) {
					w += (Double) a.get("开".equals(a.get("status")) ? "power" : "sleeppower");
				}
			}
		}
		double amp = round(w / VOLT, 2);
		return new double[] {VOLT, amp, w, round(25 + amp * 0.5, 1), 0};
	}

	private boolean over(Line l, int bit, double[] r) {
		switch (bit) {
			case 2: return r[2] > l.mxgg;
			case 5: return r[1] > l.mxgl;
			case 6: return r[0] > l.mxgy;
			case 11: return r[0] < l.mxqy;
			case 4: return r[4] > l.mxld;
			case 21: return r[3] > l.mxgw;
			case 3: return r[3] > 0.9 * l.mxgw;
			default: return r[1] > 0.9 * l.mxgl;
		}
	}

	void log(String node, String type, String info, long now) {
		alarms.add(0, m("autoid", nextId++, "datetime", time(now, "yyyy-MM-dd HH:mm:ss"), "node", node, "type", type,
				"info", info, "isread", "false", "process", "", "mac", mac));
		if (alarms.size() > 200) {
			alarms.remove(200);
		}
	}

	/** Brings energy, voltage samples, alarms and protective trips up to now. */
	void tick(long now) {
		long dt = Math.max(0, now - last);
		last = now;
		String hour = time(now, "yyyy-MM-dd HH");
		for (Line l : lines) {
			double[] r = reading(l);
			double[] b = l.hours.computeIfAbsent(hour, k -> new double[3]);
			double kwh = r[2] * dt / 3.6e9;
			b[0] += kwh;
			b[1] += r[0];
			b[2]++;
			l.kwh += kwh;
			for (int i = 0; i < BITS.length; i++) {
				int bit = BITS[i];
				if (!over(l, bit, reading(l))) {
					l.raised.remove(bit);
				} else if (l.raised.add(bit)) {
					l.silenced.remove(bit);
					if (on(l.enAlarm, bit)) {
						log(l.title, i < 6 ? "警告" : "预警", NAMES[i], now);
					}
					if (on(l.enTrip, bit) && l.oc) {
						l.oc = false;
						l.abnormal = 1;
						log(l.title, "信息", NAMES[i] + "跳闸", now);
					}
				}
			}
		}
	}

	/** Refuses a scene whose lines or values the box cannot evaluate. */
	void check(Scene s) {
		for (JsonElement e : s.conditions) {
			JsonObject c = e.getAsJsonObject();
			for (String addr : str(c, "addrs").split(",")) {
				line(addr.trim());
			}
			Double.parseDouble(str(c, "compValue"));
		}
		for (JsonElement e : s.actions) {
			for (String addr : str(e.getAsJsonObject(), "addrs").split(",")) {
				line(addr.trim());
			}
		}
	}

	Map<String, Object> realtime(long now) {
		List<Object> data = new ArrayList<>();
		String t = time(now, "yyyy-MM-dd HH:mm:ss");
		for (Line l : lines) {
			double[] r = reading(l);
			int alarm = 0;
			for (int bit : l.raised) {
				alarm |= l.silenced.contains(bit) ? 0 : 1 << bit;
			}
			data.add(m("addr", l.addr, "title", l.title, "mac", mac, "model", l.model, "specification", "63A",
					"version", "1.0", "iconUrl", "", "validity", true, "enablenetctrl", true, "oc", l.oc, "localLock", 0,
					"remoteLock", l.remoteLock, "abnormalUnlockEnable", l.abnormal, "leakageFlag", 1, "control", l.control,
					"visibility", l.visibility, "elecProtect", l.elecProtect, "alarm", alarm, "isEnableAlarm", true,
					"enableAlarm", l.enAlarm, "isEnableTrip", true, "enableTrip", l.enTrip, "totalChannelId", l.total,
					"lineType", "220", "aV", r[0], "aA", r[1], "aT", r[3], "aW", r[2], "aLd", r[4], "aPF", r[2] > 0 ? 1.0 : 0.0,
					"power", round(l.kwh, 3), "mxdw", 0, "mxgg", Math.round(l.mxgg), "mxgl", num(l.mxgl),
					"mxgw", Math.round(l.mxgw), "mxgy", Math.round(l.mxgy), "mxqy", Math.round(l.mxqy),
					"mxld", Math.round(l.mxld), "updateTime", t));
		}
		String zone;
		try {
			zone = URLEncoder.encode(tz, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			zone = tz;
		}
		return m("code", "0", "message", "", "deviceinfo", m("datetime", t, "timezoneId", zone, "panelState", panel), "data", data);
	}

	private boolean match(Line l, String channel) {
		return channel == null || channel.isEmpty() || channel.equals("0") || channel.equals(String.valueOf(l.addr));
	}

	double energy(String channel, String prefix) {
		double sum = 0;
		for (Line l : lines) {
			if (match(l, channel)) {
				for (Map.Entry<String, double[]> e : l.hours.tailMap(prefix).entrySet()) {
					if (!e.getKey().startsWith(prefix)) {
						break;
					}
					sum += e.getValue()[0];
				}
			}
		}
		return sum;
	}

	/** Hours of one day (prefix "yyyy-MM-dd ") or days of one month (prefix "yyyy-MM-"): energy or mean voltage. */
	List<Object> series(String channel, String prefix, String key, String value) {
		TreeMap<String, double[]> groups = new TreeMap<>();
		for (Line l : lines) {
			if (match(l, channel)) {
				for (Map.Entry<String, double[]> e : l.hours.tailMap(prefix).entrySet()) {
					if (!e.getKey().startsWith(prefix)) {
						break;
					}
					double[] g = groups.computeIfAbsent(e.getKey().substring(prefix.length(), prefix.length() + 2), k -> new double[3]);
					for (int i = 0; i < 3; i++) {
						g[i] += e.getValue()[i];
					}
				}
			}
		}
		List<Object> out = new ArrayList<>();
		for (Map.Entry<String, double[]> e : groups.entrySet()) {
			double[] g = e.getValue();
			out.add(m(key, e.getKey(), value, value.equals("voltage") ? round(g[1] / g[2], 1) : round(g[0], 3)));
		}
		return out;
	}

	List<Object> powers(long now) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(tz));
		c.setTimeInMillis(now + clockDelta);
		c.add(Calendar.MONTH, -1);
		String year = time(now, "yyyy-"), month = time(now, "yyyy-MM-"), lastMonth = time(c.getTimeInMillis() - clockDelta, "yyyy-MM-");
		List<Object> out = new ArrayList<>();
		for (int i = 0; i <= lines.size(); i++) {
			String ch = i == 0 ? "0" : String.valueOf(lines.get(i - 1).addr);
			out.add(m("channel", ch, "lastmonth", num(round(energy(ch, lastMonth), 2)), "curmonth", num(round(energy(ch, month), 2)),
					"curyear", num(round(energy(ch, year), 2))));
		}
		return out;
	}

	List<Object> configs() {
		return new ArrayList<>(Arrays.asList(m("name", "SSID", "value", ssid), m("name", "LEAKCHECK", "value", leakCheck),
				m("name", "LEAKCHECKDATE", "value", leakDate), m("name", "LASTLEAKCHECKDATE", "value", lastLeak)));
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String autoid) {
		for (Map<String, Object> e : list) {
			if (String.valueOf(e.get("autoid")).equals(autoid)) {
				return e;
			}
		}
		return null;
	}

	private static void remove(List<Map<String, Object>> list, List<String> ids, String what) {
		int before = list.size();
		for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext(); ) {
			if (ids.contains(String.valueOf(it.next().get("autoid")))) {
				it.remove();
			}
		}
		if (list.size() == before) {
			throw new Refuse(what + "不存在");
		}
	}

	private static double dbl(String s) {
		return s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	/** One remotectrl.as command; p reads a request parameter ("" when absent), ids the repeated autoid values. */
	void control(String cmd, Function<String, String> p, List<String> ids, long now) {
		Line l;
		switch (cmd) {
			case "OCSWITCH":
				l = line(p.apply("value2"));
				boolean open = p.apply("value1").equals("open");
				if (l.control == 0) {
					throw new Refuse("该线路不可远程控制");
				}
				if (open && (l.remoteLock != 0 || l.abnormal != 0)) {
					throw new Refuse("该线路已锁定，请先解锁");
				}
				l.oc = open;
				log(l.title, "信息", open ? "远程合闸" : "远程分闸", now);
				break;
			case "SWITCHSET":
				l = line(p.apply("value1"));
				if (!p.apply("value2").isEmpty()) {
					l.title = p.apply("value2");
				}
				l.mxgg = dbl(p.apply("value4"));
				if (!p.apply("value5").isEmpty()) {
					l.mxgl = dbl(p.apply("value5")) / 100;
				}
				break;
			case "SET_TITLE":
				if (p.apply("value2").isEmpty()) {
					throw new Refuse("名称不能为空");
				}
				line(p.apply("value1")).title = p.apply("value2");
				break;
			case "LIMIT_VOLTAGE":
				l = line(p.apply("nodeNo"));
				l.mxgy = dbl(p.apply("upper"));
				l.mxqy = dbl(p.apply("lower"));
				break;
			case "LIMIT_POWER":
				line(p.apply("value1")).mxgg = dbl(p.apply("value4"));
				break;
			case "LIMIT_CURRENT":
				line(p.apply("value1")).mxgl = dbl(p.apply("value5")) / 100;
				break;
			case "LIMIT_LEAKAGE_CURRENT":
				line(p.apply("nodeNo")).mxld = dbl(p.apply("upper"));
				break;
			case "LIMIT_TEMPERATURE":
				line(p.apply("nodeNo")).mxgw = dbl(p.apply("upper"));
				break;
			case "SET_ENABLE_ALARM":
			case "SET_ENABLE_TRIP":
				l = line(p.apply("nodeNo"));
				String bits = p.apply("oprEnable");
				if (!bits.matches("[01]{32}")) {
					throw new Refuse("参数错误");
				}
				if (cmd.equals("SET_ENABLE_ALARM")) {
					l.enAlarm = bits;
				} else {
					l.enTrip = bits;
				}
				break;
			case "SETCONTROL":
				line(p.apply("value1")).control = p.apply("value2").equals("0") ? 0 : 1;
				break;
			case "SETVISIBILITY":
				line(p.apply("value1")).visibility = p.apply("value2").equals("0") ? 0 : 1;
				break;
			case "SETAUTOCLOSE":
				line(p.apply("value1")).elecProtect = p.apply("value2").equals("0") ? 0 : 1;
				break;
			case "SETWIRING":
				l = line(p.apply("value1"));
				String parent = p.apply("value2");
				if (!parent.isEmpty() && !parent.equals("-1")) {
					line(parent);
				}
				l.total = parent;
				break;
			case "SETLOGINPWD":
				if (!p.apply("value1").isEmpty() && !p.apply("value1").equals(pwd)) {
					throw new Refuse("原密码错误");
				}
				if (p.apply("value2").isEmpty() || !p.apply("value2").equals(p.apply("value3"))) {
					throw new Refuse("新密码不一致");
				}
				pwd = p.apply("value2");
				break;
			case "SETWIRELESS":
				if (p.apply("value3").isEmpty()) {
					throw new Refuse("WiFi名称不能为空");
				}
				ssid = p.apply("value3");
				break;
			case "SETTIMEZONE":
				if (!TimeZone.getTimeZone(p.apply("value1")).getID().equals(p.apply("value1"))) {
					throw new Refuse("时区错误");
				}
				tz = p.apply("value1");
				clockDelta = p.apply("value3").isEmpty() ? 0 : parseTime(p.apply("value3"), "yyyy-MM-dd HH:mm") - now;
				break;
			case "SYSDATETIME":
				if (!p.apply("LGID").equalsIgnoreCase(mac) || !p.apply("LGPW").equals(pwd)) {
					throw new Refuse("电箱密码错误");
				}
				clockDelta = parseTime(p.apply("newdatetime"), "yyyy-MM-dd HH:mm:ss") - now;
				break;
			case "SWITCHLEAK":
				l = line(p.apply("value2"));
				lastLeak = time(now, "yyyy-MM-dd HH:mm:ss");
				log(l.title, "信息", l.oc ? "漏电自检跳闸" : "漏电自检", now);
				l.oc = false;
				break;
			case "SETAUTOLEAK":
				leakCheck = String.valueOf(Boolean.parseBoolean(p.apply("value1")));
				leakDate = p.apply("value2") + "," + p.apply("value3") + "," + p.apply("value4");
				break;
			case "UPDATEDEVICES": {
				int channel = line(p.apply("device.channel")).addr;
				Map<String, Object> d = find(appliances, p.apply("device.autoid"));
				if (d == null) {
					if (!p.apply("device.autoid").matches("0?")) {
						throw new Refuse("电器不存在");
					}
					appliances.add(d = m("autoid", nextId++));
				}
				d.putAll(m("channel", channel, "type", p.apply("device.type"), "name", p.apply("device.name"),
						"status", p.apply("device.status"), "power", dbl(p.apply("device.power")),
						"sleeppower", dbl(p.apply("device.sleeppower"))));
				break;
			}
			case "DELDEVICES":
				remove(appliances, Collections.singletonList(p.apply("device.autoid")), "电器");
				break;
			case "UPDATETIMER": {
				Map<String, Object> t = find(timers, p.apply("timer.autoid"));
				if (t == null) {
					if (!p.apply("timer.autoid").matches("0?")) {
						throw new Refuse("定时不存在");
					}
					timers.add(t = m("autoid", nextId++));
				}
				for (String c : p.apply("timer.channel").split(",")) {
					line(c.trim());
				}
				String type = p.apply("timer.type").isEmpty() ? "1" : p.apply("timer.type");
				t.putAll(m("channel", p.apply("timer.channel"), "weekday", p.apply("timer.weekday"), "time", p.apply("timer.time"),
						"status", p.apply("timer.status"), "type", type, "latitude", lat, "longitude", lon));
				break;
			}
			case "SET_LONGITUDE_LATITUDE":
				lat = p.apply("latitude");
				lon = p.apply("longitude");
				for (Map<String, Object> t : timers) { // the box's coordinates, whichever request comes first
					t.putAll(m("latitude", lat, "longitude", lon));
				}
				break;
			case "DELTIMER":
				remove(timers, Collections.singletonList(p.apply("timer.autoid")), "定时");
				break;
			case "DELTIMERES":
				remove(timers, ids, "定时");
				break;
			case "UPDATEALARM": {
				Map<String, Object> a = find(alarms, p.apply("alarm.autoid"));
				if (a == null) {
					throw new Refuse("报警不存在");
				}
				a.put("isread", String.valueOf(Boolean.parseBoolean(p.apply("alarm.isread"))));
				a.put("process", p.apply("alarm.process"));
				break;
			}
			case "DELALARMES":
				remove(alarms, ids, "报警");
				break;
			case "SILENCING_RESET":
				l = line(p.apply("nodeNo"));
				l.silenced.addAll(l.raised);
				break;
			case "PANELCONTROL":
				panel = p.apply("value1");
				break;
			default:
				throw new Refuse("不支持的命令");
		}
	}
}
