/*
 * Holds the process-wide instance and two lists of open activities: a general list that exit()
 * finishes and a list for the auto-address flow that removeAllSwitchActivity() finishes. check()
 * scans the general list for a password screen by simple class name.
 */
package com.quarivel.application;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** 应用对象：登记打开的界面，供退出应用与自动地址流程统一关闭 */
public class SysApplication extends Application {

	private static SysApplication instance;

	/** 手势锁界面正在显示 */
	public static boolean isLock = false;

	private final List<Activity> activityList = new LinkedList<Activity>();
	private final List<Activity> switchActivityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// instance stays null until onCreate runs, so getInstance() returns null before the
		// application is created.
		instance = this;
	}

	public static SysApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public void addSwitchActivity(Activity activity) {
		switchActivityList.add(activity);
	}

	/** 关闭自动地址流程中登记的全部界面 */
	public void removeAllSwitchActivity() {
		finishAll(switchActivityList);
	}

	/** 关闭全部登记的界面（不结束进程） */
	public void exit() {
		finishAll(activityList);
	}

	/** 应用密码界面（设置或解锁）已打开时为true，此时熄屏不再加锁 */
	public boolean check() {
		for (Activity activity : activityList) {
			String name = activity.getClass().getSimpleName();
			if (!activity.isFinishing()
					&& (name.equals("GesturesPasswordActivity") || name.equals("SettingAppPasswordActivity"))) {
				return true;
			}
		}
		return false;
	}

	private static void finishAll(List<Activity> list) {
		// Iterates over a copy, so the list can change while activities finish without breaking
		// the loop; activities already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(list)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		list.clear();
	}
}
