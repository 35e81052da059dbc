/*
 * Box stand-in: a plain stand-in for one distribution box, so the app's own code can run on this machine.
 * LAN HTTP pages (login.htm, postctrl.htm, realtime.xml, ... all answered as JSON) and the UDP protocol (discovery 0xB1,
 * config 0xB5, real time 0xAD/0xA1, alarms 0xA3, timers 0xA7, the 0xD3 commands with their acks, CRC32 trailer, big-endian
 * fields), both on 127.0.0.1:5918 (the app keeps one port for a box's HTTP and UDP), and the XML announcement that
 * DeviceDiscoveryHttp listens for on 127.0.0.1:9898. Every answer is built from the box's state, which the commands change.
 */
package com.quarivel.standin;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;

public class BoxServer {
	static final int PORT = 5918, ANNOUNCE_PORT = 9898, OVERLOAD = 0x04;

	static class Line {
		int addr, parent, load, control = 1, visibility = 1, mxgg = 8800, mxgl = 40, mxgy = 270, mxqy = 170, mxgw = 70, mxld = 30;
		int alarmMask = OVERLOAD, tripMask;
		String title;
		boolean oc = true, remoteLock, tripLocked, autoClose, over, silenced;
		double kwh;
		final Map<String, Double> hours = new TreeMap<>(); // "yyyy-MM-dd HH" -> kWh used in that hour
	}

	private final String boxId;
	private byte[] pwd8;
	private String ssid = "BoxWiFi", wifiPwd = "", tzId = "Etc%2FGMT-8", tzOffset = "8", protocol = "2";
	private String panelState = "0", leakAuto = "false", leakDate = "1,10,0", lastLeak = "";
	private boolean autoAdr;
	private long clockOffset, lastTick = System.currentTimeMillis(), nextId = 1;
	private final List<Line> lines = new ArrayList<>();
	private final Set<String> wifis = new LinkedHashSet<>();
	private final List<Map<String, Object>> appliances = new ArrayList<>(), timers = new ArrayList<>(), alarms = new ArrayList<>();
	private final Map<Integer, byte[]> udpTimers = new TreeMap<>();
	private HttpServer http;
	private DatagramSocket udp;
	private Thread udpThread;

	public BoxServer(String boxId, String password, int lines) {
		this.boxId = boxId.toUpperCase();
		this.pwd8 = pwdBytes(password);
		wifis.add(ssid);
		for (int i = 1; i <= lines; i++) {
			Line l = new Line();
			l.addr = i;
			l.parent = 1; // line 1 is the main switch (its own total), the others hang under it
			l.title = i == 1 ? "总路" : "线路" + (i - 1);
			l.load = i == 1 ? 0 : 100 * i;
			this.lines.add(l);
		}
	}

	public void start() {
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
			http.createContext("/", this::serveHttp);
			http.start();
			udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
			udp.setSoTimeout(5000);
		} catch (IOException e) {
			throw new IllegalStateException("box stand-in cannot bind: " + e, e);
		}
		udpThread = new Thread(this::serveUdp, "box-udp");
		udpThread.setDaemon(true);
		udpThread.start();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** The Wi-Fi the box was last told to join, "ssid/password". */
	public synchronized String wifi() {
		return ssid + "/" + wifiPwd;
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (udp != null) udp.close();
		if (udpThread != null) try { udpThread.join(2000); } catch (InterruptedException ignored) { }
	}

	// ---------------------------------------------------------------- state

	private Line line(String addr) {
		for (Line l : lines) if (String.valueOf(l.addr).equals(addr == null ? "" : addr.trim())) return l;
		return null;
	}

	private Line line(int addr) {
		return line(String.valueOf(addr));
	}

	private boolean powered(Line l, int depth) {
		if (!l.oc) return false;
		Line p = l.parent == l.addr ? null : line(l.parent);
		return p == null || depth > lines.size() || powered(p, depth + 1);
	}

	private double power(Line l) {
		return power(l, 0);
	}

	/** A line with lines wired under it carries their load, a last line its own. */
	private double power(Line l, int depth) {
		if (!powered(l, 0)) return 0;
		double sum = 0;
		boolean parent = false;
		for (Line c : lines) if (c != l && c.parent == l.addr && depth < lines.size()) { parent = true; sum += power(c, depth + 1); }
		return parent ? sum : l.load;
	}

