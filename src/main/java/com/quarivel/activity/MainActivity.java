/*
 * Home screen for one connected device. At creation it logs in to the selected device over LAN or
 * WAN, loads that device's cached data from files into the shared StaticDatas fields, starts the
 * data collectors and the discovery service, and shows the channels in a paged view. Network
 * requests made through IntefaceManager are given this activity's handler, so their results come
 * back to handlerMessage as numbered message codes. Those codes update the views, retry a failed
 * login, reload the data after a device switch, or offer an upgrade. start() and stop() run the
 * collectors as a pair; screen-off calls stop() and screen-on calls start() again. onDestroy
 * clears the shared caches that readCacheDatas fills.
 */
package com.quarivel.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.quarivel.adapter.LeftMenuAdapter;
import com.quarivel.adapter.MainPagerAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.Alarm;
import com.quarivel.common.CheckDeviceState;
import com.quarivel.common.ElectricAppliance;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.RealTime;
import com.quarivel.common.ScreenListener;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.common.Weather;
import com.quarivel.common.WiringPostTimer;
import com.quarivel.db.ControlSwitchsDB;
import com.quarivel.db.DevicesDB;
import com.quarivel.db.WiringDB;
import com.quarivel.interfaces.Callback;
import com.quarivel.model.AlarmRecData;
import com.quarivel.model.AppVersionData;
import com.quarivel.model.ChannelData;
import com.quarivel.model.DeviceData;
import com.quarivel.model.ElectricityData;
import com.quarivel.model.ElectricityRecData;
import com.quarivel.model.UserData;
import com.quarivel.model.WeatherData;
import com.quarivel.services.SearchDeviceService;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.ImageLoader;
import com.quarivel.toole.Tooles;
import com.quarivel.view.AddControlView;
import com.quarivel.view.CamerasView;
import com.quarivel.view.CircleImageView;
import com.quarivel.view.CustomDialog;
import com.quarivel.view.MainDevicesView;
import com.quarivel.view.SlideMenu;
import com.quarivel.view.SmallDialog;
import com.maning.updatelibrary.InstallUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends BaseActivity implements Callback, HandlerUtil.OnReceiveMessage {
	/**
	 * Static flag that is true once the discovery service has been started by this class. start()
	 * starts the service only when the flag is false; stopService() and the exit dialog stop it
	 * only when the flag is true.
	 */
	public static boolean isStopService = false;
	/**
	 * Selected state means edit (delete) mode: controlAction ignores taps while it is selected,
	 * and deleteSwitchAction acts only while it is selected.
	 */
	public Button editButton;
	private SlideMenu menuView;
	private AddControlView addControlView;
	private MyBroadcastReciver myBroadcastRecive;
	private ScreenListener screenListener;
	
	public HandlerUtil.HandlerMessage handler;
	private CircleImageView userIconView;
	private TextView userNameView;
	private TextView nameView;
	private TextView weatherView; 
	private ListView listView;
	public MainPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private ViewGroup group;
	/**
	 * Kept equal to the selected page by the page listener, and clamped by showPageCount when the
	 * page count shrinks.
	 */
	private int currentPage = 0; //定义当前ViewPage位置
	/**
	 * Set only when showTotalChannelElectricity parses a numeric total; reset to 0 when another
	 * device is loaded (message 6).
	 */
	public int curElectricity = 0; //主页当前设备总电量
	private RealTime realTime;
	private ElectricAppliance electricAppliance;
	private Alarm alarm;
	private CheckDeviceState checkDeviceState;
	private Weather weather;
	
	/**
	 * Read from the launching intent. When true, the account-password dialog is shown at creation
	 * and the device weak-password tip after login is skipped, so the two dialogs never stack.
	 */
	private boolean isVerify = false; //是否验证密码长度
	
	/**
	 * Loading dialog created only by connectionDevice; the login result messages 2, 3 and 4
	 * dismiss it.
	 */
	private Dialog dialog; //加载设备
	
	/**
	 * Expects the children of group to be the dot ImageViews that showPageCount builds, one per
	 * page, so index i matches page i.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageSelected(int position) {
			// The first page has no deletable controls, so the edit button is hidden there and
			// shown on every other page.
			if(position == 0) {
				editButton.setVisibility(View.GONE);
			} else {
				editButton.setVisibility(View.VISIBLE);
			}
			currentPage = position;
			//更新导航小圆点
			for (int i = 0; i < group.getChildCount(); i++) {	
				ImageView mImageview = (ImageView) group.getChildAt(i);
				if (i == position) {
					mImageview.setBackgroundResource(R.drawable.icon_dot_select);
				} else {
					mImageview.setBackgroundResource(R.drawable.icon_dot_normal);
				}
			}
		}
	};
	
	/**
	 * The handler is created before connectionDevice because the login request posts its result to
	 * it. initDatas runs after the views are bound because it writes to nameView.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts with the closed-menu colour; getOpenClose swaps between the two theme colours as
		// the slide menu opens and closes.
		Tooles.setWindowStatusBarColor(MainActivity.this,R.color.act_main_theme1);

		// Global reference to this activity, used elsewhere in the app and cleared in onDestroy;
		// the dialog dismissal in the login cases checks it is still set.
		StaticDatas.mainActivity = this;
		StaticDatas.isRealTimeUDP = true;
		StaticDatas.isDiscoveryUDP = true;

		//漏洞管理逻辑，初始化
		Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

		// The handler calls back into handlerMessage, because this class implements
		// HandlerUtil.OnReceiveMessage.
		handler = new HandlerUtil.HandlerMessage(this);
		connectionDevice(); //连接设备 
		setContentView(R.layout.main);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels;
		//界面适配
		ImageView logoView = findViewById(R.id.logo);
		ViewGroup.LayoutParams lp0 = logoView.getLayoutParams();
		// Sizes are scaled against a 1184-pixel reference height, for example a 2368-pixel screen
		// gives a logo 240 pixels high and 280 wide.
		lp0.height = height * 120 / 1184;
		lp0.width = height * 140 / 1184;
		logoView.setLayoutParams(lp0);
		
		menuView = findViewById(R.id.slideMenu);
		menuView.setCallMessage(this);
		userNameView = findViewById(R.id.user_name);
		userIconView = findViewById(R.id.user_icon);
		listView = findViewById(R.id.leftmenu_list);
		editButton = findViewById(R.id.ng_edit);
		nameView = findViewById(R.id.device_name);
		weatherView = findViewById(R.id.weather);
		viewPager = findViewById(R.id.pager);
		group = findViewById(R.id.viewGroup);
		viewPager.setOnPageChangeListener(pageChangeListener);
		LeftMenuAdapter leftMenuAdapter = new LeftMenuAdapter(this);
		listView.setAdapter(leftMenuAdapter);
		pagerAdapter = new MainPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		initDatas();
		showUserinfo();
		// The stored flag is a string parsed as a boolean. When it is true, the storage prompt
		// (message 99) is scheduled 3000 ms later and the flag is saved as false, so the prompt
		// appears once per time the flag is set.
		boolean isSetStorage = Boolean.valueOf(Tooles.readStorage(this));
		if(isSetStorage) {
			handler.sendEmptyMessageDelayed(99,3000);
			Tooles.saveStorage(false,this);
		}
		synchronousDevices(); //同步设备
		//对软件进行升级监测
		if(StaticDatas.isAppUpgradeVersion) {
			StaticDatas.isAppUpgradeVersion = false;
			newAppVersion(); //软件升级
		}
		// Set even if start() skipped the service, so that exit and screen-off will try to stop
		// it.
		isStopService = true;
		SysApplication.getInstance().addActivity(this);
		// Registers push with the device login ID and type 0; logout in cheackWeiXiLogin registers
		// an empty ID with type 1.
		if(StaticDatas.deviceData != null)
			Tooles.registerXGPush(StaticDatas.deviceData.getLoginId(),0);
		
		// The notification prompt appears when notifications are enabled but isEnableV26 is false,
		// or when they are disabled. In both cases the stored flag must also read "true"; the
		// "don't remind" button saves "false".
		boolean isOpenNotification = Tooles.isNotificationEnabled(this);
		if(isOpenNotification) {
			if(!Tooles.isEnableV26(this)) {
				String tempMessage = Tooles.readNotification(this);
				if(tempMessage.equals("true")) {
					notificationSetting();
				}
			}
		} else {
			String tempMessage = Tooles.readNotification(this);
			if(tempMessage.equals("true")) {
				notificationSetting();
			}
		}
		
		// When the extra is absent it defaults to false, so no account-password dialog is shown.
		isVerify = getIntent().getBooleanExtra("isVerify", false);
		if(isVerify){
			CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
			builder.setTitle("登录密码安全系数不足");
			builder.setMessage("检测到您的密码强度欠佳或长期未更新。为保障您账户的安全，请您及时设置新的密码，以增强账户防护，感谢您的支持与合作。");
			builder.setPositiveButton("修改密码",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,int which) {
							dialog.dismiss();
							Intent intent = new Intent(MainActivity.this, ChangePwdActivity.class);
							startActivity(intent);
						}
					});
			builder.setNegativeButton("以后再说",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
			CustomDialog twoButtonAlertDialog = builder.create();
			twoButtonAlertDialog.show();

		}
	}
	
	/**
	 * Dispatches on message.what: 1 weather, 2 and 4 login or connection failure, 3 login success,
	 * 5 electricity total, 6 reload after a device switch, 7 name and weather, 8 user info, 9
	 * cleanup after a device is added, 20 upgrade offer, 99 storage prompt, 110 wiring timer.
	 * Codes not listed are ignored.
	 */
	public void handlerMessage(Message message) {
		switch(message.what) {
		case 1: //天气
			Bundle wdata = message.getData();
			WeatherData weatherData = wdata.getParcelable("WeatherData");
			// Temperature and weather type are joined, for example "25" and a type become
			// "25，type". With no temperature only the type is shown, and if both are empty the
			// view keeps its old text.
			String wendu = weatherData.getWendu();
			String weatherType = weatherData.getType();
			if(weatherType != null && weatherType.length() > 0) {
				if(wendu != null && wendu.length() > 0) {
					wendu += "，" + weatherType;
				} else {
					wendu = weatherType;
				}
			}
			if(weatherView != null && wendu != null && wendu.length() > 0) {
				weatherView.setText(wendu);
			}
			break;
		case 2: //登录失败
			String loginId = StaticDatas.deviceData.getLoginId();
			String passwork = StaticDatas.deviceData.getPasswork();
			// The first failure while on LAN switches to WAN and sends the login again. The second
			// failure finds WAN already set and reports it, so there is at most one retry per
			// attempt.
			if(StaticDatas.WanORLan.equals("LAN")) {
				StaticDatas.WanORLan = "WAN";
				IntefaceManager.sendLogin(loginId,passwork,handler,false);
			} else {
				if(dialog != null) {
					if(dialog.isShowing() && StaticDatas.mainActivity != null)
						dialog.dismiss();
				}
				// The message is overwritten step by step and the last assignment wins: the
				// default, then the device's stored fail message, then the LAN-online text for UDP
				// devices or the no-network text when checkNetState returns 0.
				String msg = "连接的设备不在线";
				if(StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0)
					msg = StaticDatas.deviceData.getFailMessage();
				if(StaticDatas.deviceData != null) {
					if(StaticDatas.deviceData.isUDP()) {
						msg = "局域网在线";
						// For UDP devices whose login ID does not start with "187", message 110
						// starts the wiring timer.
						if(!StaticDatas.deviceData.getLoginId().substring(0,3).equals("187")) {
							handler.sendEmptyMessage(110);
						}
					} else {
						int tempNet = Tooles.checkNetState(this);
						if(tempNet == 0) {
							msg = "无网络，请检查网络是否连接！";
						}
					}
				}
				
				// Saved on the device so that check() can show the same text when the user later
				// tries to switch a channel.
				StaticDatas.deviceData.setFailMessage(msg);
				StaticDatas.deviceData.setOnline(false);
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			break;
		case 3: //登录成功
			if(dialog != null) {
				if(dialog.isShowing() && StaticDatas.mainActivity != null)
					dialog.dismiss();
			}
			
			// Online is set before the WAN check below, so after a successful WAN login the SSID
			// request always goes out.
			StaticDatas.deviceData.setLogin(true);
			StaticDatas.deviceData.setOnline(true);
			
			if(StaticDatas.deviceData != null)
				if(StaticDatas.deviceData.isUDP()) {
					if(!StaticDatas.deviceData.getLoginId().substring(0,3).equals("187")) {
						handler.sendEmptyMessage(110);
					}
				}
			
			IntefaceManager.sendElectricity(handler); //查询电量

			if(StaticDatas.WanORLan != null) {
				if(StaticDatas.WanORLan.equals("WAN")) {
					if(StaticDatas.deviceData != null) {
						if(StaticDatas.deviceData.isOnline()) {
							IntefaceManager.sendGetSSID(); //获取wifi名称
						}
					}
				}
			}
			
			//对登录ID弱密码进行提示
			if(!isVerify) {
				boolean falg = false;
				if(message.getData() != null) {
					falg = message.getData().getBoolean("pwdWeak", false);
				}
				tipDialog(falg);
			}
			break;
		// Same fallback as code 2, except that the stored fail message is not used for the text.
		case 4: //设备连接失败
			String loginId1 = StaticDatas.deviceData.getLoginId();
			String passwork1 = StaticDatas.deviceData.getPasswork();
			if(StaticDatas.WanORLan.equals("LAN")) {
				StaticDatas.WanORLan = "WAN";
				IntefaceManager.sendLogin(loginId1,passwork1,handler,false);
			} else {
				if(dialog != null) {
					if(dialog.isShowing() && StaticDatas.mainActivity != null)
						dialog.dismiss();
				}
				String msg = "设备连接失败";

				if(StaticDatas.deviceData != null) {
					if(StaticDatas.deviceData.isUDP()) {
						msg = "局域网在线";
						if(!StaticDatas.deviceData.getLoginId().substring(0,3).equals("187")) {
							handler.sendEmptyMessage(110);
						}
					} else {
						int tempNet = Tooles.checkNetState(this);
						if(tempNet == 0) {
							msg = "无网络，请检查网络是否连接！";
						}
					}
				}

				StaticDatas.deviceData.setFailMessage(msg);
				StaticDatas.deviceData.setOnline(false);
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			break;
		// Fed either by the cached electricity file (readCacheDatas,
		// updateTotalChannelElectricity) or by the network query; both take the same path.
		case 5: //电量更新成功
			Bundle edata = message.getData();
			ElectricityData electricityData = (ElectricityData)edata.getSerializable("ElectricityData");
			showTotalChannelElectricity(electricityData);
			break;
		// Reloads after a device switch: clears and reloads the caches for the new login ID,
		// resets the name, weather and total, queries online data, leaves edit mode and rebuilds
		// the pages.
		case 6: //重新加载设备数据
			readCacheDatas();
			// Cleared first so that a device without a name does not keep showing the previous
			// device's name.
			if(nameView != null) {
				nameView.setText("");
			}
			if(nameView != null && StaticDatas.deviceData != null) {
				if(StaticDatas.deviceData.getName() != null && StaticDatas.deviceData.getName().length() > 0) {
					String name = StaticDatas.deviceData.getName();
					nameView.setText(name);
				}
			}
			if(weatherView != null) {
				weatherView.setText("");
			}
			if(StaticDatas.deviceData != null)
				IntefaceManager.sendWeather(StaticDatas.deviceData.getCity(),handler);
			// Zeroed before the query so that the previous device's total is not shown while the
			// new one is loading.
			curElectricity = 0;
			if(pagerAdapter != null) {
				if(pagerAdapter.menuAdapter != null) {
					pagerAdapter.menuAdapter.electricity = curElectricity;
					pagerAdapter.menuAdapter.notifyDataSetChanged();
				}
			}
			if(StaticDatas.deviceData != null) {
				if(StaticDatas.deviceData.isOnline()) {
					IntefaceManager.sendElectricity(handler); //查询电量
				}
			}
			if(StaticDatas.WanORLan != null) {
				if(StaticDatas.WanORLan.equals("WAN")) {
					if(StaticDatas.deviceData != null) {
						if(StaticDatas.deviceData.isOnline()) {
							IntefaceManager.sendGetSSID(); //获取wifi名称
						}
					}
				}
			}
			// Puts the edit button into the same unselected look that editAction gives it.
			editButton.setVisibility(View.GONE); 
			editButton.setSelected(false);
			editButton.setBackgroundResource(R.drawable.icon_delete_normal);
			editButton.setText("");
			if(pagerAdapter != null)
				pagerAdapter.updateData();
			
			break;
		case 7: //更新设备名称和天气
			if(StaticDatas.deviceData != null) {
				if(nameView != null) {
					if(StaticDatas.deviceData.getName() != null && StaticDatas.deviceData.getName().length() > 0) {
						String name = StaticDatas.deviceData.getName();
						nameView.setText(name);
					}
				}
				IntefaceManager.sendWeather(StaticDatas.deviceData.getCity(),handler);
			}
			break;
		// Same handling as the cached path in showUserinfo; cheackWeiXiLogin may log the user out
		// and finish this activity.
		case 8: //获取用户信息成功
			Bundle userdata = message.getData();
			UserData mUserData = (UserData)userdata.getSerializable("Data");
			if(mUserData != null) {
				String iconURL = mUserData.getIconURL();
				String nickName = mUserData.getNickName();
				if (iconURL != null && iconURL.length() > 0) {
					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(iconURL,userIconView);
				}
				userNameView.setText(nickName);
				cheackWeiXiLogin(mUserData.getPlatformType());
			}
			break;
		// The server accepted a device sent by synchronousDevices, so its local row is deleted by
		// MAC and will not be sent again.
		case 9: //添加设备成功，删除本地记录
			String mac = message.getData().getString("mac");
			if(mac != null && mac.length() > 0) {
				System.out.println("-------设备号：" + mac);
				DevicesDB devicesDB = new DevicesDB(this);
				devicesDB.open();
				devicesDB.delete(mac);
				devicesDB.close();
			}
			break;
		// The dialog is shown only when appName equals this package string, the URL is longer than
		// 10 characters and the version differs from the one saved by "don't remind". Any
		// exception in this block drops the message silently.
		case 20: //软件升级
			try{
				if(message.obj != null) {
					AppVersionData data = (AppVersionData)message.obj;
					String appUrl = data.getAppUrl(); //app下载地址
					String appRemark = data.getRemark(); //app备注
					String appName = data.getAppName(); //app名称
					String appVersion = data.getAppVersion(); //app版本
					String platformVersion = data.getPlatformVersion(); //平台版本
					String localVersion = Tooles.readAppVersion(this);
					// The server marks line breaks with '@'.
					String remark = appRemark.replace("@", "\n");
					if(appName.equals("com.quarivel.activity")) {
						if(appUrl != null && appUrl.length() > 10)
							if(!localVersion.equals(appVersion)) {
								appUpgrade(appVersion,platformVersion,appUrl,remark);
							}
					}
				}
			}catch(Exception e) {}

			break;
		case 110: //接线定时
			WiringPostTimer.getInstance(this);
			break;
		// On Android 11 and later, access to all files is granted on a system settings screen
		// (request 1111). Older versions use a runtime request (code 1) that is made only if write
		// permission is not yet granted.
		case 99:{ //存储权限
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (!Environment.isExternalStorageManager()) {
					SmallDialog boxDialog = new SmallDialog();
					boxDialog.showBoxDialog(this,"电博士需要申请外部存储权限","电博士需要申请文件外部存储权限，以便您可以把电箱数据保存在本地数据库中、缓存本地头像、正常下载保存APP文件等。拒绝或取消授权不影响使用其他服务","取消","去开启");
					boxDialog.setOnDialogBoxOnClick(new SmallDialog.BoxOnClick(){
						@Override
						public void qrClick() {
							Intent intent1=new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
							intent1.setData(Uri.parse("package:" + getPackageName()));
							startActivityForResult(intent1, 1111);
						}

						@Override
						public void qxClick() {

						}
					});

				}
			} else {
				boolean falg = Tooles.setPermission(this);
				if (!falg) {
					SmallDialog boxDialog = new SmallDialog();
					boxDialog.showBoxDialog(this, "电博士需要申请存储权限", "电博士需要申请文件存储权限，以便您可以把电箱数据保存在本地数据库中、缓存本地头像、正常下载保存APP文件等。拒绝或取消授权不影响使用其他服务", "取消", "去开启");
					boxDialog.setOnDialogBoxOnClick(new SmallDialog.BoxOnClick() {
						@Override
						public void qrClick() {
							if (Build.VERSION.SDK_INT >= 23) {
								int permission = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
								if (permission != PackageManager.PERMISSION_GRANTED) {
									String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
									requestPermissions(permissions, 1);
									// Clears the shared storage flag once the permission request
									// has been sent.
									StaticDatas.isStorage = false;
								}
							}
						}

						@Override
						public void qxClick() {

						}
					});
				}
			}
			break;
		}
		}
	}
	
	/**
	 * Does nothing when there is no network (state 0) or no login ID. With state 2 and a
	 * discovered entry that has an IP and is not UDP, it logs in on the LAN using that IP and
	 * port. Otherwise it logs in over WAN; if the discovered entry is UDP, its IP, port and SSID
	 * are copied first and the device is marked UDP.
	 */
	private void connectionDevice() {
		int tempNet = Tooles.checkNetState(this);
		boolean falg = false;
		if(tempNet == 0) {falg = true;}
		if(!falg && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && StaticDatas.deviceData.getLoginId().length() > 0) {
			dialog = Tooles.createLoadingDialog(this, "连接设备中，请稍等...");
			dialog.show();
			// Upper-cased because the discovered-device map is looked up by the upper-case login
			// ID.
			String loginId = StaticDatas.deviceData.getLoginId().toUpperCase();
			String passwork = StaticDatas.deviceData.getPasswork();
			boolean le_falg = false;
			if(tempNet == 2) {le_falg = true;}
			DeviceData lanData = StaticDatas.deviceDatas.get(loginId);
			if(le_falg && lanData != null && lanData.getIp() != null && lanData.getIp().length() > 0 && !lanData.isUDP()) {	
				StaticDatas.WanORLan = "LAN";
				StaticDatas.deviceData.setIp(lanData.getIp());
				StaticDatas.deviceData.setPort(lanData.getPort());
				IntefaceManager.sendLogin(loginId,passwork,handler,false); //连接局域网
			} else {
				if(lanData != null && lanData.getIp() != null && lanData.getIp().length() > 0 && lanData.isUDP()){
					StaticDatas.deviceData.setIp(lanData.getIp());
					StaticDatas.deviceData.setPort(lanData.getPort());
					StaticDatas.deviceData.setSsID(lanData.getSsID());
					StaticDatas.deviceData.setUDP(true);
				}
				StaticDatas.WanORLan = "WAN";
				IntefaceManager.sendLogin(loginId,passwork,handler,false); //连接广域网
			}
		}
	}
	
	/**
	 * Shows the cached profile from Cache/userinfo_<userId> first. It still asks the server for
	 * fresh data, whose reply arrives as message 8, unless the cached profile caused a logout. A
	 * missing file, a parse result of null or an IOException also falls through to the server
	 * request.
	 */
	private void showUserinfo() {
		String filePath = StaticDatas.baseSaveUrl + "/Cache/userinfo_" + StaticDatas.userId;
		File file = new File(filePath);
		boolean falg = file.exists();
		if(falg) {
			try {
				UserData mUserData = AnalyticalTooles.analyticalUserInfo(Tooles.readCacheFile(filePath));
				if(mUserData != null) {
					String iconURL = mUserData.getIconURL();
					String nickName = mUserData.getNickName();
					if (iconURL != null && iconURL.length() > 0) {
						ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(iconURL,userIconView);
					}
					userNameView.setText(nickName);
					falg = cheackWeiXiLogin(mUserData.getPlatformType()); //校验微信登录状态
					if(falg)
						return;
				}
			} catch (IOException e) {}
		}
		
		IntefaceManager.sendUserInfo(handler); //获取用户信息
	}
	
	/**
	 * For platform type "2" with no stored union ID, it logs out fully: clears the user and the
	 * shared clients, exits every tracked activity, resets push registration and opens
	 * NoDeviceActivity. It returns true so that callers stop their work, and false in every other
	 * case.
	 */
	private boolean cheackWeiXiLogin(String type) {
		if(type != null && type.equals("2")) {
			String unionId = Tooles.readUnionId(this);
			if(unionId == null) {
				StaticDatas.userId = null;
				Tooles.saveLoginData(null, this);
				StaticDatas.userDevices.clear();
				
				IntefaceManager.sendLogout();
				StaticDatas.client = null;
				StaticDatas.accountData = null;
				StaticDatas.accountClient = null;
				isStopService = false;
				SysApplication instance = SysApplication.getInstance();
				instance.exit();
				
				Tooles.registerXGPush("",1);
				
				startActivity(new Intent(MainActivity.this,NoDeviceActivity.class));
				MainActivity.this.finish();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Sends each device saved in the local DevicesDB to the server, last row first, but only with
	 * network and a logged-in user. Each accepted device returns as message 9, which deletes its
	 * row; an empty table sends nothing.
	 */
	private void synchronousDevices() {
		int tempNet = Tooles.checkNetState(this);
		boolean falg = false;
		if(tempNet == 0) {falg = true;}

		DevicesDB devicesDB = new DevicesDB(this);
		devicesDB.open();
		List<DeviceData> deviceList = devicesDB.getDevices();
		devicesDB.close();
		
		if(!falg && deviceList.size() > 0) {
			if(StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
				for(int i = deviceList.size() - 1; i > -1; i--) {
					DeviceData data = deviceList.get(i);
					IntefaceManager.sendAddDevice(data,handler);
				}
			}
		}
	}
	
	/**
	 * Caches are read before start(), so the collectors begin with the stored data in place. The
	 * receiver registered at the end is unregistered in onDestroy.
	 */
	private void initDatas() {
		if(StaticDatas.deviceData != null) {
			if(StaticDatas.deviceData.getName() != null && StaticDatas.deviceData.getName().length() > 0) {
				String name = StaticDatas.deviceData.getName();
				nameView.setText(name);
			}
		}

		//屏幕监听息屏解锁
		screenListener = new ScreenListener(this);
		screenListener.begin(new ScreenListener.ScreenStateListener() {
			@Override
			public void onUserPresent() {}
			@Override
			public void onScreenOn() {
				// Restarts the collectors only while the app is active and the account client was
				// cleared.
				if(StaticDatas.isActive) {
					if(StaticDatas.accountClient == null) {
						start();
					}
				}
			}
			@Override
			public void onScreenOff() {
				// Locks with the gesture screen (type 2, request 800) when an app password is set,
				// SysApplication.check() is false and no lock is already up. isLock stops a second
				// lock screen on the next screen-off.
				String pwd = getSharedPreferences("appPassWord", Context.MODE_PRIVATE).getString("app_password", "");
				if(pwd != null && pwd.length() > 0 && !SysApplication.getInstance().check() && !SysApplication.isLock) {
					SysApplication.isLock = true;
					Intent intent = new Intent(MainActivity.this, GesturesPasswordActivity.class);
					intent.putExtra("type", 2);
					startActivityForResult(intent, 800);
				}
				// While active, screen-off stops the collectors and the discovery service;
				// screen-on calls start() again.
				if(StaticDatas.isActive) {
					stop(true);
					stopService();
				}
			}
		});

		IntefaceManager.sendAlarmConfigList(this,handler); //获取报警配置列表
		readCacheDatas();
		start();

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");  
        filter.addAction("cn.update.alarm");
		// 添加网络变化的action
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        myBroadcastRecive = new MyBroadcastReciver();
        registerReceiver(myBroadcastRecive, filter);
	}
	
	/**
	 * Clears the shared caches as well as stopping the collectors, so the next activity to use
	 * StaticDatas starts empty.
	 */
	protected void onDestroy() {
        super.onDestroy();
        if(myBroadcastRecive != null)
        	unregisterReceiver(myBroadcastRecive);
        StaticDatas.mainActivity = null;
        if(screenListener != null) {
        	screenListener.unregisterListener();
        	screenListener = null;
        }
        stop(true);
        if(StaticDatas.realTimeData != null) {
            StaticDatas.realTimeData.getDatas().clear();
            StaticDatas.realTimeData = null;
        }
        if(StaticDatas.nodeDatas != null)
        	StaticDatas.nodeDatas.clear();
        if(StaticDatas.channelDatas != null)
        	StaticDatas.channelDatas.clear();
        if(StaticDatas.eleApplData != null) {
        	StaticDatas.eleApplData.getDatas().clear();
        	StaticDatas.eleApplData = null;
        }
        if(StaticDatas.channelEleAppDatas != null)
        	StaticDatas.channelEleAppDatas.clear();
        if(StaticDatas.alarmData != null) {
        	StaticDatas.alarmData.getAlarmDatas().clear();
            StaticDatas.alarmData.getStateDatas().clear();
            StaticDatas.alarmData = null;
        }
        if(StaticDatas.eleAppStateDatas != null)
        	StaticDatas.eleAppStateDatas.clear();
        StaticDatas.channelStates.clear();
        
        // Removes every pending message, including a delayed storage prompt, so none reaches this
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        
		SysApplication.getInstance().removeActivity(this);
    }
	
	/**
	 * Returns true for the back key, so default back handling never finishes the activity. Exit
	 * happens only through the confirmation dialog. Other keys get their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // A repeat count of 0 means only the first press counts, so holding the back key opens one
        // dialog rather than several.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	dialog();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

	/**
	 * Confirming logs out, clears the session fields, marks the app inactive and stops the
	 * discovery service if this class started it. If the running check throws, the service is
	 * stopped anyway; then every tracked activity exits.
	 */
	private void dialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
		builder.setMessage("确定要退出应用吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				IntefaceManager.sendLogout();
				StaticDatas.client = null;
				StaticDatas.accountData = null;
				StaticDatas.accountClient = null;
				StaticDatas.userId = null;
				StaticDatas.userDevices.clear();
				StaticDatas.isActive = false;
				if(isStopService) {
					try{
						if(Tooles.isServiceRunning(MainActivity.this, "com.quarivel.services.SearchDeviceService")) {
							stopService(new Intent(MainActivity.this, SearchDeviceService.class));
						}
					}catch(Exception e){
						stopService(new Intent(MainActivity.this, SearchDeviceService.class));
					}

					isStopService = false;
				}

				SysApplication instance = SysApplication.getInstance();
				instance.exit();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Type 0 resets to the default icon before loading the URL, so an empty or failed URL leaves
	 * the default; type 1 sets the nickname; other types are ignored.
	 */
	public void updateHeader(int type,String data) {
		if(type == 0) {
			userIconView.setImageBitmap(null);
			userIconView.setImageResource(R.drawable.user_icon);
			if (data != null && data.length() > 0) {
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(data,userIconView);
			}
		} else if(type == 1) {
			userNameView.setText(data);
		}
	}
	
	public void selectDeviceAction(View view) {
		new MainDevicesView.Builder(this).create().show();
	}
	
	public void menuAction(View view) {
		menuView.toggleMenu();
	}
	
	/**
	 * ElectricBoxActivity opens only with storage access. Without it, the same prompt as message
	 * 99 is shown and the screen is not opened.
	 */
	public void addAction(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (Environment.isExternalStorageManager()) {
				startActivity(new Intent(MainActivity.this,ElectricBoxActivity.class));
			} else {
				SmallDialog boxDialog = new SmallDialog();
				boxDialog.showBoxDialog(this,"电博士需要申请外部存储权限","电博士需要申请文件外部存储权限，以便您可以把电箱数据保存在本地数据库中、缓存本地头像、正常下载保存APP文件等。拒绝或取消授权不影响使用其他服务","取消","去开启");
				boxDialog.setOnDialogBoxOnClick(new SmallDialog.BoxOnClick(){
					@Override
					public void qrClick() {
						Intent intent1=new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
						intent1.setData(Uri.parse("package:" + getPackageName()));
						startActivityForResult(intent1, 1111);
					}

					@Override
					public void qxClick() {

					}
				});

			}
		} else {
			boolean falg = Tooles.setPermission(this);
			if (falg) {
				startActivity(new Intent(MainActivity.this, ElectricBoxActivity.class));
			} else {
				SmallDialog boxDialog = new SmallDialog();
				boxDialog.showBoxDialog(this, "电博士需要申请存储权限", "电博士需要申请文件存储权限，以便您可以把电箱数据保存在本地数据库中、缓存本地头像、正常下载保存APP文件等。拒绝或取消授权不影响使用其他服务", "取消", "去开启");
				boxDialog.setOnDialogBoxOnClick(new SmallDialog.BoxOnClick() {
					@Override
					public void qrClick() {
						if (Build.VERSION.SDK_INT >= 23) {
							int permission = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
							if (permission != PackageManager.PERMISSION_GRANTED) {
								String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
								requestPermissions(permissions, 1);
								StaticDatas.isStorage = false;
							}
						}
					}

					@Override
					public void qxClick() {

					}
				});

			}
		}
	}
	
	/**
	 * The button shows "完成" on a clear background while selected and the delete icon otherwise;
	 * the menu adapter is refreshed so each item can show or hide its delete state.
	 */
	public void editAction(View view) {
		editButton.setSelected(!editButton.isSelected());
		if(editButton.isSelected()) {
			editButton.setBackgroundColor(Color.TRANSPARENT);
			editButton.setText("完成");
		} else {
			editButton.setBackgroundResource(R.drawable.icon_delete_normal);
			editButton.setText("");
		}
		if(pagerAdapter != null)
			pagerAdapter.updateMenuAdapter();
	}
	
	/**
	 * The view tag holds the item index. With no current device, every item opens
	 * ElectricBoxActivity instead.
	 */
	public void itemAction(View view) {
		if(StaticDatas.deviceData != null) {
			switch((Integer)view.getTag()) {
			case 0:
				startActivity(new Intent(MainActivity.this,SwitchActivity.class)); //开关
				break;
			case 1:
				startActivity(new Intent(MainActivity.this,TimerActivity.class)); //定时
				break;
			case 2:
				startActivity(new Intent(MainActivity.this,ElectricityActivity.class)); //电量
				break;
			case 3:
				startActivity(new Intent(MainActivity.this,SceneActivity.class)); //场景
				break;
			case 4:
				startActivity(new Intent(MainActivity.this,LeakActivity.class)); //漏电
				break;
			case 5:
				startActivity(new Intent(MainActivity.this,InformationActivity.class)); //信号
				break;
			case 6:
				// A stored camera type chooses the label in the confirm text, defaulting to the
				// first label. With no stored type the camera picker opens directly.
				String cameraType = Tooles.getCameraType(this);
				if(cameraType != null && cameraType.length() > 0) {
					String cameraName = "海康威视摄像机";
					String message = "";
					if(cameraType.equals("2")) {
						cameraName = "360智能摄像机";
					} else if(cameraType.equals("3")) {
						cameraName = "小蚁智能摄像机";
					}else if(cameraType.equals("4")) {
						cameraName = "智能云摄像机";
					}else if(cameraType.equals("5")) {
						cameraName = "大华摄像机";
					}else if(cameraType.equals("6")) {
						cameraName = "Eyizco摄像机";
					}
					message = "您确认打开" + cameraName + "？";
					CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
					builder.setTitle("提示");
					builder.setMessage(message);
					// "Reselect" closes this dialog and opens the camera picker so another type
					// can be chosen.
					builder.setNegativeButton("重选",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									new CamerasView.Builder(MainActivity.this).create().show();
								}
							});
					builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									String type = "";
									String name = "";
									if(cameraType.equals("1")) {
										type = "com.videogo";
										name = "海康威视摄像机";
									} else if(cameraType.equals("2")) {
										type = "com.qihoo.camera";
										name = "360智能摄像机";
									} else if(cameraType.equals("3")) {
										type = "com.ants360.yicamera";
										name = "小蚁摄像机";
									} else if(cameraType.equals("4")) {
										type = "vstc.eye4zx.client";
										name = "智能云";
									}  else if(cameraType.equals("5")) {
										type = "com.mm.android.lc";
										name = "大华摄像机";
									}  else if(cameraType.equals("6")) {
										type = "com.eyizco.cameraeyizco";
										name = "Eyizco摄像机";
									}
									// An unknown camera type leaves the package empty, so nothing
									// is launched.
									if(type.length() > 0) {
										// The launch intent is null when that package is not
										// installed, which leads to the install toast.
										Intent intent = getPackageManager().getLaunchIntentForPackage(type);
										if(intent != null) {
											startActivity(intent);
										} else {
											Toast.makeText(MainActivity.this, "请安装" + name + "客户端！", Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
					CustomDialog twoButtonAlertDialog = builder.create();
					twoButtonAlertDialog.setCanceledOnTouchOutside(true);
					twoButtonAlertDialog.show();
				} else {
					new CamerasView.Builder(this).create().show(); //摄像机
				}
				break;
			case 7:
				startActivity(new Intent(MainActivity.this,PanelControlActivity.class)); //智能面板
				break;
			case 8:
				startActivity(new Intent(MainActivity.this,EleAppStateActivity.class)); //温度、烟感、水感
				break;
			case 9:
				if(addControlView != null)
					addControlView.dismiss(2);
				startActivity(new Intent(MainActivity.this,ControlSwitchActivity.class)); //红外自定义控制
				break;
			case 10:
				if(addControlView != null)
					addControlView.dismiss(2);
				Intent intent = getPackageManager().getLaunchIntentForPackage("com.aliyun.alink");
				if (intent != null){
					startActivity(intent); //阿里灯
				}
				break;
			case 11:
				if(addControlView != null)
					addControlView.dismiss(2);
				Intent openNewIntent = new Intent(MainActivity.this,ControlDeviceActivity.class);
				openNewIntent.putExtra("type", -2);
				startActivity(openNewIntent);
				break;
			case 12:
				if(addControlView != null) 
					addControlView.dismiss(2);
				Intent lockIntent = new Intent(MainActivity.this,ControlDeviceActivity.class);
				lockIntent.putExtra("type", -3);
				startActivity(lockIntent); //智能门锁
				break;
			}
		} else {
			startActivity(new Intent(MainActivity.this,ElectricBoxActivity.class));
		}
	}
	
	public void popupClickAction(View view) {
		if(addControlView != null)
			addControlView.dismiss(1); //智能家居
	}

	public void headerAction(View view) {
		startActivity(new Intent(MainActivity.this,PersonalActivity.class));
	}
	
	/**
	 * The view tag holds the menu index: 0 closes the slide menu, 1 to 6 open screens, and other
	 * values do nothing.
	 */
	public void menuClickAction(View view) {
		switch((Integer)view.getTag()) {
		case 0:
			menuView.closeMenu();
			break;
		case 1:
			startActivity(new Intent(MainActivity.this,UseElectricBoxActivity.class)); //使用电博士
			break;
		case 2:
			startActivity(new Intent(MainActivity.this,HelpActivity.class)); //帮助中心
			break;
		case 3:
			startActivity(new Intent(MainActivity.this,SettingAppPasswordActivity.class)); //应用密码
			break;
		case 4:
			startActivity(new Intent(MainActivity.this,ProblemsActivity.class)); //故障申报
			break;
		case 5:
			startActivity(new Intent(MainActivity.this,SetupActivity.class)); //设置
			break;
		case 6:
			startActivity(new Intent(MainActivity.this,AboutActivity.class)); //关于我们
			break;
		}
	}
	
	/**
	 * Ignored in edit mode. Info IDs "-1", "-2" and "-3" are reported as offline without asking.
	 * Otherwise the request is sent after check() and a confirmation, with the state inverted: a
	 * channel whose isOc is true is sent false.
	 */
	public void controlAction(View view) {
		if(editButton.isSelected())
			return;
		final ChannelData data = (ChannelData)view.getTag();
		if(data != null) {
			if(data.getInfoId() != null) {
				final String channelId = data.getInfoId();
				if(channelId.equals("-1") || channelId.equals("-2") || channelId.equals("-3")) {
					Toast.makeText(this, data.getName() + "不在线！", Toast.LENGTH_SHORT).show();
				} else {
					if(!check(data)) {
						return;
					}
					String name = data.getName();
					String message = "您确定开启" + name + "？";
					if(data.isOc()) {
						message = "您确定关断" + name + "？";
					}
					CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
					builder.setMessage(message);
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							IntefaceManager.sendOpenClose(channelId,!data.isOc(),null);
						}
					});
					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}
	}
	
	/**
	 * A version code of 0, which getVersionCode returns on failure, skips the query; the reply
	 * arrives as message 20.
	 */
	private void newAppVersion() {
		int versionId = this.getVersionCode();
		if(versionId > 0) {
			IntefaceManager.sendAppVersion(versionId,handler);
		}
	}


	/**
	 * Works only in edit mode. It deletes the control by its index ID, and the pages are rebuilt
	 * only when a row was actually deleted.
	 */
	public void deleteSwitchAction(View view) {
		if(!editButton.isSelected()) 
			return;
		ChannelData data = (ChannelData)view.getTag();
		if(data != null) {
			if(data.getInfoId() != null) {
				final int indexId = data.getIndexId();
				CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
				builder.setMessage("您确定删除此控制？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						boolean falg = false;
						ControlSwitchsDB switchsDB = new ControlSwitchsDB(MainActivity.this);
						switchsDB.open();
						falg = switchsDB.delete(indexId);
						switchsDB.close();
						if(falg) { //判断是否有行被删除
							if(pagerAdapter != null) {
								pagerAdapter.updateData();
							}
						}
					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}
	
	/**
	 * Checks in order: network present, device online, then channel control enabled. The first
	 * that fails shows a toast and returns false. The offline text prefers the fail message saved
	 * by the login failure codes.
	 */
	private boolean check(ChannelData data) {
		int tempNet = Tooles.checkNetState(this);
		if(tempNet == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if(StaticDatas.deviceData == null || !StaticDatas.deviceData.isOnline()) {
				String msg = "您连接的电箱不在线！";
				if(StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0)
					msg = StaticDatas.deviceData.getFailMessage();
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if(data == null || !data.isEnablectrl()) {
			String name = data.getName(); 
			if(name == null || name.length() == 0)
				name = "此开关";
			Toast.makeText(this, name + "已手动关闭，请手动打开再操作！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Clears every shared cache first, so the old device's data is gone even when no device is
	 * set. Then it loads Cache/<kind>_<loginId> files for the current login ID.
	 */
	private void readCacheDatas() { 
		if(StaticDatas.realTimeData != null) {
			StaticDatas.realTimeData.getDatas().clear();
			StaticDatas.realTimeData.getTotalRoadDatas().clear();
			StaticDatas.realTimeData.getLineDatas().clear();
            StaticDatas.realTimeData = null;
        }
		if(StaticDatas.nodeDatas != null)
			StaticDatas.nodeDatas.clear();
		if(StaticDatas.channelDatas != null) {
			StaticDatas.channelDatas.clear();
		}
		if(StaticDatas.eleApplData != null) {
        	StaticDatas.eleApplData.getDatas().clear();
        	StaticDatas.eleApplData = null;
        }
		if(StaticDatas.channelEleAppDatas != null)
			StaticDatas.channelEleAppDatas.clear();
		if(StaticDatas.alarmData != null) {
        	StaticDatas.alarmData.getAlarmDatas().clear();
            StaticDatas.alarmData.getStateDatas().clear();
            StaticDatas.alarmData = null;
        }
		if(StaticDatas.eleAppStateDatas != null)
        	StaticDatas.eleAppStateDatas.clear();
		if(StaticDatas.channelStates != null)
			StaticDatas.channelStates.clear();
		// With no device or login ID the caches stay empty.
		if(StaticDatas.deviceData == null || StaticDatas.deviceData.getLoginId() == null)
			return;
			File file = new File(StaticDatas.baseSaveUrl + "/Cache/");
			// Creates the cache directory so later writes by other code have a place to go.
			if(!file.exists())
				file.mkdirs();
			//读取实时数据缓存
			String realTimePath = StaticDatas.baseSaveUrl + "/Cache/realTime_" + StaticDatas.deviceData.getLoginId();
			File realTimeFile = new File(realTimePath);
			boolean falg = realTimeFile.exists();
			if(falg) {
				try {
					String data = Tooles.readCacheFile(realTimePath);
					if(data != null && data.length() > 0) {
						// A missing file, empty content or IOException leaves the field null.
						StaticDatas.realTimeData = AnalyticalTooles.analyticalRealTimeData(data,this);
					}
				} catch (IOException e) {}
			}
			
			//读取电器数据缓存
			String eleApplPath = StaticDatas.baseSaveUrl + "/Cache/electricApp_" + StaticDatas.deviceData.getLoginId();
			File eleApplFile = new File(eleApplPath);
			falg = eleApplFile.exists();
			if(falg) {
				try {
					String data = Tooles.readCacheFile(eleApplPath);
					if(data != null && data.length() > 0) {
						StaticDatas.eleApplData = AnalyticalTooles.analyticalEleApplData(data);
					}
				} catch (IOException e) {}
			}
			
			//读取报警数据缓存
			String alarmPath = StaticDatas.baseSaveUrl + "/Cache/alarm_" + StaticDatas.deviceData.getLoginId();
			File alarmFile = new File(alarmPath);
			falg = alarmFile.exists();
			if(falg) {
				try {
					String data = Tooles.readCacheFile(alarmPath);
					if(data != null && data.length() > 0) {
						StaticDatas.alarmData = AnalyticalTooles.analyticalAlarmData(data);
					}
				} catch (IOException e) {}
			}
			
			// The electricity cache is not stored in a field; it is posted as message 5 so that
			// the total goes through the same path as a network reply.
			String electricityPath = StaticDatas.baseSaveUrl + "/Cache/electricity_" + StaticDatas.deviceData.getLoginId();
			File electricityFile = new File(electricityPath);
			falg = electricityFile.exists();
			if(falg) {
				try {
					String data = Tooles.readCacheFile(electricityPath);
					if(data != null && data.length() > 0) {
						ElectricityData electricityData = AnalyticalTooles.analyticalElectricityData(data);
						if(electricityData != null) {
							Message message = new Message();
							message.what = 5;
							Bundle bundle = new Bundle();
							bundle.putSerializable("ElectricityData",electricityData);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}
				} catch (IOException e) {}
			}
	}
	
	/**
	 * Each collector is created only while its field is null, so repeated calls, such as on each
	 * screen-on, do not start duplicates. stop() nulls the fields so the next call recreates them.
	 * With no device, only the service is started.
	 */
	public void start() {
		//开启监听
		try{
			if(!isStopService) {
				startService(new Intent(this,SearchDeviceService.class));
				isStopService = true;
			}
		}catch(Exception e){}
		
		if(StaticDatas.deviceData == null) return;
		
		//启动实时数据采集
		if(realTime == null) {
			realTime = new RealTime(this);
			realTime.start();
		}
		
		//启动电量数据采集
		if(electricAppliance == null) {
			electricAppliance = new ElectricAppliance(this);
			electricAppliance.start();
		}
		
		//启动报警数据采集
		if(alarm == null) {
			alarm = new Alarm(this);
			alarm.start();
		}
		
		//启动设备状态采集
		if(checkDeviceState == null) {
			checkDeviceState = new CheckDeviceState(this);
			checkDeviceState.start();
		}
		
		//启动天气数据采集
		try{
			// The first time the weather collector starts, it also asks for the electricity total
			// if the device is online; exceptions here are swallowed.
			if(weather == null) {
				weather = new Weather();
				weather.start();
				if(StaticDatas.deviceData != null) {
					if(StaticDatas.deviceData.isOnline()) {
						IntefaceManager.sendElectricity(handler); //电量总查询
					}
				}
			}
		}catch(Exception e){}
		
	}
	
	/**
	 * Kills and nulls each collector so start() can rebuild it, then stops the shared UDP
	 * listener.
	 */
	public void stop(boolean isStopDatas) {
		if(realTime != null) {
			realTime.kill();
			realTime = null;
		}
		
		if(electricAppliance != null) {
			electricAppliance.kill();
			electricAppliance = null;
		}
		
		if(alarm != null) {
			alarm.kill();
			alarm = null;
		}
		
		if(checkDeviceState != null) {
			checkDeviceState.kill();
			checkDeviceState = null;
		}
		
		if(weather != null) {
			weather.kill();
			weather = null;
		}
		
		//关闭UDP监听
		UDPManager.getInstance().stop();
	}
	
	/**
	 * Besides stopping the service, it forgets all discovered devices and sets the current one
	 * back to non-UDP on WAN, so the next login goes over WAN unless the device is discovered
	 * again.
	 */
	public void stopService() {
		if(isStopService) {
			try{
				if(Tooles.isServiceRunning(this, "com.quarivel.services.SearchDeviceService")) {
					stopService(new Intent(this, SearchDeviceService.class));
				}
			}catch(Exception e){
				stopService(new Intent(this, SearchDeviceService.class));
			}
			isStopService = false;
		}
		StaticDatas.deviceDatas.clear();
		if(StaticDatas.deviceData != null) {
			StaticDatas.deviceData.setUDP(false);
			StaticDatas.WanORLan = "WAN";
		}
	}
	
	/**
	 * Rebuilds the dots from scratch. A count of 1 shows none, and currentPage is clamped to the
	 * last page so that a dot is still selected.
	 */
	public void showPageCount(int count) {
		if(group != null) {
			group.removeAllViews();
			if(count == 1) {
				return;
			} else {
				if(currentPage > (count - 1))
					currentPage = count - 1;
			}
			for (int i = 0; i < count; i++) { //根据页数设置小圆点
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(8, 0, 0, 0);
				DisplayMetrics metric = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metric);
				int width = metric.widthPixels;
				// Dot size scales against a 720-pixel reference width, for example 1080 pixels
				// gives 1080*15/720 = 22 pixels after integer division.
				layoutParams.height = width * 15 / 720;
				layoutParams.width = width * 15 / 720;
				ImageView mImageView = new ImageView(this);
				if (i == currentPage) {
					mImageView.setBackgroundResource(R.drawable.icon_dot_select);
				} else {
					mImageView.setBackgroundResource(R.drawable.icon_dot_normal);
				}
				group.addView(mImageView,layoutParams);
			}
		}
	}
	
	/**
	 * Called by the slide menu set up with setCallMessage; "open" switches to the second theme
	 * colour, and any other text restores the first.
	 */
	@Override
	public void getOpenClose(String message) {
		if(message.equals("open")) {
			Tooles.setWindowStatusBarColor(MainActivity.this,R.color.act_main_theme2);
		} else {
			Tooles.setWindowStatusBarColor(MainActivity.this,R.color.act_main_theme1);
		}
	}
	
	/**
	 * Public way to re-read the cached electricity file and refresh the total through message 5;
	 * without a login ID it does nothing.
	 */
	public void updateTotalChannelElectricity() {
		if(StaticDatas.deviceData == null || StaticDatas.deviceData.getLoginId() == null || StaticDatas.deviceData.getLoginId().length() == 0) {
			return;
		}
		//读取电量数据缓存
		String saveFile = StaticDatas.baseSaveUrl + "/Cache/electricity_" + StaticDatas.deviceData.getLoginId();
		File file = new File(saveFile);
		boolean falg = file.exists();
		if(falg) {
			try {
				String data = Tooles.readCacheFile(saveFile);
				if(data != null && data.length() > 0) {
					ElectricityData electricityData = AnalyticalTooles.analyticalElectricityData(data);
					if(electricityData != null) {
						Message message = new Message();
						message.what = 5;
						Bundle bundle = new Bundle();
						bundle.putSerializable("ElectricityData",electricityData);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
			} catch (IOException e) {}
		}
	}
	
	/**
	 * Picks the channel key for the total. It is "0" when line data exists (multi-circuit),
	 * otherwise the first real-time channel's ID, otherwise "1". The menu always receives
	 * totalElectricity, so empty or missing data shows 0.
	 */
	private void showTotalChannelElectricity(ElectricityData data) {
		int totalElectricity = 0; //用电量总额
		if(data != null && data.getDatas().size() > 0) {
			//获取回路号
			ChannelData channelData = null;
			int lineStatu = 0;
			String channelId = "1";
			if(StaticDatas.realTimeData != null) {
				if(StaticDatas.realTimeData.getLineDatas().size() > 0) {
					channelId = "0";
					lineStatu = 1;
				} else {
					if(StaticDatas.realTimeData.getDatas().size() > 0){
						channelData = StaticDatas.realTimeData.getDatas().get(0);
						if(channelData.getInfoId() != null && channelData.getInfoId().length() > 0)
							channelId = channelData.getInfoId();
					}
				}
			}
			
			//总用电量回路号
			ElectricityRecData electricityRecData = data.getDatas().get(channelId);
			// Stays "0" when the record for the chosen channel is missing, which gives a total of
			// 0 unless the multi-circuit sum replaces it.
			String electricity = "0";
			if(electricityRecData != null) {
				String curmonth = "0"; //当月用电量
				if(electricityRecData.getCurmonth_electricity() != null && electricityRecData.getCurmonth_electricity().length() > 0)
					curmonth = electricityRecData.getCurmonth_electricity();
				
				String last = "0"; //上月用电量
				if(electricityRecData.getLast_electricity() != null && electricityRecData.getLast_electricity().length() > 0) {
					if(Tooles.isNumber(electricityRecData.getLast_electricity())) {
						last = Math.abs(Float.parseFloat(electricityRecData.getLast_electricity())) + "";
					}
				}
				
				//累计用电量，无效时取通道电量
				if(electricityRecData.getCuryear_electricity() != null && electricityRecData.getCuryear_electricity().length() > 0
						&& Tooles.isNumber(electricityRecData.getCuryear_electricity())) {
					// The cumulative value is used when it is numeric, as an absolute value;
					// otherwise it falls back to the first channel's power, which is only set when
					// there is no line data.
					electricity = Math.abs(Float.parseFloat(electricityRecData.getCuryear_electricity())) + "";
				} else if(channelData != null) {
					electricity = channelData.getPower();
				}

				// Time.month counts from 0, so 1 is added to get the calendar month.
				Time time = new Time("GMT+8"); 
				time.setToNow(); 
				int month = time.month + 1;
				
				//1月份，或上月用电量不大于累计用电量时，显示当月用电量
				if(month == 1 || last == null || last.length() <= 0 || electricity == null || electricity.length() <= 0
						|| !(Float.parseFloat(last) > Float.parseFloat(electricity))) {
					electricity = curmonth;
				}
			}
			
			if(lineStatu != 0) { //多回路
				// The sum can be null when there are no channel data, which leaves the total at 0.
				electricity = setTotalEle(electricity,data);
			}
			
			if(electricity != null && electricity.length() > 0) {
				if(Tooles.isNumber(electricity)) {
					// Truncated to a whole number, for example "57.9" gives 57; a non-numeric
					// value leaves the total at 0 and curElectricity unchanged.
					totalElectricity = (int) Math.floor(Math.abs(Float.parseFloat(electricity)));
					curElectricity = totalElectricity;
				}
			}
		}
		
		if(pagerAdapter != null) {
			if(pagerAdapter.menuAdapter != null) {
				pagerAdapter.menuAdapter.electricity = totalElectricity;
				pagerAdapter.menuAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sums the current-month usage of the channels listed in WiringDB, with each value and the
	 * result cut to one decimal. It returns null when no channel data are loaded. Channels that
	 * are missing or have no power value are skipped, and a channel without a record adds 0. For
	 * example, 12.56 and 3.04 become 12.5 and 3.0, giving "15.5".
	 */
	private String setTotalEle(String electricity,ElectricityData data) {
		if(StaticDatas.channelDatas == null || StaticDatas.channelDatas.size() == 0)
			return null;
		//获取哪些通道数据参与运算
		WiringDB wiringDB = new WiringDB(this);
		wiringDB.open();
		List<String> wirings = wiringDB.getDatas();
		wiringDB.close();
		
		float total = 0;
		for(String str : wirings) {
			ChannelData channelData = StaticDatas.channelDatas.get(str);
			if(channelData == null)
				continue;
			ElectricityRecData electricityRecData = null;
			
			String channelId = channelData.getInfoId();
			if(channelId != null && channelId.length() > 0 && data != null && data.getDatas().size() > 0) {
				electricityRecData = data.getDatas().get(channelId);
			}
 
			String power = channelData.getPower();
			if(power == null || power.length() == 0)
				continue;
			// Power is cut to one decimal, and "0.0" is normalised to "0".
			float f = (float) Math.floor(Math.abs(Float.parseFloat(power)) * 10) / 10;
			power = f + ""; //曲线总电量
			if(power.equals("0.0"))
				power = "0";
			
			String cur_month = "0"; //当月用电量
			if(electricityRecData != null) {
				String last = "0"; //上月用电量
				String cur_year = "0"; //累计用电量
				
				if(electricityRecData.getLast_electricity() != null) {
					last = electricityRecData.getLast_electricity();
				}
				if(last != null && last.length() > 0 && Tooles.isNumber(last)) {
					float f1 = Float.parseFloat(last);
					if(f1 < 0) {
						last = "0";
					} else {
						f = (float) Math.floor(Math.abs(f1) * 10) / 10;
						last = f + ""; //上月用电
					}
					if(last.equals("0.0")) {
						last = "0";
					}
				}
				
				if(electricityRecData.getCurmonth_electricity() != null) {
					cur_month = electricityRecData.getCurmonth_electricity();
				}
				if(cur_month != null && cur_month.length() > 0 && Tooles.isNumber(cur_month)) {
					float f1 = Float.parseFloat(cur_month);
					if(f1 < 0) {
						// A negative monthly value is replaced by the channel's power.
						cur_month = power;
					} else {
						f = (float) Math.floor(Math.abs(f1) * 10) / 10;
						cur_month = f + ""; //当月用电
					}
					if(cur_month.equals("0.0")) {
						cur_month = "0";
					}
				}
				
				if(electricityRecData.getCuryear_electricity() != null) {
					cur_year = electricityRecData.getCuryear_electricity();
				} else {
					cur_year = power;
				}
				if(cur_year != null && cur_year.length() > 0 && Tooles.isNumber(cur_year)) {
					float f1 = Float.parseFloat(cur_year);
					if(f1 < 0) {
						cur_year = cur_month;
					} else {
						f = (float) Math.floor(Math.abs(f1) * 10) / 10;
						cur_year = f + ""; //累计用电
					}
					if(cur_year.equals("0.0")) {
						cur_year = cur_month;
					}
				}
			}
			// A value that is not a number adds nothing to the total.
			if(cur_month != null && Tooles.isNumber(cur_month)) {
				total += Float.parseFloat(cur_month);
			}
		}
		
		return (float) Math.floor(total * 10) / 10 + "";
	}
	
	//开启通知栏
	private void notificationSetting() {
		final Dialog dialog = new Dialog(this, R.style.BottomDialog);
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_notification_bar, null);
		contentView.findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//不再提示，dialog需要修改到false  放到sp内去
		contentView.findViewById(R.id.tv_nomore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tooles.saveNotification("false",MainActivity.this);
				dialog.dismiss();
			}
		});
		//去设置
		contentView.findViewById(R.id.tv_gosetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tooles.gotoNotificationSetting(MainActivity.this);
				dialog.dismiss();
			}
		});
		// 设置Content前设定
		dialog.setContentView(contentView);
		// Read after setContentView because a view inflated without a parent has no layout params
		// until it is attached. The width is the screen minus 100 dp, with a 20 dp bottom margin.
		ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
		((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics());
		((ViewGroup.MarginLayoutParams) layoutParams).width = getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, getResources().getDisplayMetrics());
		contentView.setLayoutParams(layoutParams);
		dialog.getWindow().setGravity(Gravity.CENTER);//居中显示
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
	}

	/**
	 * Returns 0 if the package lookup fails, which newAppVersion treats as "skip".
	 */
	private int getVersionCode() {
		int versionCode = 0;
		try {
			PackageManager manager = this.getPackageManager();
			//此处为清单文件中的包名。
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {}
		return versionCode;
	}

	/**
	 * The dialog shows the platform version, while "don't remind" saves the app version that
	 * message 20 compares against, so that version is not offered again.
	 */
	private void appUpgrade(final String version,final String pVersion,final String url,final String remark) {
		final Dialog dialog = new Dialog(this, R.style.BottomDialog);
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_app_upgrade, null);
		TextView tvVersion = contentView.findViewById(R.id.tvVersion);
		tvVersion.setText("v" + pVersion);
		TextView tvRemark = contentView.findViewById(R.id.tvRemark);
		tvRemark.setText(remark);

		contentView.findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//不再提示，记录此版本
		contentView.findViewById(R.id.tv_nomore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tooles.saveAppVersion(version,MainActivity.this);
				dialog.dismiss();
			}
		});
		//去更新
		contentView.findViewById(R.id.tv_upgrade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadApk(url);
				dialog.dismiss();
			}
		});
		// 设置Content前设定
		dialog.setContentView(contentView);
		android.view.ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
		((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics());
		((ViewGroup.MarginLayoutParams) layoutParams).width = getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, getResources().getDisplayMetrics());
		contentView.setLayoutParams(layoutParams);
		dialog.getWindow().setGravity(Gravity.CENTER);//居中显示
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
	}

	/**
	 * Saves under baseSaveUrl/apk. The completed file is installed only when isSignedAsThisApp
	 * accepts it; the other callbacks do nothing.
	 */
	private void downloadApk(final String url) {
		InstallUtils.with(this)
				//必须-下载地址
				.setApkUrl(url)
				//非必须-下载保存的文件的完整路径+/+名字.apk
				.setApkPath(StaticDatas.baseSaveUrl + "/apk")
				//非必须-下载回调
				.setCallBack(new InstallUtils.DownloadCallBack() {
					@Override
					public void onStart() {
						Toast.makeText(MainActivity.this,"后台下载中~~",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(String path) {
						if(!isSignedAsThisApp(path)) {
							return;
						}
						InstallUtils.installAPK(MainActivity.this, path, new InstallUtils.InstallCallBack() {
							@Override
							public void onSuccess() {
							}
							@Override
							public void onFail(Exception e) {
							}
						});
					}

					@Override
					public void onLoading(long total, long current) {
					}

					@Override
					public void onFail(Exception e) {
					}

					@Override
					public void cancle() {
					}

				})
				//开始下载
				.startDownload();
	}

	/**
	 * Returns true only when the archive can be parsed, both sides have signatures, the archive's
	 * package name equals this app's, and the two signature sets are equal. The sets are compared
	 * as HashSets, so order does not matter. Any exception gives false.
	 */
	private boolean isSignedAsThisApp(String path) {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0)
				return false;
			if(!getPackageName().equals(archive.packageName))
				return false;
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Offers the device password change screen (ChangePasswordActivity), which is a different
	 * screen from the account password screen used in onCreate; nothing is shown when the flag is
	 * false.
	 */
	private void tipDialog(boolean flag) {
		if(StaticDatas.deviceData == null)
			return;
		if(flag) { //弱密码
			String msg = "检测到您的设备（" + StaticDatas.deviceData.getLoginId() + "）密码强度欠佳。为保障您的设备安全，请您及时设置新的密码。";
			CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
			builder.setMessage(msg);
			builder.setTitle("设备密码安全系数不足");
			builder.setPositiveButton("修改密码",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,int which) {
							dialog.dismiss();
							Intent intent = new Intent(MainActivity.this, ChangePasswordActivity.class);
							startActivity(intent);
						}
					});
			builder.setNegativeButton("以后再说",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
			CustomDialog twoButtonAlertDialog = builder.create();
			twoButtonAlertDialog.show();
		}
	}
	
	/**
	 * Receives the real-time refresh, alarm and connectivity actions registered in initDatas;
	 * other actions are ignored.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); //获取动作
			if(action.equals("cn.update.realtime")) {
				// The pages are refreshed only when there is real-time data to show.
				if(StaticDatas.realTimeData == null || StaticDatas.realTimeData.getDatas().size() == 0) return;
				if(pagerAdapter != null) {
					pagerAdapter.updateMenuAdapter();
				}
			} else if(action.equals("cn.update.alarm")) {
				if(StaticDatas.alarmData == null || StaticDatas.deviceData == null || StaticDatas.alarmData.getAlarmDatas() == null || StaticDatas.alarmData.getAlarmDatas().size() == 0) { return;}
				// Only the first alarm in the list is considered, and it must be unread.
				AlarmRecData data = StaticDatas.alarmData.getAlarmDatas().get(0);
				if(data.isIsread()){ return;}
				if(!StaticDatas.isShowNewAlarm) return;
				if(!StaticDatas.deviceData.isOnline() && !StaticDatas.deviceData.isUDP()) return;
 
				String info = data.getInfo(); //告警信息
				if(info != null) {
					// Communication alarms never open the popup.
					if(info.equals("通讯告警") || info.equals("通讯报警")) {
						return;
					}
				}
				
				String mac = data.getMac();
				if(mac != null && mac.length() > 0)
					mac = mac.toUpperCase();
				// Alarms for another device are dropped, comparing upper-case MAC and login ID; a
				// null MAC is allowed through.
				if(mac != null) {
					if(StaticDatas.deviceData.getLoginId() != null) {
						if(!mac.equals(StaticDatas.deviceData.getLoginId().toUpperCase())) 
							return;
					}
				}
				
				String datetime = data.getDatetime();
				if(datetime != null && datetime.length() > 0) {
					try{
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						String dateStr= formatter.format(new Date());
						Date date0 = formatter.parse(dateStr);
						Date date1 = formatter.parse(datetime);
						int differ = date0.compareTo(date1);
						// A positive result means the alarm's day is before today, so older alarms
						// are dropped; a parse failure lets the alarm through.
						if(differ > 0)
							return;
					}catch(Exception e){}
				}

				String curAlarmTime = data.getDatetime(); //当前数据还没更新的时间
				String sharedAlarmTime = Tooles.getNewAlarmTime(context); //获取存在于本地的时间
				if(curAlarmTime != null && curAlarmTime.length() > 0 && curAlarmTime.contains("-") && curAlarmTime.contains(":")){
					// The new time is saved before the comparison, so the same alarm seen again
					// compares equal to the stored time and is dropped.
					Tooles.saveNewAlarmTime(curAlarmTime,context);
					if(sharedAlarmTime != null && sharedAlarmTime.length() > 0 && sharedAlarmTime.contains("-")
							&& sharedAlarmTime.contains(":")){
						//弹出的都是切换时间之后的新警报信息
						int differ = 1;
						try{
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date0 = formatter.parse(curAlarmTime);
							Date date1 = formatter.parse(sharedAlarmTime);
							differ = date0.compareTo(date1);
						}catch(Exception e){}
						// A parse failure keeps differ at 1, so the alarm is shown.
						if(differ <= 0) {
							return;
						}
					}
				}
				if(StaticDatas.alarmList.size() > 0) {
					// Alarm texts already in the shared alarm list are not shown again.
					if(StaticDatas.alarmList.contains(info)) {
						return;
					}
				}
				Intent nIntent = new Intent(context, ShowNewInfoActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("AlarmRecData", data);
				nIntent.putExtras(mBundle);
				// NEW_TASK is set on the popup intent before starting it from the receiver's
				// context.
				nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(nIntent);
			} else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				int networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
                switch (networkType) {
                // On a mobile connection, discovered devices are forgotten and the device is
                // marked non-UDP. If the LAN was in use, it switches to WAN and asks the state
                // checker to check the device again; other network types are ignored.
                case ConnectivityManager.TYPE_MOBILE: //手机网络
                	StaticDatas.deviceDatas.clear();
              	  	if(StaticDatas.deviceData != null)
            	  		StaticDatas.deviceData.setUDP(false);
                	if(StaticDatas.WanORLan.equals("LAN")) {
                		StaticDatas.WanORLan = "WAN";
                		if(checkDeviceState != null)
                      	  checkDeviceState.checkingDevice();
                	}
                    break;
                }
			}
		}
	}
}
