/*
 * Lets the user set, for each channel of the selected device, whether it can be remote-controlled
 * and whether it is shown. The grid and its adapter appear only after a realtime broadcast brings
 * non-empty data. Each toggle asks for confirmation, then sends the change through IntefaceManager
 * when the device is online, or through UDPManager when it is reachable over UDP with an IP.
 * Replies come back on the shared handler into handlerMessage, which closes the loading dialog
 * held in _dialog and reports the result. On success it also updates the cached channel in
 * StaticDatas.realTimeData or has RealTimeUDP resend the switch config.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarivel.adapter.SwitchSettingAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.RealTimeUDP;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.model.ChannelData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;
import com.quarivel.view.CustomDialog;
import com.quarivel.view.DevicesView;

public class SwitchSettingActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	private GridView listView;
	/**
	 * Created lazily by the first realtime broadcast that carries data and null until then, so an
	 * earlier selectDevice broadcast does nothing.
	 */
	private SwitchSettingAdapter adapter;
	
	private MyBroadcastReciver myBroadcastRecive;
	/**
	 * Built in onCreate with this activity as its OnReceiveMessage; every send call below gets
	 * this same instance, and onDestroy clears its pending messages.
	 */
	private HandlerUtil.HandlerMessage handler;
	
	/**
	 * Loading dialog of the latest send, replaced on each confirm and dismissed by whatever
	 * message arrives next.
	 */
	private Dialog _dialog;
	
	private RelativeLayout loadingBgView;
	
	@Override
	public void handlerMessage(Message msg) {

		// Every reply code closes the loading dialog before it is handled, including codes with no
		// case below.
		if (_dialog != null) {
			_dialog.dismiss();
		}
		
		switch (msg.what) {
		case 1:
			Bundle b = msg.getData();
			ChannelData d = (ChannelData) b.getSerializable("Data");
			// The reply's position picks the cached channel, and only indexes from 0 to size-1 are
			// written; for example, position 5 with 4 cached channels is skipped, but the success
			// toast still shows.
			if (d != null) {
				int index = d.getPosition();
				if (index < StaticDatas.realTimeData.getDatas().size()
						&& index > -1) {
					ChannelData cd = StaticDatas.realTimeData.getDatas()
							.get(index);
					// Both flags are copied because the request carried the unchanged flag
					// alongside the changed one.
					cd.setControl(d.getControl());
					cd.setVisibility(d.getVisibility());
				}
			}
			Toast.makeText(SwitchSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(SwitchSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			break;
		case 9:
			byte[] temp = msg.getData().getByteArray("datas");
			// A raw reply needs at least 20 bytes; missing or shorter data counts as failure.
			if (temp != null && temp.length > 19) {
				// Byte 3, read unsigned, is the result: 0 means success and any other value means
				// failure.
				int command = temp[3] & 0xff;
				if (command == 0) {
					RealTimeUDP udp = RealTimeUDP.getInstance();
					// The context is set on the shared RealTimeUDP singleton before sending, so it
					// refers to this activity from then on.
					udp.context = SwitchSettingActivity.this;
					udp.sendSwitchConfig();
					Toast.makeText(SwitchSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SwitchSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SwitchSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}

			break;
		case 10:
			Toast.makeText(SwitchSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchsetting);
		handler =new HandlerUtil.HandlerMessage(this);
		
		loadingBgView = (RelativeLayout)findViewById(R.id.switchsetting_loadingbg);
		listView = (GridView)findViewById(R.id.switchsetting_list);
		
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; removing handler messages afterwards keeps late
		// replies from reaching a destroyed activity.
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}
	
    public void backAction(View view){
    	finish();
    }
    

    public void selectDeviceAction(View view) {
		ImageView icon=(ImageView) this.findViewById(R.id.selecticon);
		DevicesView dv = new DevicesView(SwitchSettingActivity.this,view,icon);
		dv.show();
	}
    
    public void autoAddressAction(View view) {
    	// Allowed when WanORLan is "LAN" or the current device is reachable over UDP; for example,
    	// a WAN connection to a UDP device still passes.
    	if (!StaticDatas.WanORLan.equals("LAN") && (StaticDatas.deviceData == null || !StaticDatas.deviceData.isUDP())) {
    		Toast.makeText(SwitchSettingActivity.this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	Intent intent = new Intent(SwitchSettingActivity.this, AutoAddress1Activity.class);
    	startActivity(intent);
    }
    
    public void remoteAction (View view) {
    	final ChannelData data = (ChannelData) view.getTag();
    	// The selected state shows the current flag, so the request asks for its opposite:
    	// selected gives 0 and unselected gives 1.
    	final int control = ! view.isSelected() ? 1 : 0;
    	if (data != null && check()) {
    		String msg = control == 1 ? "是否设置此开关能遥控？" : "是否设置此开关不能遥控？";
    		CustomDialog.Builder builder = new CustomDialog.Builder(SwitchSettingActivity.this);  
        	builder.setMessage(msg); 
        	builder.setTitle("提示");           
        	builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
        	    public void onClick(DialogInterface dialog, int which) {  
        	        dialog.dismiss();
        	        
        	        String addr = data.getInfoId();
        	        int visiable = data.getVisibility();
        	        int index = data.getPosition();
        	        // A fresh ChannelData carries only the id, the position and both flags, with
        	        // visibility kept as it is, so only control changes.
        	        ChannelData d = new ChannelData();
        	        d.setInfoId(addr);
        	        d.setPosition(index);
        	    	d.setControl(control);
        	    	d.setVisibility(visiable);
        	    	// Online is tried before UDP; check() also passes a UDP device with no IP, and
        	    	// in that case nothing is sent and no dialog opens.
        	    	if (StaticDatas.deviceData.isOnline()) {
        	    		_dialog = Tooles.createLoadingDialog(SwitchSettingActivity.this, "请稍等...");
               			_dialog.show();
		   	    		IntefaceManager.sendControl(d, handler);
		   	    	} else if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0){
		   	    		_dialog = Tooles.createLoadingDialog(SwitchSettingActivity.this, "请稍等...");
               			_dialog.show();
		   	    		UDPManager.getInstance().sendModifyControl(addr, control, handler);
		   	    }
        	    }
        	});  
        	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
        	    public void onClick(DialogInterface dialog, int which) {  
        	        dialog.dismiss();
        	    }  
        	});  
        	builder.create().show();
    	}
    }
    
    public void displayAction (View view) {
    	final ChannelData data = (ChannelData) view.getTag();
    	// Mirrors remoteAction: the new visibility is the opposite of the selected state, and
    	// control goes into the request unchanged.
    	final int visiable = ! view.isSelected() ? 1 : 0;
    	if (data != null && check()) {
    		String msg = visiable == 1 ? "是否设置此开关显示？" : "是否设置此开关不显示？";
    		CustomDialog.Builder builder = new CustomDialog.Builder(SwitchSettingActivity.this);  
        	builder.setMessage(msg); 
        	builder.setTitle("提示");           
        	builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
        	    public void onClick(DialogInterface dialog, int which) {  
        	        dialog.dismiss();
        	        
        	        String addr = data.getInfoId();
        	        int control = data.getControl();
        	        int index = data.getPosition();
        	        ChannelData d = new ChannelData();
        	        d.setInfoId(addr);
        	        d.setPosition(index);
        	    	d.setControl(control);
        	    	d.setVisibility(visiable);
        	    	if (StaticDatas.deviceData.isOnline()) {
        	    		_dialog = Tooles.createLoadingDialog(SwitchSettingActivity.this, "请稍等...");
               			_dialog.show();
		   	    		IntefaceManager.sendVisibility(d, handler);
		   	    	} else if (StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length() > 0){
		   	    		_dialog = Tooles.createLoadingDialog(SwitchSettingActivity.this, "请稍等...");
               			_dialog.show();
		   	    		UDPManager.getInstance().sendModifyVisibility(addr, visiable, handler);
		   	    	}
        	    }
        	});  
        	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
        	    public void onClick(DialogInterface dialog, int which) {  
        	        dialog.dismiss();
        	    }  
        	});  
        	builder.create().show();
    	}
    }
    
    /**
     * Blocks a change when there is no network, no device is selected, or the device is neither
     * online nor on UDP, showing the device's own fail message when it has one.
     */
    private boolean check () {
    	if (Tooles.checkNetState(SwitchSettingActivity.this) == 0) {
   			Toast.makeText(SwitchSettingActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
	          	return false;
    	}
    	if (StaticDatas.deviceData == null || !(StaticDatas.deviceData.isOnline() || StaticDatas.deviceData.isUDP())) {
    		String msg = (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) ? StaticDatas.deviceData.getFailMessage() : "您连接的电箱不在线！";
    		Toast.makeText(SwitchSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
        	return false;
    	}
    	return true;
    }
	
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.update.realtime")) {
				if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
					// On the first non-empty data the loading background is swapped for the grid;
					// later broadcasts only refresh it.
					if (loadingBgView.isShown()) {
						loadingBgView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					if (adapter == null) {
						adapter = new SwitchSettingAdapter(SwitchSettingActivity.this);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (action.equals("cn.update.selectDevice")) {
				// Refreshes and scrolls back to the top only once the adapter exists.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					listView.smoothScrollToPosition(0);
				}
			}
		}
	}
}
