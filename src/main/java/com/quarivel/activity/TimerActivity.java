/*
 * Shows the timer list of the currently selected device and lets the user add, edit and delete
 * timers. On creation it fills the list from a cached file for non-UDP devices, then asks
 * TimerUdpHttp for fresh data over UDP or HTTP. MyBroadcastReciver takes in new lists, device
 * switches and UDP delete results, and rebuilds the adapter. Edit mode gathers chosen timers in
 * curSelectDatas by autoid for single or batch deletion, whose HTTP results come back through
 * handlerMessage. The receiver, the click actions and the handler all share timerData,
 * timerRecData, curSelectDatas and the loading dialog.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarivel.adapter.TimerAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.TimerUdpHttp;
import com.quarivel.model.DeviceData;
import com.quarivel.model.TimerData;
import com.quarivel.model.TimerRecData;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;
import com.quarivel.view.CustomDialog;
import com.quarivel.view.DevicesView;
import com.quarivel.view.SmallDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 定时页面
 *
 */
public class TimerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,HandlerUtil.OnReceiveMessage {
	/**
	 * Registered in onCreate for three actions and unregistered in onDestroy, so it only receives
	 * while the activity exists.
	 */
	private MyBroadcastReciver myBroadcastRecive;
	/**
	 * Holds the current list. It stays null until a cache file or broadcast supplies one, and
	 * itemClickAction treats null as "no data" and goes to the add flow. The whole object is
	 * passed to the editor screens as a Serializable extra.
	 */
	public TimerData timerData;
	private TimerAdapter adapter;
	private Button selectButton,deleteButton;//全选
	public Button editButton;
	private GridView listView;
	private RelativeLayout loadingBgView;
	/**
	 * Delivers what codes 1 to 4 to handlerMessage and also runs the delayed Runnables. Everything
	 * pending on it is removed in onDestroy.
	 */
	private HandlerUtil.HandlerMessage handler;
	private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新
	private LinearLayout bottomView;

	/**
	 * Loading dialog created by deleteTimer. It is dismissed by handler codes 1, 2 and 3 or by the
	 * delete broadcast.
	 */
	private Dialog dialog;
	private TimerUdpHttp timerUdpHttp;


	/**
	 * Keyed by autoid, so a timer appears at most once and a second tap removes it. It is cleared
	 * when leaving edit mode, on device switch, on batch delete success and on destroy.
	 */
	public HashMap<String, TimerRecData> curSelectDatas = new HashMap<String, TimerRecData>();// 当前选择的定时集合
	/**
	 * Backs the adapter. It is reassigned from timerData.getDatas() whenever a new list arrives
	 * and starts as an empty list.
	 */
	private List<TimerRecData> timerRecData = new ArrayList<TimerRecData>();

