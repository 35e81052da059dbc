/*
 * Builds or edits one sunrise- or sunset-triggered timer record and sends it to the connected
 * device. Form values live in the shared `datas` map. The pickers, the channel grid callbacks and
 * `onActivityResult` update that map. `saveAction` validates it through `check()`, converts the
 * displayed strings to the record's wire format and posts it through `IntefaceManager`. Replies
 * come back through `handlerMessage`. Message 1 schedules message 3, which closes the loading
 * dialog and finishes the screen. The "cn.update.realtime" broadcast reveals and refreshes the
 * channel grid once `StaticDatas.realTimeData` holds entries.
 */
package com.quarivel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.adapter.AddTimerLatAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.ChannelData;
import com.quarivel.model.TimerData;
import com.quarivel.model.TimerRecData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AddTimerLatActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage{
	private TextView timeView,statusView,typeView,timerDelay,repeatView,titleView;
	private EditText timerLat,timerLong,timerTime;
	private MyBroadcastReciver myBroadcastRecive;
	private RelativeLayout loadingBgView,contextBgView;
	private GridView listView;
	private AddTimerLatAdapter adapter;
	/**
	 * -1 means a new timer; any other value indexes into `timerData.getDatas()` and selects the
	 * record being edited.
	 */
	private int selectPosition=-1;
	private Dialog dialog;
	private HandlerUtil.HandlerMessage handler;
	/**
	 * Keys are 类型, 时间, 状态, 延迟 and 重复, holding display strings, plus 线路, holding a
	 * `List<ChannelData>`; `saveAction` and `check()` read everything from here.
	 */
	public HashMap<String,Object> datas=new HashMap<String,Object>();//存储数据，保存的时候取数
	private String message="";
	/**
	 * Keyed by `infoId`, so toggling the same channel twice removes it again.
	 */
	public HashMap<String,ChannelData> curSelectDatas=new HashMap<String,ChannelData>();// 当前选择的线路
	private TimerData timerData;
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Finishing is postponed by 3000 ms through message 3 rather than done at once;
			// `onDestroy` drops this pending message if the screen goes away first.
			handler.sendEmptyMessageDelayed(3, 3000);
			break;
		case 2://命令发送失败
			if (dialog!=null) dialog.dismiss();
			break;
		case 3:
			if (dialog!=null) dialog.dismiss();
			Toast.makeText(AddTimerLatActivity.this, "命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
			// Raises the shared refresh flag in `StaticDatas` before closing, so it is set
			// whenever a submit finishes through this path.
			StaticDatas.isRef=true;
			AddTimerLatActivity.this.finish();
			break;
		case 4://接收设备定时状态
			Bundle bd=msg.getData();
			TimerRecData timerRecData=(TimerRecData) bd.getSerializable("TimerRecData");
			// Coordinates are copied into the fields only when the received latitude is non-empty;
			// any exception from filling them is swallowed.
			if (timerRecData!=null && timerRecData.getLatitude()!=null && timerRecData.getLatitude().length()>0) {
				try {
					timerLat.setText(timerRecData.getLatitude());
					timerLong.setText(timerRecData.getLongitude());
				} catch (Exception e) {
				}
				
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		selectPosition=intent.getIntExtra("selectPosition", -1);
		timerData=(TimerData) intent.getSerializableExtra("TimerData");
		setContentView(R.layout.add_timerlat);
		handler=new HandlerUtil.HandlerMessage(this);
		loadingBgView=(RelativeLayout) findViewById(R.id.addtimer_loadingbg);
		contextBgView=(RelativeLayout) findViewById(R.id.addtimer_contextbg);
		listView=(GridView) findViewById(R.id.addtimer_list);
		titleView=(TextView) findViewById(R.id.addtimer_title);
		typeView=(TextView) findViewById(R.id.timer_type);
		timeView=(TextView) findViewById(R.id.timer_time);
		repeatView=(TextView) findViewById(R.id.timer_repeat);
		statusView=(TextView) findViewById(R.id.timer_status);
		timerDelay=(TextView) findViewById(R.id.timer_delay);
		timerLat=(EditText) findViewById(R.id.timer_lat);
		timerLong=(EditText) findViewById(R.id.timer_long);
		timerTime=(EditText) findViewById(R.id.timer_time);
		// A new timer starts without a 线路 entry, so `check()` rejects saving until a channel is
		// picked.
		if (selectPosition==-1) {
			titleView.setText("新添定时");
			datas.put("类型", "日出触发");
			datas.put("时间", "");
			datas.put("状态", "合闸");
			datas.put("延迟", "提前");
			datas.put("重复", "每天");
			repeatView.setText("每天");
			typeView.setText("日出触发");
			timeView.setText("");
			timerDelay.setText("提前");
			statusView.setText("合闸");
			// Asks for the device's coordinates only when a non-empty login id exists; the call is
			// given `handler` for its reply.
			if (StaticDatas.deviceData!=null && StaticDatas.deviceData.getLoginId()!=null && StaticDatas.deviceData.getLoginId().length()>0) {
				IntefaceManager.sendLongitudeAndLatitude(StaticDatas.deviceData.getLoginId(), handler);
			}
		}else {
			titleView.setText("修改定时");
			if (timerData!=null && selectPosition<timerData.getDatas().size()) {
				TimerRecData timerRecData=timerData.getDatas().get(selectPosition);
				//周期
				String weekday=timerRecData.getWeekday();
				// A weekday string shorter than 7 characters is expanded, e.g. "一三五" becomes
				// "周一,周三,周五"; seven or more characters show as 每天.
				if (weekday.length()<7) {
					String newWeekday="";
					for (int i = 0; i < weekday.length(); i++) {
						char temp = weekday.charAt(i);
						if (newWeekday.length()==0) newWeekday="周"+temp;
						else {
							newWeekday=newWeekday+",周"+temp;
						}
					}
					datas.put("重复", newWeekday);
					repeatView.setText(newWeekday);
				}else {
					datas.put("重复","每天");
					repeatView.setText("每天");
				}
				//通道
				String channelStr=timerRecData.getChannel();
				if (channelStr==null) channelStr="";
				// Ids are split on "|" by default, but on "," whenever a comma is present, e.g.
				// "3,5" gives ["3","5"].
				String[] result = channelStr.split("\\|");
				if (channelStr.contains(",")) result = channelStr.split(",");
				List<ChannelData> checkDatas=new ArrayList<ChannelData>();
				String selectChannels="";
				for (int i = 0; i < result.length; i++) {
					String infoId=result[i];
					if (infoId!=null && infoId.length()>0) {
						// Names come from `StaticDatas.nodeDatas`; an unknown id is still kept as
						// a channel, with an empty name.
						String nodeName=StaticDatas.nodeDatas.get(infoId);
						if (nodeName==null) nodeName="";
						ChannelData channelData=new ChannelData();
						channelData.setInfoId(infoId);
						channelData.setName(nodeName);
						checkDatas.add(channelData);
						//当前选择的线路
						curSelectDatas.put(channelData.getInfoId(), channelData);
						if (nodeName.length()>0) {
							if (selectChannels.length()==0) selectChannels=nodeName;
							else {
								selectChannels=selectChannels+","+nodeName;
							}
						}
					}
				}
				//时间 增减+-，
				String time=timerRecData.getTime();
				String delay="提前";
				// A "-" in the stored time means 提前, e.g. "-15" shows as 15 提前, while "15" shows
				// as 15 延后.
				if (time.indexOf("-")!=-1) {
					time=time.replace("-", "");
				}else {
					delay="延后";
				}
				//状态 分/合
				String status=timerRecData.getStatus();
				// "true" maps to 合闸 and "false" to 分闸; any other stored value is shown unchanged.
				if (status.equals("true")) status="合闸";
				else if (status.equals("false")) status="分闸";
				//类型
				String type=timerRecData.getType();
				// Stored type "2" maps to 日出触发 and "3" to 日落触发; other codes pass through as they
				// are.
				if (type.equals("2")) type="日出触发";
				else if(type.equals("3")) type="日落触发";
				//线路 类型 时间 状态 延迟
				datas.put("线路", checkDatas);
				datas.put("类型", type);
				datas.put("时间", time);
				datas.put("状态", status);
				datas.put("延迟", delay);
				//显示到UI
				typeView.setText(type);
				timeView.setText(time);
				statusView.setText(status);
				timerDelay.setText(delay);
				timerLat.setText(timerRecData.getLatitude());
				timerLong.setText(timerRecData.getLongitude());
			}
		}
		// If real-time data is already loaded, the grid shows at once; otherwise the loading view
		// stays until the broadcast receiver sees data.
		if (StaticDatas.realTimeData!=null && StaticDatas.realTimeData.getDatas().size()>0) {
			loadingBgView.setVisibility(View.GONE);
			contextBgView.setVisibility(View.VISIBLE);
			adapter=new AddTimerLatAdapter(this);
			listView.setAdapter(adapter);
		}
		IntentFilter filter=new IntentFilter();
		filter.addAction("cn.update.realtime");
		myBroadcastRecive=new MyBroadcastReciver();
		// Registered here and unregistered in `onDestroy`, so the receiver's lifetime matches the
		// activity.
		registerReceiver(myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		datas.clear();
		curSelectDatas.clear();
		if (myBroadcastRecive!= null) {
			unregisterReceiver(myBroadcastRecive);
		}
		// Clears delayed message 3 so `finish()` is not called on a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}
	public void backAction(View btn) {
		this.finish();
	}
	
	/**
	 * The view's selected state tells whether this tap deselects or selects the tagged channel.
	 * The 线路 list is then rebuilt in string order of `infoId`, so "10" sorts before "9". It relies
	 * on `adapter` existing, which holds once the grid has been filled.
	 */
	public void itemClickAction(View btn) {
		ChannelData channelData=(ChannelData) btn.getTag();
		if (channelData!=null) {
			if (btn.isSelected()) {
				curSelectDatas.remove(channelData.getInfoId());
			}else {
				curSelectDatas.put(channelData.getInfoId(), channelData);
			}
			List<ChannelData> checkDatas=new ArrayList<ChannelData>();
			Set<String> keySet = curSelectDatas.keySet();
			List<String> keys=new ArrayList<String>(keySet);
			Collections.sort(keys);
			for (String key : keys) {
				ChannelData tempData=curSelectDatas.get(key);
				checkDatas.add(tempData);
			}
			datas.put("线路", checkDatas);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void typeSelectAction(View view) {
		int selectIndex=0;
		String type=(String)datas.get("类型");
		// Preselects the current choice; anything other than 日落触发 preselects index 0.
		if (type!=null && type.equals("日落触发")) selectIndex=1;
		final String[] types=new String[]{"日出触发","日落触发"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择触发时间");
		builder.setSingleChoiceItems(types, selectIndex, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int item) {  
				String type=types[item];
				datas.put("类型", type);
				typeView.setText(type);
				dialog.dismiss();  
			}
		});  
		AlertDialog alert = builder.create();  
		alert.show();
	}
	
	public void delaySelectAction(View view) {
		int selectIndex=0;
		String delay=(String)datas.get("延迟");
		if (delay!=null && delay.equals("延后")) selectIndex=1;
		final String[] delays=new String[]{"提前","延后"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择延迟类型");
		builder.setSingleChoiceItems(delays, selectIndex, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int item) {  
				String delay=delays[item];
				datas.put("延迟", delay);
				timerDelay.setText(delay);
				dialog.dismiss();  
			}
		});  
		AlertDialog alert = builder.create();  
		alert.show();
	}
	/**
	 * The repeat string is handed to `CycleActivity` under request code 800, and the edited value
	 * returns through `onActivityResult` with result code 600.
	 */
	public void repeatSelectAction(View view) {
		String cycleStr=(String)datas.get("重复");
        Intent intent= new Intent(this,CycleActivity.class);
        intent.putExtra("cycles", cycleStr);
        startActivityForResult(intent, 800); 
	}
	
	public void statusSelectAction(View view) {
		int selectIndex=0;
		String status=(String)datas.get("状态");
		if (status!=null && status.equals("分闸")) selectIndex=1;
		final String[] statusStr=new String[]{"合闸","分闸"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择动作模式");
		builder.setSingleChoiceItems(statusStr, selectIndex, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int item) {  
				String status=statusStr[item];
				datas.put("状态", status);
				statusView.setText(status);
				dialog.dismiss();  
			}
		});
		AlertDialog alert = builder.create();  
		alert.show();
	}
	
	public void saveAction(View view) {
		boolean isOk=check();
		if (isOk) {
			String delay=(String) datas.get("延迟");  String status=(String) datas.get("状态");  String type=(String) datas.get("类型");
			String weekday=(String) datas.get("重复");//周期
			String lat = timerLat.getText().toString();
			String lon = timerLong.getText().toString();
			String time=timerTime.getText().toString();//时间
			// Repeat is reduced to bare day characters, e.g. "周一,周三" becomes "一三", and 每天 becomes
			// "日一二三四五六".
			String week="";
			if (weekday!=null) {
				week=weekday.replace("周", "");
				week=week.replace(",", "");
				if(week.equals("每天")){
					week="日一二三四五六";
				}
			}
			//路线
			String channel=""; 
			List<ChannelData> checkDatas=(List<ChannelData>) datas.get("线路");
			for (ChannelData channelData : checkDatas) {
				String infoId=channelData.getInfoId();
				// Empty ids and the literal text "null" are left out of the comma-joined channel
				// list.
				if (infoId!=null && infoId.length()>0 && !infoId.equals("null")) {
					if (channel.length()==0) channel=infoId;
					else {
						channel=channel+","+infoId;
					}
				}
			}
			if (status.equals("合闸")) {
				status="true";
			} else if (status.equals("分闸")) {
				status="false";
			} 
			if (delay.equals("提前")) {
				// 提前 is encoded as a leading minus, e.g. "15" becomes "-15"; 延后 leaves the time
				// unsigned.
				time="-"+time;
			}
			// Any type other than 日出触发 is sent as "3".
			String newType="2";
			if (type.equals("日出触发")) {
				newType="2";
			}else {
				newType="3";
			}
			//排序
			if(channel!=null && channel.length()>2){
				List<Long> list=Tooles.LongReplace(channel);
				if(status.equals("true")||status.equals("合闸")){
					Collections.sort(list);
				}else{
					Collections.sort(list,Collections.reverseOrder());
				}
				String chanString="";
				for (Long chn : list) {
					if (chanString.length()==0) chanString=chn+"";
					else {
						chanString=chanString+","+chn;
					}
				}
				channel=chanString;
			}
			// A new record gets an empty autoid, while editing overwrites the existing record
			// inside `timerData` in place.
			TimerRecData timerRecData=null;
			if (selectPosition==-1) {
				timerRecData=new TimerRecData();
				timerRecData.setAutoid("");
			}else {
				if (selectPosition<timerData.getDatas().size()) {
					timerRecData=timerData.getDatas().get(selectPosition);
				}
			}
			if (timerRecData!=null) {
				timerRecData.setTime(time);timerRecData.setStatus(status);timerRecData.setWeekday(week);
				timerRecData.setChannel(channel);timerRecData.setType(newType);
				timerRecData.setLatitude(lat);timerRecData.setLongitude(lon);
				message="保存";
				dialog=Tooles.createLoadingDialog(this, "保存中，请稍等...");
				dialog.show(); 
				// Coordinates are sent first, then the timer itself; only the second call receives
				// `handler`, whose replies drive dismissal and closing.
				IntefaceManager.sendTimerLatLon(timerRecData);
				IntefaceManager.sendTimerType(this, timerRecData, handler);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Result code 500 carries a replacement channel list and 600 a replacement repeat string;
		 // both are stored back into `datas`.
		 if (requestCode == 800 && resultCode == 500) {
			 List<ChannelData> checkDatas=(List<ChannelData>) data.getSerializableExtra("checkDatas");
			 datas.put("线路", checkDatas);
			 String lineStr="";
				for (ChannelData channelData : checkDatas) {
					String name=channelData.getName();
					if (name!=null && name.length()>0) {
						if (lineStr.length()==0) lineStr=name;
						else {
							lineStr=lineStr+","+name;
						}
					}
				}
		}else if (requestCode == 800 && resultCode == 600) {
			String cycleStr=data.getStringExtra("cycles");
			datas.put("重复", cycleStr);
			repeatView.setText(cycleStr);
		}
	}
	
	//检查
	private boolean check(){
		List<ChannelData> checkDatas=(List<ChannelData>) datas.get("线路");
		String lat = timerLat.getText().toString();
		String lon = timerLong.getText().toString();
		String time=timerTime.getText().toString();
		if (checkDatas==null || checkDatas.size()==0) {
			Toast.makeText(this, "请选择线路！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (lat==null || lat.length()==0) {
			Toast.makeText(this, "请输入纬度！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (lon==null || lon.length()==0) {
			Toast.makeText(this, "请输入经度！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (time==null || time.length()==0) {
			Toast.makeText(this, "请输入延迟时间！", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The repeat string is checked only when the map holds more than four entries, which both
		// form setups produce.
		if (datas.size()>4) {
			String cycleStr=(String) datas.get("重复");
			if (cycleStr==null || cycleStr.length()==0) {
				Toast.makeText(this, "请选择周期！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		int netState=Tooles.checkNetState(this);
		if (netState == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		String failMessage="您连接的电箱不在线！";
		// An offline or missing device passes only when its failure message equals 局域网在线; any
		// other message, or the default, blocks saving.
		if (StaticDatas.deviceData==null || !StaticDatas.deviceData.isOnline()){
			if (StaticDatas.deviceData!=null && StaticDatas.deviceData.getFailMessage()!=null && StaticDatas.deviceData.getFailMessage().length()>0) {
				failMessage=StaticDatas.deviceData.getFailMessage();
			}
			if(!failMessage.equals("局域网在线")){
				Toast.makeText(AddTimerLatActivity.this, failMessage, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		// Without loaded timer data, saving is allowed only in the 局域网在线 case.
		if(!failMessage.equals("局域网在线") && timerData==null){//局域网下，定时数据为空时允许保存	
			Toast.makeText(AddTimerLatActivity.this, "保存失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			return false;
		}
		//E9不支持
		if (checkDatas!=null && checkDatas.size()>0) {
			ChannelData checkData=checkDatas.get(0);
			String channelStyle=checkData.getType();
			// Only the first selected channel's type is checked; "120" or "180" rejects the whole
			// save.
			if (channelStyle!=null && (channelStyle.equals("120") || channelStyle.equals("180"))) {
				Toast.makeText(AddTimerLatActivity.this, "E9系列设备暂不支持定时控制！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	/**
	 * Handles only "cn.update.realtime", creating the adapter on first data and refreshing it on
	 * later broadcasts.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if (action.equals("cn.update.realtime")) {
				if (StaticDatas.realTimeData!=null && StaticDatas.realTimeData.getDatas().size()>0) {
					if (loadingBgView.isShown()) {
						loadingBgView.setVisibility(View.GONE);
						contextBgView.setVisibility(View.VISIBLE);
					}
					if (adapter==null) {
						adapter=new AddTimerLatAdapter(AddTimerLatActivity.this);
						listView.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
