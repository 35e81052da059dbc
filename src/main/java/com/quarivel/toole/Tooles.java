/*
 * Static helpers for the app's screens. They pick the HTTP client, validate typed text, read
 * network, NFC, permission and notification state, build dialogs and adjust windows, read and
 * write cache files, and keep settings in one private SharedPreferences file through put and get.
 * check builds on checkNetState and udp, and both read the current box in StaticDatas.deviceData,
 * so their answers change whenever another screen replaces that box. Settings are written with
 * apply, so a read right after a save already sees the new value.
 */
package com.quarivel.toole;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.quarivel.activity.R;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.ChannelData;
import com.quarivel.view.CustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Tooles {

	private static final String PREFS = "quarivel_config";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Fallback client, created on first need and kept for the process; it is handed out only while
	 * StaticDatas.client is null.
	 */
	private static AsyncHttpClient httpClient;

	private Tooles() {
	}

	/** 登录后的会话客户端（StaticDatas.client），未登录时用共享客户端 */
	public static synchronized AsyncHttpClient getHttpClient() {
		// StaticDatas.client is read on every call, so setting or clearing it switches clients
		// without touching the cached fallback.
		if (StaticDatas.client != null) {
			return StaticDatas.client;
		}
		if (httpClient == null) {
			// The two arguments are the HTTP and HTTPS ports.
			httpClient = new AsyncHttpClient(80, 443);
		}
		return httpClient;
	}

	// ---------------- 文本校验 ----------------

	/** 整数或小数，如"12"、"-3"、"12.5" */
	public static boolean isNumber(String s) {
		// Digits are required on both sides of a dot, so "12." and ".5" fail, as do a leading "+"
		// and exponents such as "1e3".
		return s != null && s.matches("-?\\d+(\\.\\d+)?");
	}

	public static boolean isInteger(String s) {
		try {
			// parseInt throws NumberFormatException for null, so null gives false; "+7" passes and
			// "2147483648" fails because it is outside the int range.
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isLong(String s) {
		try {
			// Same rules as isInteger but with the long range, so "2147483648" passes here.
			Long.parseLong(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 设备号：12位十六进制MAC */
	public static boolean isMac(String s) {
		// Exactly 12 hex digits in either case; separated forms such as "AA:BB:CC:DD:EE:FF" fail.
		return s != null && s.matches("[0-9A-Fa-f]{12}");
	}

	public static boolean isValidIP(String ip) {
		if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return false;
		}
		for (String part : ip.split("\\.")) {
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	// ---------------- 系统状态 ----------------

	/** 0：无网络，1：移动网络，2：WiFi/有线局域网 */
	public static int checkNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager, or no active network, counts as disconnected (0).
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
			return 2;
		}
		// Any other connected type, not only cellular, is reported as 1.
		return 1;
	}

	public static boolean hasNfc(Context context) {
		// getDefaultAdapter gives null on devices without NFC; an adapter that is present but
		// switched off also gives false.
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
		return adapter != null && adapter.isEnabled();
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			// Matches the fully qualified class name exactly, across every service the system
			// reports.
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** 存储权限（Android 11起为所有文件访问权限） */
	public static boolean setPermission(Activity activity) {
		// From API 30 only all-files access counts, so a granted WRITE_EXTERNAL_STORAGE alone
		// gives false there.
		if (Build.VERSION.SDK_INT >= 30) {
			return Environment.isExternalStorageManager();
		}
		return ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean setCAMERAPermission(Activity activity) {
		return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isNotificationEnabled(Context context) {
		// Reads only the app-wide switch; a channel turned off on its own is caught by
		// isEnableV26.
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/** Android 8起：没有被关闭的通知渠道 */
	public static boolean isEnableV26(Context context) {
		if (Build.VERSION.SDK_INT < 26) {
			return true;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// One channel set to IMPORTANCE_NONE is enough for false; an app with no channels gives
		// true.
		for (NotificationChannel channel : nm.getNotificationChannels()) {
			if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
				return false;
			}
		}
		return true;
	}

	public static void gotoNotificationSetting(Activity activity) {
		Intent intent;
		if (Build.VERSION.SDK_INT >= 26) {
			// From API 26 the app's notification page opens directly; older versions get the app's
			// details page, addressed by a package: URI.
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
		} else {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", activity.getPackageName(), null));
		}
		activity.startActivity(intent);
	}

	/** Push stand-in: the push SDK and its service can't be had, so this only logs a binding (flag 0) or unbinding (flag 1). */
	public static void registerXGPush(String account, int flag) {
		// Only logs the account; any flag other than 0 is logged as unbinding.
		L.i((flag == 0 ? "推送绑定：" : "推送注销：") + account);
	}

	// ---------------- 界面 ----------------

	public static void setWindowStatusBarColor(Activity activity, int colorId) {
		// The translucent flag must be cleared and the bar-background flag added, or
		// setStatusBarColor has no visible effect. colorId is a color resource, not a color value.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorId));
	}

	/** 非AppCompat界面（TabActivity）用 */
	public static void setWindowStatusBarColor1(Activity activity, int colorId) {
		setWindowStatusBarColor(activity, colorId);
	}

	/** 不可取消的加载对话框 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// Inflated without a root, so the layout params are given at setContentView instead.
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView image = (ImageView) v.findViewById(R.id.img);
		image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		((TextView) v.findViewById(R.id.tipTextView)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// Neither back nor an outside tap closes it, so the caller must dismiss it when the work
		// ends.
		dialog.setCancelable(false);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return dialog;
	}

	/** A confirmation; in SceneActivity's tabs it is shown on the host, whose window the dialog needs. */
	public static void confirm(Activity activity, String message, final Runnable ok) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity.getParent() != null ? activity.getParent() : activity);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				// ok runs after the dialog is dismissed and must not be null; the cancel button
				// only dismisses.
				ok.run();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
			}
		});
		builder.create().show();
	}

	/** The current box is offline but reached over UDP (LAN). */
	public static boolean udp() {
		// An online box gives false even when it has an IP, so this holds only on the offline
		// path. An empty or null IP also gives false.
		return StaticDatas.deviceData != null && !StaticDatas.deviceData.isOnline() && StaticDatas.deviceData.isUDP()
				&& StaticDatas.deviceData.getIp() != null && StaticDatas.deviceData.getIp().length() > 0;
	}

	/** Network, then the current box online (or, with udpToo, reached over UDP); else a toast says why. */
	public static boolean check(Activity activity, boolean udpToo) {
		String msg = null;
		// No network is reported first, whatever the box state.
		if (checkNetState(activity) == 0) {
			msg = "无网络，请先连接网络！";
		} else if (StaticDatas.deviceData == null || (!StaticDatas.deviceData.isOnline() && !(udpToo && udp()))) {
			// The box's own non-empty failMessage is shown in place of the generic offline text.
			msg = StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null
					&& StaticDatas.deviceData.getFailMessage().length() > 0 ? StaticDatas.deviceData.getFailMessage() : "您连接的电箱不在线！";
		}
		if (msg != null) Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		// True exactly when no toast was shown.
		return msg == null;
	}

	public static boolean isSoftShowing(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Rect rect = new Rect();
		decor.getWindowVisibleDisplayFrame(rect);
		int height = decor.getRootView().getHeight();
		// Counts the keyboard as shown when more than a quarter of the root height is hidden. For
		// a root of 2000 px with a visible bottom of 1400, 600 > 500 gives true.
		return height - rect.bottom > height / 4;
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, the decor view still supplies a window token for the hide
			// call.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// ---------------- 缓存文件 ----------------

	public static String readCacheFile(String path) throws IOException {
		// A missing file throws to the caller; try-with-resources closes the stream either way.
		try (InputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The whole file is buffered and decoded as UTF-8, the same encoding saveCacheFile
			// writes.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	public static void saveCacheFile(String path, String data) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			// The result of mkdirs is ignored; if the folder can't be made, opening the stream
			// fails and the error is logged below.
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			// String.valueOf turns null data into the text "null", and that text is what gets
			// written.
			out.write(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// Write errors are only logged; the caller gets no signal.
			L.i("缓存保存失败：" + path + " " + e);
		}
	}

	// ---------------- 本地配置 ----------------

	private static SharedPreferences prefs(Context context) {
		// Every setting below shares this one private file.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** null时删除 */
	private static void put(Context context, String key, String value) {
		if (value == null) {
			// Removing the key on null makes a later get return the caller's default, so
			// readLoginData returns null after saveLoginData(null).
			prefs(context).edit().remove(key).apply();
		} else {
			prefs(context).edit().putString(key, value).apply();
		}
	}

	private static String get(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	/** 登录用户ID，null为退出登录 */
	public static void saveLoginData(String userId, Context context) {
		put(context, "userId", userId);
	}

	public static String readLoginData(Context context) {
		return get(context, "userId", null);
	}

	/** 是否还需提示存储权限："true"/"false" */
	public static String readStorage(Context context) {
		// Stored as text; until saveStorage runs, the answer is "true".
		return get(context, "storage", "true");
	}

	public static void saveStorage(boolean value, Context context) {
		put(context, "storage", String.valueOf(value));
	}

	/** 是否提示开启通知："true"/"false" */
	public static String readNotification(Context context) {
		return get(context, "notification", "true");
	}

	public static void saveNotification(String value, Context context) {
		put(context, "notification", value);
	}

	/** 用户选择不再提示的版本 */
	public static String readAppVersion(Context context) {
		return get(context, "appVersion", "");
	}

	public static void saveAppVersion(String version, Context context) {
		put(context, "appVersion", version);
	}

	/** 最近弹出的报警时间 */
	public static String getNewAlarmTime(Context context) {
		return get(context, "newAlarmTime", "");
	}

	public static void saveNewAlarmTime(String time, Context context) {
		put(context, "newAlarmTime", time);
	}

	/** 报警配置列表的缓存应答 */
	public static String getAlarmDatas(Context context) {
		return get(context, "alarmDatas", "");
	}

	public static void saveAlarmDatas(String data, Context context) {
		put(context, "alarmDatas", data);
	}

	/** 微信unionId，未保存时为null */
	public static String readUnionId(Context context) {
		return get(context, "unionId", null);
	}

	public static void saveUnionId(String unionId, Context context) {
		put(context, "unionId", unionId);
	}

	/** 默认电箱号，""为未设置 */
	public static String getDefaultBox(Context context) {
		return get(context, "defaultBox", "");
	}

	public static void saveDefaultBox(String loginId, Context context) {
		put(context, "defaultBox", loginId);
	}

	public static boolean readSetupTip(Context context) {
		// Stored as a real boolean, so it bypasses put and get, which handle strings only; it
		// reads false until saved.
		return prefs(context).getBoolean("setupTip", false);
	}

	public static void saveSetupTip(boolean value, Context context) {
		prefs(context).edit().putBoolean("setupTip", value).apply();
	}

	/** 选用的摄像机应用"1"…"6"，""为未选 */
	public static String getCameraType(Context context) {
		return get(context, "cameraType", "");
	}

	public static void saveCameraType(String type, Context context) {
		put(context, "cameraType", type);
	}

	// ---------------- 线路数据 ----------------

	public static int getChannelIcon(String name) {
		return R.drawable.icon_dianqi;
	}

	/**
	 * 线路通断的本地覆盖值（"true"/"false"），""为不覆盖。StaticDatas.channelStates只被清空、从未写入，
	 * 所以没有覆盖值。
	 */
	public static String channelState(String addr) {
		return "";
	}

	/** 异常分闸解锁能力：线路已有此标志，或模块报告了开关设备类型（model2） */
	public static boolean getLockFlag(ChannelData data, int model2, int version2) {
		return (data != null && data.isLockFlag()) || model2 > 0;
	}

	/** 型号码只由UDP发现写入：有型号码的电箱即支持按键排列的通讯模组 */
	public static boolean getT30E(String model) {
		return model != null && model.length() > 0;
	}

	/** "3,1,12" → [3, 1, 12]，忽略非数字项 */
	public static List<Long> LongReplace(String text) {
		List<Long> list = new ArrayList<Long>();
		// StringReplace does the splitting; items such as "3.5", "x" or numbers beyond the long
		// range are dropped, so "[3,x,12]" gives [3, 12].
		for (String s : StringReplace(text)) {
			if (isLong(s)) {
				list.add(Long.parseLong(s));
			}
		}
		return list;
	}

	/** "[a,"b",c]" → [a, b, c] */
	public static List<String> StringReplace(String text) {
		List<String> list = new ArrayList<String>();
		if (text == null) {
			return list;
		}
		// Brackets and quotes are removed anywhere in the text, not only at the ends. Items are
		// trimmed and empty ones dropped, so ["a", ,b] gives [a, b]; null text gives an empty
		// list.
		for (String s : text.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
			if (s.trim().length() > 0) {
				list.add(s.trim());
			}
		}
		return list;
	}

	public static int updateTemp(int temp) {
		return temp;
	}

	/** 按格式（如"0.#"）显示数值，非数值原样返回 */
	public static String floatDot(String value, String pattern) {
		// null and non-numeric text are returned as given.
		if (!isNumber(value)) {
			return value;
		}
		// Locale.US fixes the dot as the decimal separator whatever the device locale. With "0.#",
		// "12.0" gives "12" and "3.46" gives "3.5".
		return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(Double.parseDouble(value));
	}

	/** 重置用的6位随机密码 */
	public static String getRandomPassword() {
		// 56 characters, with I, O, l, o, 0 and 1 left out.
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		// Six picks from 56 give 56^6, about 3.1 × 10^10, possible passwords.
		for (int i = 0; i < 6; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** 报警信息对应的处理建议 */
	public static String getAlarmTig(String info) {
		if (info == null) {
			return "";
		}
		// The first matching branch wins. "漏电保护功能正常" also contains "漏电保护" and "漏电", so the
		// narrower texts must be tested before the broader ones.
		if (info.contains("漏电保护功能正常")) {
			return "漏电保护自检正常，无需处理";
		} else if (info.contains("漏电保护")) {
			return "请重新进行漏电自检，仍不正常请联系电工检修";
		} else if (info.contains("短路") || info.contains("打火")) {
			return "请立即断电，检查线路和用电器后再合闸";
		} else if (info.contains("漏电")) {
			return "请检查线路及用电器是否受潮或绝缘破损";
		} else if (info.contains("温度")) {
			return "请检查接线端子是否松动、负载是否过大";
		} else if (info.contains("过流") || info.contains("过载") || info.contains("电流") || info.contains("功率")
				|| info.contains("恶性负载")) {
			return "请减少该线路上同时使用的用电器";
		} else if (info.contains("压") || info.contains("缺相") || info.contains("相序") || info.contains("不平衡")
				|| info.contains("浪涌")) {
			// "压" matches any text containing that character; text that also names 电流 or 功率 has
			// already taken the branch above.
			return "请检查供电电压，必要时联系供电部门";
		}
		// Text that matches no keyword, including empty text, gets the general advice.
		return "请及时检查线路";
	}

	// ---------------- 时间 ----------------

	public static String getDateTime() {
		// A new formatter on each call means no SimpleDateFormat is shared between threads;
		// Locale.US keeps the digits ASCII.
		return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss" → 秒；无法解析时为0 */
	public static long getTimeStamp0(String dateTime) {
		try {
			// Parsed in the device's default time zone; milliseconds / 1000 gives seconds, and
			// null or unparsable text falls to the catch and gives 0.
			return new SimpleDateFormat(DATE_TIME, Locale.US).parse(dateTime).getTime() / 1000L;
		} catch (Exception e) {
			return 0;
		}
	}
}