	private int position = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timerview);
		handler = new HandlerUtil.HandlerMessage(this);
		timerUdpHttp = new TimerUdpHttp(this);
		editButton = (Button) findViewById(R.id.edit_button);
		loadingBgView = (RelativeLayout) findViewById(R.id.timer_loadingbg);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		listView = (GridView) findViewById(R.id.timer_list);
		bottomView = (LinearLayout) findViewById(R.id.bottom);
		deleteButton = (Button) findViewById(R.id.button_delete);
		selectButton = (Button) findViewById(R.id.button_select);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,  
				android.R.color. holo_green_light, android.R.color.holo_orange_light,  
				android.R.color. holo_red_light);  //下拉刷新
		swipeRefreshLayout.setOnRefreshListener(this);
		deleteButton.setText("删除(0)");
		selectButton.setText("全选");

		// The cache is read only for a non-UDP device with a login id, from baseSaveUrl +
		// "/Cache/timer_" + loginId. A read error is ignored, so the list simply stays empty until
		// the network answer.
		if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null&&!StaticDatas.deviceData.isUDP()){
			String fileName = StaticDatas.baseSaveUrl+"/Cache/timer_"+StaticDatas.deviceData.getLoginId();
			File file = new File(fileName);
			if(file.exists()){
				try {
					String data=Tooles.readCacheFile(fileName);
					if(data!=null&&data.length()>0){
						timerData = AnalyticalTooles.analyticalTimerData(data);
						timerRecData = timerData.getDatas();
					}
				} catch (IOException e) {
				}
			}
		}

		// The adapter is built even when the list is empty, so later notifyDataSetChanged calls
		// have a target.
		try {
			adapter = new TimerAdapter(this, timerRecData);
			listView.setAdapter(adapter);
		} catch (Exception e) {

		}


		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.timer");
		filter.addAction("cn.update.selectDevice");
		filter.addAction("cn.update.timerDElete");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);

		// UDP is used only when the device is UDP and has a non-empty IP. A UDP device with an
		// empty IP falls back to HTTP.
		if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0){
			timerUdpHttp.getUDP();
		}else{
			timerUdpHttp.getHttp();
		}


		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if(StaticDatas.isRef){
				handler.sendEmptyMessageDelayed(33, 3000);
				if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0){
					timerUdpHttp.getUDP();
				}else{
					timerUdpHttp.getHttp();
				}
				StaticDatas.isRef = false;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The UDP search is stopped before the receiver is unregistered.
		if(timerUdpHttp!=null)timerUdpHttp.getUdpStop();//停止udp搜索
		if(myBroadcastRecive!=null)unregisterReceiver(myBroadcastRecive);//注销广播

		curSelectDatas.clear();
		// Pending delayed Runnables are dropped here, because they touch views and the dialog
		// after a delay.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view){
		finish();
	}
	public void selectDeviceAction(View view){//切换设备
		ImageView imageView = (ImageView) findViewById(R.id.selecticon);
		// 选择设备
		DevicesView selectDevicesView = new DevicesView(this,view,imageView);
		selectDevicesView.show();
	}
	/**
	 * Toggles edit mode. Leaving it clears the selection and resets both bottom buttons so the
	 * next edit session starts from zero.
	 */
	public void editAction(View view){
		editButton.setSelected(!editButton.isSelected());
		if(editButton.isSelected()){
			editButton.setBackgroundColor(Color.TRANSPARENT);
			editButton.setText("取消");
			bottomView.setVisibility(View.VISIBLE);
		}else{
			editButton.setBackgroundResource(R.drawable.icon_delete_normal);
			editButton.setText("");
			curSelectDatas.clear();
			deleteButton.setText("删除(0)");
			selectButton.setText("全选");
			selectButton.setSelected(false);
			bottomView.setVisibility(View.GONE);
		}
		if(adapter!=null)adapter.notifyDataSetChanged();
	}
	/**全部删除*/
	public void deleteAllAction(View v){
		if(check(true)){
			CustomDialog.Builder builder = new CustomDialog.Builder(TimerActivity.this);
			builder.setMessage("您确实删除所选择的定时？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteTimer(-1);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	/**
	 * Nothing happens without data. The selection is cleared first, so switching to "all" re-adds
	 * every timer and switching back leaves it empty. For example, with 5 timers the delete button
	 * reads "删除(5)" and then "删除(0)".
	 */
	public void selectAction(View view){
		if(timerData==null)return;
		curSelectDatas.clear();
		selectButton.setSelected(!selectButton.isSelected());
		if(selectButton.isSelected()){
			selectButton.setText("全不选");
			for (TimerRecData timer:timerData.getDatas()) {
				curSelectDatas.put(timer.getAutoid(),timer);
			}
		}else{
			selectButton.setText("全选");
		}
		deleteButton.setText("删除("+curSelectDatas.size()+")");
		adapter.notifyDataSetChanged();
	}
	/**
	 * A selectPosition of -1 tells the editor that a new timer is being created, here always on
	 * the latitude/longitude screen.
	 */
	public void addAction(View view){
		Intent intent;
		intent = new Intent(TimerActivity.this,AddTimerLatActivity.class);
		intent.putExtra("selectPosition", -1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("TimerData",timerData);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	public void itemClickAction(View view){
		// The view tag is the list position. A valid position edits or toggles that timer, and any
		// other tag, or a missing list, goes to the add flow.
		int tag = (Integer) view.getTag();
		if(timerData!= null&&tag>-1&&tag<timerData.getDatas().size()){
			TimerRecData timerRecData = timerData.getDatas().get(tag);
			if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0){
				// Only the low three bits of uid are tested. For example, uid 14 (binary 1110)
				// gives 14 & 7 = 6 and is blocked while on LAN.
				if((timerRecData.uid&0x07)==6){//暂不支持局域网操作
					Toast.makeText(this,"此定时控制不支持在局域网通讯下操作！",Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// In edit mode a tap only toggles membership in curSelectDatas and refreshes the
			// count.
			if(editButton.isSelected()){//删除
				TimerRecData timer= curSelectDatas.get(timerRecData.getAutoid());
				if(timer==null){
					curSelectDatas.put(timerRecData.getAutoid(),timerRecData);
				}else{
					curSelectDatas.remove(timerRecData.getAutoid());
				}
				deleteButton.setText("删除("+curSelectDatas.size()+")");
				adapter.notifyDataSetChanged();
			}else{
				Intent intent;
				// Types "2" and "3" open the latitude/longitude editor. A missing or any other
				// type opens the built-in editor.
				if(timerRecData==null||timerRecData.getType()==null||(!timerRecData.getType().equals("2")&&!timerRecData.getType().equals("3"))){
					intent = new Intent(TimerActivity.this,AddTimerActivity.class);
				}else{
					intent = new Intent(TimerActivity.this,AddTimerLatActivity.class);
				}
				intent.putExtra("selectPosition", tag);
				Bundle bundle = new Bundle();
				bundle.putSerializable("TimerData",timerData);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}else{//添加定时
			timeLatLon();
		}
	}
	/**
	 * Off WAN, or with no device, the built-in editor opens directly. On WAN the choice dialog
	 * appears only if the device's entry in userDeviceDatas enables latitude/longitude.
	 */
	private void timeLatLon() {
		if(StaticDatas.deviceData==null||!StaticDatas.WanORLan.equals("WAN")){
			Intent intent = new Intent(TimerActivity.this,AddTimerActivity.class);
			intent.putExtra("selectPosition", -1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("TimerData", timerData);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			DeviceData device = StaticDatas.userDeviceDatas.get(StaticDatas.deviceData.getLoginId());
			if(device!=null&&device.isEnableLongAndLatitude()){
				SmallDialog dialog = new SmallDialog();
				dialog.dialog(this, "请选择控制模式", new String[]{"内置定时","经纬定时"});
				dialog.setOnDialogItemClickLitenter(new SmallDialog.ItemOnClick() {
					@Override
					public void ItemClick(int index) {
					 	Intent	intent;
						// Index 0 is the built-in option and any other index is the
						// latitude/longitude option. Both open a new timer with position -1.
						if(index==0){
							intent = new Intent(TimerActivity.this,AddTimerActivity.class);
						}else{
							intent = new Intent(TimerActivity.this,AddTimerLatActivity.class);
						}
							intent.putExtra("selectPosition", -1);
							Bundle bundle = new Bundle();
							bundle.putSerializable("TimerData", timerData);
							intent.putExtras(bundle);
							startActivity(intent);

					}
				});
			}else{
				Intent intent = new Intent(TimerActivity.this,AddTimerActivity.class);
				intent.putExtra("selectPosition", -1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("TimerData", timerData);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	public void deleteAction(View view){
		// Declared final so the confirm listener can capture it. The same LAN restriction as
		// itemClickAction applies before the dialog is shown.
		final int position = (Integer) view.getTag();
		if(timerData!= null&&position>-1&&position<timerData.getDatas().size()){
			TimerRecData timerRecData = timerData.getDatas().get(position);
			if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0){
				if((timerRecData.uid&0x07)==6){//暂不支持局域网操作
					Toast.makeText(this,"此定时控制不支持在局域网通讯下操作！",Toast.LENGTH_SHORT).show();
					return;
				}
			}
			CustomDialog.Builder builder = new CustomDialog.Builder(TimerActivity.this);
			builder.setMessage("您确实删除该定时？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteTimer(position);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	/**
	 * A position of -1 means batch delete, and any other value is the index of one timer.
	 */
	private void deleteTimer(int position) {
		if(position==-1){
			Set<String> keys = curSelectDatas.keySet();
			ArrayList<String> deleteTimers = new ArrayList<String>(keys);
			// The autoids are sorted as strings, so "10" comes before "9".
			Collections.sort(deleteTimers);
			dialog =  Tooles.createLoadingDialog(this, "删除中，请稍等...");
			dialog.show();
			if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0){//UDP删除
				timerUdpHttp.getUDPMultipleDelete(timerData,deleteTimers);
			}else{
				IntefaceManager.sendDeleteTimers(deleteTimers,handler);
			}
		}else if(position<timerData.getDatas().size()&&check(false)){
			dialog =  Tooles.createLoadingDialog(this, "删除中，请稍等...");
			dialog.show();
			// Stored before the request is sent. Nothing in this class reads it back.
			this.position = position;
			String autoid = timerData.getDatas().get(position).getAutoid();
			if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0){//UDP删除
				timerUdpHttp.getUDPDelete(timerData,position);
			}else{
				IntefaceManager.sendDeleteTimer(this,autoid,handler);
			}
		}
	}
	/**
	 * Returns false after showing a toast when the selection is empty (batch only), when there is
	 * no network, or when the device is missing or offline. An offline device still passes if its
	 * fail message is exactly "局域网在线". A null device gets the default message and fails.
	 */
	private boolean check(boolean isDelete){
		if(isDelete&&curSelectDatas.size()==0){
			Toast.makeText(this, "请选择要删除的定时！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(Tooles.checkNetState(this)==0){
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(StaticDatas.deviceData==null||!StaticDatas.deviceData.isOnline()){
			String failMessage ;
			if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getFailMessage()!=null&&StaticDatas.deviceData.getFailMessage().length()>0){
				failMessage=StaticDatas.deviceData.getFailMessage();
			}else{
				failMessage = "您连接的电箱不在线！";
			}
			if(!failMessage.equals("局域网在线")){
				Toast.makeText(this,failMessage,Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRefresh() {
		if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0){
			timerUdpHttp.getUDP();
		}else{
			timerUdpHttp.getHttp();
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 6000);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			if(action.equals("cn.update.timer")){//获取定时数据通知
				swipeRefreshLayout.setRefreshing(false);
				// When the device is online, the result replaces the adapter, an empty one too.
				if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isOnline()){
					loadingBgView.setVisibility(View.GONE);
					timerData = (TimerData) intent.getSerializableExtra("TimerData");
					if(timerData!=null){
						timerRecData = timerData.getDatas();
						listView.setVisibility(View.VISIBLE);
						if(timerData.getDatas().size()>0){
							adapter = new TimerAdapter(TimerActivity.this, timerData.getDatas());
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}else{
							adapter = new TimerAdapter(TimerActivity.this, timerRecData);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				}else{
					// Path taken when the device is missing or offline. A missing TimerData extra
					// throws inside the try and is swallowed, leaving the screen unchanged.
					try{
						if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0){//UDP
							timerData = (TimerData) intent.getSerializableExtra("TimerData");
							timerRecData = timerData.getDatas();
							// For UDP, the adapter is rebuilt one second later through handler
							// code 4 rather than here.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(4);
									listView.setVisibility(View.VISIBLE);
									loadingBgView.setVisibility(View.GONE);
								}
							}, 1000);
						}else{//HTTP
							// This tests the list held before this broadcast. With no earlier
							// list, the current one is cleared and only the loading view is
							// hidden.
							if(timerData!=null){
								listView.setVisibility(View.VISIBLE);
								loadingBgView.setVisibility(View.GONE);
								timerData = (TimerData) intent.getSerializableExtra("TimerData");
								timerRecData = timerData.getDatas();
								adapter = new TimerAdapter(TimerActivity.this, timerRecData);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}else{
								if(adapter==null)adapter = new TimerAdapter(TimerActivity.this, timerRecData);
								timerRecData.clear();
								adapter.notifyDataSetChanged();
								loadingBgView.setVisibility(View.GONE);
							}
						}
					}catch (Exception e){

					}
				}
			}else if(action.equals("cn.update.selectDevice")){//切换设备
				// The loading view is shown at once. For an HTTP device that is offline it is
				// hidden after 2.5 s, and for an online one immediately.
				loadingBgView.setVisibility(View.VISIBLE);
				if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isUDP()&&StaticDatas.deviceData.getIp().length()>0){
					timerUdpHttp.getUDP();
				}else {
					if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.isOnline()){
						loadingBgView.setVisibility(View.GONE);
					}else{
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadingBgView.setVisibility(View.GONE);
							}
						}, 2500);
					}
					timerUdpHttp.getHttp();
				}

				// The selection is reset only in edit mode, because the old autoids belong to the
				// previous device.
				if(editButton.isSelected()){
					curSelectDatas.clear();
					deleteButton.setText("删除(0)");
					selectButton.setText("全选");
					selectButton.setSelected(false);
				}
				// The old list is dropped, and the new device's cache file is read here whether
				// the device is UDP or not, unlike onCreate.
				timerData = null;
				if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null){
					String fileName = StaticDatas.baseSaveUrl+"/Cache/timer_"+StaticDatas.deviceData.getLoginId();
					File file = new File(fileName);
					if(file.exists()){
						try {
							String data=Tooles.readCacheFile(fileName);
							if(data!=null&&data.length()>0){
								timerData = AnalyticalTooles.analyticalTimerData(data);
								// The loading view is hidden early only when the cache actually
								// holds timers.
								if(timerData.getDatas().size()>0){
									loadingBgView.setVisibility(View.GONE);
								}
							}
						} catch (IOException e) {
						}
					}
				}
				try {
					if(timerData!=null){
						timerRecData = timerData.getDatas();
						listView.setVisibility(View.VISIBLE);
						if(timerData.getDatas().size()>0){
							adapter = new TimerAdapter(TimerActivity.this, timerData.getDatas());
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}else{
							timerRecData.clear();
							adapter = new TimerAdapter(TimerActivity.this, timerRecData);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}else{
						// With no cache the list is emptied in place and the existing adapter
						// redrawn.
						timerRecData.clear();
						if(adapter==null)adapter = new TimerAdapter(TimerActivity.this, timerRecData);
						adapter.notifyDataSetChanged();
					}
					if(adapter!=null)adapter.notifyDataSetChanged();
				}catch (Exception e){

				}
			}else if(action.equals("cn.update.timerDElete")) {//定时删除
				// "22" means a single delete succeeded and "33" a batch delete succeeded. Any
				// other value, "23" included, is shown as a failure through code 2. In every case
				// the list is then reloaded over UDP.
				String timerDelete = intent.getStringExtra("udpDelete");
				if(dialog!=null)dialog.dismiss();
				if(timerDelete.equals("22")){//删除成功
					Toast.makeText(TimerActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
				}else if(timerDelete.equals("33")){//全部删除成功
					curSelectDatas.clear();
					deleteButton.setText("删除(0)");
					Toast.makeText(TimerActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
				}else if(timerDelete.equals("23")){//删除失败
					handler.sendEmptyMessage(2);
				}else{
					handler.sendEmptyMessage(2);
				}
				timerUdpHttp.getUDP();
			}

		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			case 1://删除成功
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(dialog!=null)dialog.dismiss();
						Toast.makeText(TimerActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
						timerUdpHttp.getHttp();
					}
				}, 3000);
				break;
			case 2://删除失败
				if(dialog!=null)dialog.dismiss();
				Toast.makeText(TimerActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
				break;
			case 3://全部删除成功
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(dialog!=null)dialog.dismiss();
						Toast.makeText(TimerActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
						curSelectDatas.clear();
						deleteButton.setText("删除(0)");
						timerUdpHttp.getHttp();
					}
				}, 3000);
				break;
			case 4:
				adapter = new TimerAdapter(TimerActivity.this, timerRecData);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
		}
	}
}