	private long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	private static String fmt(long t, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(t));
	}

	/** Meters the energy used since the last call and raises / trips on overload. */
	private void tick() {
		long t = System.currentTimeMillis(), dt = t - lastTick;
		lastTick = t;
		String hour = fmt(now(), "yyyy-MM-dd HH");
		for (Line l : lines) {
			double p = power(l), kwh = p * dt / 3.6e9;
			l.kwh += kwh;
			Double h = l.hours.get(hour);
			l.hours.put(hour, (h == null ? 0 : h) + kwh);
			boolean over = p > l.mxgg;
			if (over && !l.over && (l.alarmMask & OVERLOAD) != 0) alarm(l, "过载报警");
			if (!over) l.silenced = false;
			if (over && (l.tripMask & OVERLOAD) != 0) { l.oc = false; l.tripLocked = true; }
			l.over = over;
		}
	}

	private void alarm(Line l, String info) {
		alarms.add(0, map("autoid", nextId++, "datetime", fmt(now(), "yyyy-MM-dd HH:mm:ss"), "node", l.title, "type", "警告",
				"info", info, "isread", "false", "process", "", "mac", boxId, "addr", l.addr, "time", now() / 1000));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static int num(String s, int def) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
	}

	private boolean setClock(String datetime) {
		try {
			String f = datetime.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
			clockOffset = new SimpleDateFormat(f, Locale.US).parse(datetime).getTime() - System.currentTimeMillis();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean switchLine(Line l, boolean on) {
		if (l == null || l.control == 0 || l.remoteLock || (on && l.tripLocked)) return false;
		l.oc = on;
		return true;
	}

	/** The 8 bytes the app sends for a box password: UDPTooles.md5 (16 upper-case hex, the middle of the digest) as bytes. */
	static byte[] pwdBytes(String pwd) {
		if (pwd == null || pwd.trim().isEmpty()) return new byte[8];
		try {
			return Arrays.copyOfRange(MessageDigest.getInstance("MD5").digest(pwd.getBytes(StandardCharsets.UTF_8)), 4, 12);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- LAN HTTP

	private void serveHttp(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		params(p, ex.getRequestURI().getRawQuery());
		params(p, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		Object reply;
		synchronized (this) {
			tick();
			try {
				reply = page(path, p);
			} catch (RuntimeException e) {
				reply = code(false, String.valueOf(e));
			}
		}
		byte[] body = new GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(body); }
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static void params(Map<String, String> p, String s) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i <= 0) continue;
			String k = URLDecoder.decode(kv.substring(0, i), "UTF-8"), v = URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			p.put(k, p.containsKey(k) && k.equals("autoid") ? p.get(k) + "," + v : v);
		}
	}

	private static Map<String, Object> code(boolean ok, String failMessage) {
		return map("code", ok ? "0" : "1", "message", ok ? "" : failMessage);
	}

	private Object page(String path, Map<String, String> p) {
		switch (path) {
			case "login.htm":
				return boxId.equalsIgnoreCase(p.get("nam")) && Arrays.equals(pwd8, pwdBytes(p.get("pwd"))) ? code(true, "") : code(false, "密码错误");
			case "postctrl.htm":
				return command(p);
			case "realtime.xml":
				return realtime();
			case "devices.xml":
				return map("code", "0", "data", appliances);
			case "alarm.xml":
				return map("code", "0", "data", alarms);
			case "timer.xml":
				return map("code", "0", "data", timers);
			case "config.xml":
				return map("code", "0", "data", Arrays.asList(map("name", "LEAKCHECK", "value", leakAuto), map("name", "LEAKCHECKDATE", "value", leakDate),
						map("name", "LASTLEAKCHECKDATE", "value", lastLeak), map("name", "SSID", "value", ssid)));
			case "powercompute.xml":
				return map("code", "0", "data", electricity());
			case "wifis.xml": {
				List<Object> list = new ArrayList<>();
				for (String w : wifis) list.add(map("wifi", w));
				return map("code", "0", "curwifi", ssid, "data", list);
			}
			case "hourPowers.xml": case "dayPowers.xml": case "hourVoltages.xml": case "dayVoltages.xml":
				return map("code", "0", "data", chart(path, p));
			default:
				return null;
		}
	}

	private Map<String, Object> realtime() {
		Map<String, Object> breakers = new LinkedHashMap<>();
		for (Line l : lines) {
			double w = power(l), a = w / 220.0;
			breakers.put(String.valueOf(l.addr), map("addr", l.addr, "title", l.title, "A_V", 220.0, "A_A", Math.round(a * 100) / 100.0,
					"A_T", 25 + Math.round(w) / 100.0, "A_WP", w, "A_LD", 0.0, "A_PF", w > 0 ? 1.0 : 0.0, "power", Math.round(l.kwh * 1000) / 1000.0,
					"MXGG", l.mxgg, "MXGL", String.valueOf(l.mxgl), "MXDW", 0, "MXGW", l.mxgw, "MXGY", l.mxgy, "MXQY", l.mxqy, "MXLD", l.mxld,
					"Alarm", l.over && !l.silenced ? OVERLOAD : 0, "EnableNetCtrl", !l.tripLocked, "OpenClose", l.oc, "model", l.addr == 1 ? "JZK2L100" : "JFK2L103",
					"specification", "63A", "version", "1", "AlarmEnable", String.valueOf(l.alarmMask), "CloseForAlarmEn", String.valueOf(l.tripMask),
					"control", l.control, "visibility", l.visibility, "remoteLock", l.remoteLock ? 1 : 0, "localLock", 0, "autoClose", l.autoClose ? 1 : 0,
					"version2", 0, "model2", 0, "totalChannelId", l.parent == l.addr ? "-1" : String.valueOf(l.parent), "lineType", "220"));
		}
		return map("code", "0", "serverinfo", map("mac", boxId, "ssid", ssid, "hardware", "", "version", "", "datetime", fmt(now(), "yyyy-MM-dd HH:mm:ss"),
				"timezoneId", tzId, "ServerProtocol", protocol, "panelState", panelState), "distributbox", map("Breakers", breakers));
	}

	private double sum(Line l, String prefix) {
		double s = 0;
		for (Map.Entry<String, Double> e : l.hours.entrySet()) if (e.getKey().startsWith(prefix)) s += e.getValue();
		return s;
	}

	private List<Object> electricity() {
		long t = now();
		String month = fmt(t, "yyyy-MM"), year = fmt(t, "yyyy");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.add(Calendar.MONTH, -1);
		String last = fmt(c.getTimeInMillis(), "yyyy-MM");
		List<Object> list = new ArrayList<>();
		double[] total = new double[3];
		for (Line l : lines) {
			double[] v = {sum(l, last), sum(l, month), sum(l, year)};
			if (l.parent == l.addr) for (int i = 0; i < 3; i++) total[i] += v[i];
			list.add(energy(String.valueOf(l.addr), v));
		}
		list.add(0, energy("0", total));
		return list;
	}

	private static Map<String, Object> energy(String channel, double[] v) {
		return map("channel", channel, "lastmonth", String.format(Locale.US, "%.3f", v[0]), "curmonth", String.format(Locale.US, "%.3f", v[1]),
				"curyear", String.format(Locale.US, "%.3f", v[2]));
	}

	private List<Object> chart(String path, Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		Line l = line(p.get("channel"));
		if (l == null && "0".equals(p.get("channel"))) l = line(1);
		if (l == null) return list;
		boolean byHour = path.startsWith("hour"), voltage = path.endsWith("Voltages.xml");
		String prefix = String.format(Locale.US, "%04d-%02d", num(p.get("year"), 0), num(p.get("month"), 0));
		if (byHour) prefix += String.format(Locale.US, "-%02d", num(p.get("day"), 0));
		for (int i = byHour ? 0 : 1; i <= (byHour ? 23 : 31); i++) {
			String key = prefix + String.format(Locale.US, byHour ? " %02d" : "-%02d", i);
			boolean any = false;
			for (String h : l.hours.keySet()) any |= h.startsWith(key);
			if (any) list.add(map(byHour ? "hour" : "day", i, voltage ? "voltage" : "electricity",
					voltage ? 220.0 : Math.round(sum(l, key) * 1000) / 1000.0));
		}
		return list;
	}

	private Map<String, Object> command(Map<String, String> p) {
		String cmd = p.get("CMD");
		if (cmd == null && p.containsKey("cmd")) { // silences the node's alarm until it clears and comes again
			Line l = line(p.get("nodeNo"));
			if (l != null) l.silenced = l.over;
			return code(l != null, "无此节点");
		}
		Line l = line(p.containsKey("channel") ? p.get("channel") : p.containsKey("addr") ? p.get("addr") : p.get("value1"));
		String v1 = p.get("value1"), v2 = p.get("value2"), v3 = p.get("value3");
		switch (cmd == null ? "" : cmd) {
			case "OCSWITCH":
				return code(switchLine(l, "open".equals(p.get("openclose"))), "线路不可控");
			case "SWITCHSET":
				if (l == null) break;
				if (p.get("nam") != null) l.title = p.get("nam");
				l.mxgg = num(p.get("lmtp"), l.mxgg);
				if (p.get("mxgl") != null) l.mxgl = num(p.get("mxgl"), l.mxgl * 100) / 100;
				return code(true, "");
			case "SET_SW_CONFIG":
				if (l == null || v2 == null) break;
				int v = num(v3, -1);
				if (v2.equals("enableAlarm") || v2.equals("enableTrip")) {
					int mask = (int) Long.parseLong(v3, 2);
					if (v2.equals("enableAlarm")) l.alarmMask = mask; else l.tripMask = mask;
				} else if (v < 0) break;
				else if (v2.equals("ALR_VOLT_UP")) l.mxgy = v;
				else if (v2.equals("ALR_VOLT_DN")) l.mxqy = v;
				else if (v2.equals("ALR_LEAK")) l.mxld = v / 10;
				else if (v2.equals("ALR_TMPRT")) l.mxgw = v / 10;
				else break;
				return code(true, "");
			case "SETCONTROL":
				if (l == null) break;
				l.control = num(p.get("control"), 1) == 0 ? 0 : 1;
				return code(true, "");
			case "SETVISIBILITY":
				if (l == null) break;
				l.visibility = num(p.get("visibility"), 1) == 0 ? 0 : 1;
				return code(true, "");
			case "SETAUTOCLOSE":
				if (l == null) break;
				l.autoClose = num(v2, 0) != 0;
				return code(true, "");
			case "SETWIRING":
				if (l == null) break;
				String parent = p.get("totalChannelId");
				l.parent = "-1".equals(parent) ? l.addr : num(parent, 0);
				return code(true, "");
			case "SETLOGINPWD":
				String old = p.get("oldpwd"), pwd = p.get("newpwd");
				if (pwd == null || pwd.isEmpty() || !(old == null || old.isEmpty() || Arrays.equals(pwd8, pwdBytes(old)))) return code(false, "原密码错误");
				pwd8 = pwdBytes(pwd);
				return code(true, "");
			case "SETWIRELESS":
				ssid = p.get("ssid") == null ? ssid : p.get("ssid");
				wifiPwd = p.get("pwd") == null ? wifiPwd : p.get("pwd");
				wifis.add(ssid);
				return code(true, "");
			case "SETTIMEZONE":
				if (v1 != null) tzId = v1;
				if (v2 != null) tzOffset = v2;
				if (v3 != null && !v3.isEmpty()) setClock(v3);
				return code(true, "");
			case "SYSDATETIME":
				return code(Arrays.equals(pwd8, pwdBytes(p.get("LGPW"))) && setClock(p.get("newdatetime")), "设置失败");
			case "SetProtocol":
				protocol = p.get("type") == null ? protocol : p.get("type");
				return code(true, "");
			case "SWITCH_SCAN":
				return code(true, "");
			case "AutoAdr":
				autoAdr = "true".equals(p.get("state"));
				return code(true, "");
			case "UPDATEDEVICES":
				return code(upsert(appliances, p, "channel", "name", "type", "status", "sleeppower", "power"), "");
			case "DELDEVICES":
				return code(remove(appliances, p.get("autoid")), "");
			case "UPDATETIMER":
				return code(upsert(timers, p, "status", "time", "channel", "weekday"), "");
			case "DELTIMER":
				return code(remove(timers, p.get("autoid")), "");
			case "UPDATAALARM":
				return code(upsert(alarms, p, "isread", "process"), "");
			case "DELALARMES":
				return code(remove(alarms, p.get("autoids")), "");
			case "SWITCHLEAK":
				if (l == null) break;
				lastLeak = fmt(now(), "yyyy-MM-dd HH:mm:ss");
				return code(true, "");
			case "SETAUTOLEAK":
				leakAuto = String.valueOf("true".equals(p.get("ischecked")));
				leakDate = p.get("day") + "," + p.get("hour") + "," + p.get("minutes");
				return code(true, "");
			case "PANELCONTROL":
				panelState = p.get("state") == null ? panelState : p.get("state");
				return code(true, "");
			case "REMOTE_SWITCH_LOCK":
				if (l == null) break;
				l.remoteLock = "true".equals(p.get("lock"));
				return code(true, "");
			case "ABNORMAL_SWITCH_UNLOCK":
				if (l == null) break;
				l.tripLocked = false;
				return code(true, "");
		}
		return code(false, "命令无效");
	}

	/** Adds a record (autoid 0 or unknown: a new id) or changes the named fields of an existing one. */
	private boolean upsert(List<Map<String, Object>> list, Map<String, String> p, String... fields) {
		Map<String, Object> rec = null;
		for (Map<String, Object> r : list) if (String.valueOf(r.get("autoid")).equals(p.get("autoid"))) rec = r;
		if (rec == null) {
			if (list == alarms) return false;
			rec = map("autoid", nextId++);
			if (list == timers) rec.put("type", "1");
			list.add(rec);
		}
		for (String f : fields) if (p.get(f) != null) rec.put(f, p.get(f));
		if (list == appliances) for (String f : new String[] {"channel", "power", "sleeppower"}) // read as numbers
			if (rec.get(f) instanceof String) rec.put(f, f.equals("channel") ? (Object) num((String) rec.get(f), 0) : (Object) (double) num((String) rec.get(f), 0));
		return true;
	}

	private static boolean remove(List<Map<String, Object>> list, String ids) {
		if (ids == null) return false;
		List<String> gone = Arrays.asList(ids.split(","));
		boolean any = false;
		for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext(); )
			if (gone.contains(String.valueOf(it.next().get("autoid")))) { it.remove(); any = true; }
		return any;
	}

	// ---------------------------------------------------------------- UDP

	private void serveUdp() {
		byte[] buf = new byte[2048];
		long announced = 0;
		while (!udp.isClosed()) {
			try {
				if (System.currentTimeMillis() - announced > 5000) {
					announced = System.currentTimeMillis();
					byte[] xml = ("<?xml version=\"1.0\"?><RTD><SERVERINFO><LOGINID>" + boxId + "</LOGINID><IP>127.0.0.1</IP><PORT>"
							+ httpPort() + "</PORT></SERVERINFO></RTD>").getBytes(StandardCharsets.UTF_8);
					udp.send(new DatagramPacket(xml, xml.length, InetAddress.getByName("127.0.0.1"), ANNOUNCE_PORT));
				}
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				udp.receive(in);
				byte[] req = Arrays.copyOf(in.getData(), in.getLength()), reply;
				synchronized (this) {
					tick();
					reply = answer(req);
				}
				if (reply != null) udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
			} catch (SocketTimeoutException ignored) {
			} catch (IOException | RuntimeException e) {
				if (!udp.isClosed()) System.out.println("box stand-in: " + e);
			}
		}
	}

	static int get16(byte[] b, int o) {
		return ((b[o] & 0xff) << 8) | (b[o + 1] & 0xff);
	}

	static int get32(byte[] b, int o) {
		return (get16(b, o) << 16) | get16(b, o + 2);
	}

	static void put16(byte[] b, int o, int v) {
		b[o] = (byte) (v >> 8);
		b[o + 1] = (byte) v;
	}

	static void put32(byte[] b, int o, int v) {
		put16(b, o, v >>> 16);
		put16(b, o + 2, v);
	}

	private static int crc(byte[] b, int len) {
		CRC32 c = new CRC32();
		c.update(b, 0, len);
		return (int) c.getValue();
	}

	private byte[] frame(byte[] req, int cmd, int status, byte[] data) {
		byte[] f = new byte[20 + data.length];
		f[0] = (byte) 0xF1;
		f[1] = (byte) cmd;
		f[2] = req[2];
		f[3] = (byte) status;
		put16(f, 4, data.length);
		f[6] = req[6];
		f[7] = req[7];
		for (int i = 0; i < 6; i++) f[8 + i] = (byte) Integer.parseInt(boxId.substring(2 * i, 2 * i + 2), 16);
		System.arraycopy(data, 0, f, 16, data.length);
		put32(f, f.length - 4, crc(f, f.length - 4));
		return f;
	}

	private static void text(byte[] b, int o, String s, int n) {
		byte[] t = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(t, 0, b, o, Math.min(n, t.length));
	}

	private static String text(byte[] b, int o, int n) {
		int e = o;
		while (e < o + n && e < b.length && b[e] != 0) e++;
		return new String(b, o, e - o, StandardCharsets.UTF_8);
	}

	private byte[] answer(byte[] q) {
		if (q.length < 20 || (q[0] & 0xff) != 0xF1 || get32(q, q.length - 4) != crc(q, q.length - 4)) return null;
		int cmd = q[1] & 0xff, ver = q[2] & 0xff, len = Math.min(get16(q, 4), q.length - 20);
		byte[] d = Arrays.copyOfRange(q, 16, 16 + len);
		switch (cmd) {
			case 0xB1: {
				byte[] m = new byte[124];
				m[1] = (byte) 0x80;
				put16(m, 2, 0x0001);
				put16(m, 4, 0x0100);
				System.arraycopy(frame(q, 0, 0, new byte[0]), 8, m, 6, 6);
				put16(m, 38, PORT);
				m[40] = (byte) num(tzOffset, 8);
				System.arraycopy(pwd8, 0, m, 45, 8);
				text(m, 84, ssid, 20);
				text(m, 104, wifiPwd, 20);
				return frame(q, cmd, 0, m);
			}
			case 0xB5: {
				byte[] r = new byte[80 * lines.size()];
				for (int i = 0; i < lines.size(); i++) config(lines.get(i), r, 80 * i);
				return frame(q, cmd, 0, r);
			}
			case 0xAD: case 0xA1: {
				int n = cmd == 0xAD ? 32 : 22;
				byte[] r = new byte[4 + n * lines.size()];
				put32(r, 0, (int) (now() / 1000));
				for (int i = 0; i < lines.size(); i++) measure(lines.get(i), r, 4 + n * i, cmd == 0xAD);
				return frame(q, cmd, 0, r);
			}
			case 0xA3: {
				byte[] r = new byte[28 * alarms.size()];
				for (int i = 0; i < alarms.size(); i++) {
					Map<String, Object> a = alarms.get(i);
					r[28 * i + 2] = 0x45;
					r[28 * i + 3] = 0x33;
					r[28 * i + 6] = (byte) (int) (Integer) a.get("addr");
					put32(r, 28 * i + 11, (int) (long) (Long) a.get("time"));
					put32(r, 28 * i + 15, OVERLOAD);
				}
				return frame(q, cmd, 0, r);
			}
			case 0xA7: {
				ByteArrayOutputStream r = new ByteArrayOutputStream();
				for (byte[] t : udpTimers.values()) r.write(t, 0, t.length);
				return frame(q, cmd, 0, r.toByteArray());
			}
			case 0xD3:
				return frame(q, cmd, control(ver, q[3] & 0xff, d) ? 0 : 1, new byte[0]);
			default:
				return frame(q, cmd, 1, new byte[0]);
		}
	}

	private void config(Line l, byte[] r, int o) {
		r[o] = (byte) l.addr;
		r[o + 1] = (byte) 0x80;
		r[o + 2] = 63;
		r[o + 3] = (byte) (l.addr == 1 ? 6 : 0);
		put16(r, o + 4, 1);
		r[o + 11] = 1;
		put16(r, o + 12, (l.control == 0 ? 0x100 : 0) | (l.visibility == 0 ? 0x200 : 0) | (l.autoClose ? 0x800 : 0) | 0x1000);
		r[o + 13] = (byte) l.parent;
		put16(r, o + 14, l.mxgy);
		put16(r, o + 16, l.mxqy);
		put16(r, o + 20, l.mxld * 10);
		put16(r, o + 24, l.mxgg);
		put16(r, o + 30, l.mxgw * 10);
		put16(r, o + 34, l.mxgl * 100);
		put32(r, o + 38, l.alarmMask);
		put32(r, o + 50, l.tripMask);
		text(r, o + 56, l.title, 24);
	}

	private void measure(Line l, byte[] r, int o, boolean isNew) {
		int w = (int) Math.round(power(l)), a = (int) Math.round(w / 2.2), status = (l.oc ? 1 << 30 : 0) | (l.tripLocked ? 1 << 16 : 0) | (l.over && !l.silenced ? OVERLOAD : 0);
		r[o] = (byte) l.addr;
		r[o + 1] = (byte) 0x80;
		put16(r, o + 2, 220);
		if (isNew) {
			put32(r, o + 6, w);
			put16(r, o + 10, 250 + w / 10);
			put32(r, o + 12, a);
			put16(r, o + 16, 250);
			put32(r, o + 20, status);
			put32(r, o + 28, (int) Math.round(l.kwh * 1000));
		} else {
			put16(r, o + 6, w);
			put16(r, o + 8, 250 + w / 10);
			put16(r, o + 10, a);
			put32(r, o + 14, status);
			put32(r, o + 18, (int) Math.round(l.kwh * 1000));
		}
	}

	/** One 0xD3 command (CMD_VER ver, CMD_VER2 ver2, DATA d); false makes the ack carry status 1. */
	private boolean control(int ver, int ver2, byte[] d) {
		Line l = d.length > 4 ? line(d[4] & 0xff) : null;
		switch (ver) {
			case 0xA1: case 0xA2: {
				boolean ok = d.length > 8;
				for (int i = 8; i < d.length; i++) ok &= switchLine(line(d[i] & 0xff), ver == 0xA1);
				return ok;
			}
			case 0xAD: {
				boolean ok = d.length > 8;
				for (int i = 8; i < d.length; i++) { Line u = line(d[i] & 0xff); ok &= u != null; if (u != null) u.tripLocked = false; }
				return ok;
			}
			case 0xA3:
				if (d.length < 9 || line(d[8] & 0xff) == null) return false;
				lastLeak = fmt(now(), "yyyy-MM-dd HH:mm:ss");
				return true;
			case 0xA5:
				autoAdr = ver2 == 1;
				return true;
			case 0xA6: {
				if (d.length < 48) return false;
				int id = d[0] & 0xff;
				for (int i = 1; id == 0; i++) if (!udpTimers.containsKey(i)) id = i;
				byte[] t = Arrays.copyOf(d, 48);
				t[0] = (byte) id;
				udpTimers.put(id, t);
				return true;
			}
			case 0xAA: {
				boolean ok = d.length > 0;
				for (int i = 1; i <= (d[0] & 0xff) && i < d.length; i++) ok &= udpTimers.remove(d[i] & 0xff) != null;
				return ok;
			}
			case 0xAB: case 0xD5: case 0xF6:
				return true;
			case 0xC1:
				l = d.length > 0 ? line(d[0] & 0xff) : null;
				if (l == null) return false;
				l.title = text(d, 1, 24);
				return true;
			case 0xC3: case 0xC4: case 0xC5: case 0xCD:
				l = d.length > 1 ? line(d[ver == 0xCD ? 0 : 1] & 0xff) : null;
				if (l == null) return false;
				if (ver == 0xC3) l.control = d[0] == 0 ? 1 : 0;
				else if (ver == 0xC4) l.visibility = d[0] == 0 ? 1 : 0;
				else if (ver == 0xC5) l.parent = d[0] & 0xff;
				else l.autoClose = d[1] == 1;
				return true;
			case 0xC6: case 0xC7: case 0xC8: case 0xC9: case 0xCA:
				if (l == null) return false;
				int v = get16(d, 0);
				if (ver == 0xC6) l.mxgg = v;
				else if (ver == 0xC7) { l.mxgy = v; l.mxqy = get16(d, 2); } // [0-1] upper, [2-3] lower: the order SwitchLimitEditActivity sends
				else if (ver == 0xC8) l.mxgl = v / 100;
				else if (ver == 0xC9) l.mxld = v / 10;
				else l.mxgw = v / 10;
				return true;
			case 0xDC: case 0xDD:
				if (l == null) return false;
				if (ver == 0xDC) l.alarmMask = get32(d, 0); else l.tripMask = get32(d, 0);
				return true;
			case 0xD2:
				if (d.length < 40) return false;
				ssid = text(d, 0, 20);
				wifiPwd = text(d, 20, 20);
				wifis.add(ssid);
				return true;
			case 0xD4: { // [0-7] old password (zeros: reset), [8-15] new, as UDPManager names them
				if (d.length < 16 || Arrays.equals(Arrays.copyOfRange(d, 8, 16), new byte[8])) return false;
				byte[] old = Arrays.copyOf(d, 8);
				if (!Arrays.equals(old, new byte[8]) && !Arrays.equals(old, pwd8)) return false;
				pwd8 = Arrays.copyOfRange(d, 8, 16);
				return true;
			}
			case 0xE0:
				if (d.length < 1 || d[0] < 1 || d[0] > 3) return false;
				protocol = String.valueOf(d[0]);
				return true;
			default:
				return false;
		}
	}

}
