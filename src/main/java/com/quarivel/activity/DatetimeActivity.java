/*
 * Shows and changes a device's clock time, timezone and server protocol. onCreate parses the
 * bundled timezone XML into datas, fills the views from the shared StaticDatas.realTimeData
 * through updateDatas, and registers a receiver that repeats updateDatas on each
 * "cn.update.realtime" broadcast. Picking a timezone (through TimezoneActivity and
 * onActivityResult) or a time (through a wheel dialog) sends timezoneData with
 * IntefaceManager.sendTimezone. Picking a protocol posts message 3 to this activity's own handler,
 * which sends over UDPManager or IntefaceManager depending on deviceData.isUDP. Results come back
 * as messages to handlerMessage, which closes the loading dialog and shows a toast.
 */
package com.quarivel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.common.WheelMain;
import com.quarivel.model.TimezoneData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DatetimeActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage{
	private TextView timezoneDescView,timezoneNameView,timeView,protocolView;
	/**
	 * Timezone entries keyed by id, filled by getDatas and looked up by updateDatas with the
	 * decoded id from the real-time data.
	 */
	private HashMap<String, TimezoneData> datas=new HashMap<String, TimezoneData>();
	/**
	 * Holds the timezone last matched by updateDatas or returned by TimezoneActivity. The time
	 * dialog sets its chosen time on this same object before sending, so the timezone fields go
	 * out together with the time.
	 */
	private TimezoneData timezoneData;
	private RelativeLayout loadingBgView,rlProtocol;
	private MyBroadcastReciver myBroadcastRecive;
	private HandlerUtil.HandlerMessage handler;
	private Dialog _dialog;
	/**
	 * Protocol code chosen in protocolSelectAction, "1", "2" or "3" in dialog order; read by case
	 * 3 of handlerMessage.
	 */
	private String type="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.datetime);
		handler=new HandlerUtil.HandlerMessage(this);
		loadingBgView=(RelativeLayout)findViewById(R.id.loadingbg);
		timezoneDescView=(TextView)findViewById(R.id.timezone_desc);
		timezoneNameView=(TextView)findViewById(R.id.timezone_name);
		rlProtocol=(RelativeLayout)findViewById(R.id.rl_protocol);
		timeView=(TextView)findViewById(R.id.time);
		protocolView=(TextView)findViewById(R.id.protocol);
		
		// Parsing runs before updateDatas so the timezone lookup there can find a match.
		getDatas();
		if(StaticDatas.realTimeData!=null){
			loadingBgView.setVisibility(View.GONE);
			updateDatas();
		}
		try {
			if (StaticDatas.deviceData!=null&&(StaticDatas.deviceData.isUDP()||StaticDatas.deviceData.isOnline())) {
				// The protocol row is visible only when the login id starts with "187". An id
				// shorter than three characters makes substring throw, and the catch hides the
				// row. If deviceData is null, or neither UDP nor online, the row keeps its layout
				// visibility.
				if (StaticDatas.deviceData.getLoginId().substring(0, 3).equals("187")) {
					rlProtocol.setVisibility(View.VISIBLE);
				} else {
					rlProtocol.setVisibility(View.GONE);
				}
			}
        } catch (Exception e) {
			rlProtocol.setVisibility(View.GONE);
        }
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		this.myBroadcastRecive=new MyBroadcastReciver();
		this.registerReceiver(this.myBroadcastRecive, filter);
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(this.myBroadcastRecive!=null)
			this.unregisterReceiver(this.myBroadcastRecive);
		datas.clear();
		// Drops pending handler messages, including send results, so none is handled after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 800 is the request code used by timezoneSelectAction. check() runs first, so nothing is
		// read or sent when there is no network or the device is offline.
		if(requestCode==800&&resultCode==500&&this.check()){
			timezoneData = (TimezoneData) data.getSerializableExtra("timezone");
			
			_dialog = Tooles.createLoadingDialog(DatetimeActivity.this, "请稍等...");
			_dialog.show();
			
			IntefaceManager.sendTimezone(timezoneData, handler);
		}
	}
	
	private void getDatas(){
		try {
			datas.clear();

			XmlResourceParser parser=getResources().getXml(R.xml.timezones);

			while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				// Only timezone start tags are read, with attributes taken by position. An entry
				// with an empty id is skipped, and a repeated id replaces the earlier entry. An
				// exception ends parsing, keeping the entries stored so far.
				if (parser.getEventType() == XmlResourceParser.START_TAG && parser.getName().equals("timezone")){
					String timezone_Id = parser.getAttributeValue(0); //Id
					String timezone_Name = parser.getAttributeValue(1);  //名字
					String timezone_Offset = parser.getAttributeValue(2);  //时差
					String timezone_Description = parser.getAttributeValue(3);  //描述

					if (timezone_Id != null && timezone_Id.length() > 0) {
						TimezoneData data=new TimezoneData();
						data.setTimezone_Id(timezone_Id);
						data.setTimezone_Name(timezone_Name);
						data.setTimezone_Offset(timezone_Offset);
						data.setTimezone_Description(timezone_Description);

						datas.put(timezone_Id, data);
					}
				}
				parser.next();
			}
			parser.close();
		} catch (Exception e) {
		}
	}
	
	public void backAction(View v){
		this.finish();
	}
	
	public void timezoneSelectAction(View v){
		Intent intent=new Intent(DatetimeActivity.this, TimezoneActivity.class);
		intent.setClass(DatetimeActivity.this, TimezoneActivity.class);
		this.startActivityForResult(intent,800);
	}

	public void timeSelectAction(View v){
		// The picker starts from the shown time, expected as "yyyy-MM-dd HH:mm", and uses the
		// current time when the view is empty. If parsing fails, the exception is swallowed and
		// initDateTimePicker is not called.
		String dateTime = timeView.getText().toString();
		final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if (dateTime.length() == 0) {
			dateTime = sdf.format(new Date());
		}

		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);

		final WheelMain wheelMain = new WheelMain(timepickerview,true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		wheelMain.screenheight = dm.widthPixels;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(sdf.parse(dateTime));

			wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		} catch (Exception e) {
		}

		new AlertDialog.Builder(this)
		.setTitle("选择时间")
		.setView(timepickerview)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (check()) {
					String selectdateString = wheelMain.getTime();
					
					// With no earlier timezone, a new TimezoneData carries only the date-time.
					if (timezoneData==null) {
						timezoneData=new TimezoneData();
					}
					timezoneData.setDateTime(selectdateString);
					_dialog = Tooles.createLoadingDialog(DatetimeActivity.this, "请稍等...");
					_dialog.show();
					IntefaceManager.sendTimezone(timezoneData, handler);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		}).show();
	}
	
	public void protocolSelectAction(View v){
		String currentType="";
		try {
			// The current choice comes from the server protocol in the real-time data: "1" is UDP,
			// "2" is HTTP and any other non-empty value is MQTT. An empty value falls back to
			// deviceData.isUDP, and any exception, such as null realTimeData, defaults to HTTP.
			String protocol = StaticDatas.realTimeData.getServerProtocol();
			if (protocol!=null&&protocol.length()>0) {
				if (protocol.equals("1")) {
					currentType="UDP协议";
				}else if (protocol.equals("2")) {
					currentType="HTTP协议";
				}else {
					currentType="MQTT协议";
				}
			}else {
				if (!StaticDatas.deviceData.isUDP()) {
					currentType="HTTP协议";
				}else {
					currentType="UDP协议";
				}
			}
		} catch (Exception e) {
			currentType="HTTP协议";
		}
        // The index follows the order of array below, so the dialog pre-selects the current
        // protocol.
        int index=0;
        if (currentType.equals("UDP协议")) {
			index=0;
		}else if (currentType.equals("HTTP协议")) {
			index=1;
		}else {
			index=2;
		}
        final String[] array={"UDP协议","HTTP协议","MQTT协议"};
        android.app.AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("选择协议");
        builder.setSingleChoiceItems(array, index, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String selectType=array[which];
                    // which is 0-based, so the stored code runs from 1 to 3; for example, picking
                    // the MQTT entry (which 2) stores "3". The send itself happens in
                    // handlerMessage case 3.
                    type=""+(which+1);
                    protocolView.setText(selectType);
                    handler.sendEmptyMessage(3);
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
	}

	@Override
	public void handlerMessage(Message message) {
		if(_dialog!=null)
			_dialog.dismiss();
		switch (message.what) {
		case 9:
			if(_dialog!=null)
				_dialog.dismiss();
			Toast.makeText(DatetimeActivity.this, "设置成功,请手动重启设备！", Toast.LENGTH_SHORT).show();
			break;
		case 10:
			if(_dialog!=null)
				_dialog.dismiss();
			Toast.makeText(DatetimeActivity.this, "设置失败", Toast.LENGTH_SHORT).show();;
			break;
		case 1:
			Toast.makeText(DatetimeActivity.this, "保存成功", Toast.LENGTH_SHORT).show();;
			break;
		case 2:
			Toast.makeText(DatetimeActivity.this, "保存失败", Toast.LENGTH_SHORT).show();;
			break;
		// Opens a fresh loading dialog, which the next message to this handler closes. UDP devices
		// get the code as a byte through UDPManager.getProtocol, and other devices get the string
		// through IntefaceManager.sendpostctrl. Both calls take handler, so their results return
		// here.
		case 3:
			_dialog = Tooles.createLoadingDialog(DatetimeActivity.this, "请稍等...");
            _dialog.show();
            if (StaticDatas.deviceData.isUDP()) {
                UDPManager upManager=UDPManager.getInstance();
                if (type.equals("1")) {
                    upManager.getProtocol((byte) 1, handler);
                }else if(type.equals("2")){
                    upManager.getProtocol((byte) 2, handler);
                }else {
                    upManager.getProtocol((byte) 3, handler);
                }
            }else {
                IntefaceManager.sendpostctrl(type,handler);
            }
			break;
		default:
			break;
		}
	}
	
	private boolean check(){
		// Gates every send. No network, or a null or offline device, shows a toast and returns
		// false; the device's fail message replaces the default text when it is non-empty.
		if(Tooles.checkNetState(this)==0){
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(StaticDatas.deviceData==null||!StaticDatas.deviceData.isOnline()){
			String msg="您连接的电箱不在线！";
			if(StaticDatas.deviceData!=null&&StaticDatas.deviceData.getFailMessage()!=null&&StaticDatas.deviceData.getFailMessage().length()>0){
				msg=StaticDatas.deviceData.getFailMessage();
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	private void updateDatas(){
		if(loadingBgView.isShown())
			loadingBgView.setVisibility(View.GONE);
		String dateTime=StaticDatas.realTimeData.getDateTime();
		if(dateTime!=null&&dateTime.length()>0){
			// Drops the seconds from a three-part time: "08:30:15" splits into three parts and
			// becomes "08:30". A value that does not split into exactly three parts is shown
			// unchanged.
			String[] array=dateTime.split(":");
			if(array.length==3)
				dateTime=array[0]+":"+array[1];
			timeView.setText(dateTime);
		}
		try {
			String protocol = StaticDatas.realTimeData.getServerProtocol();
			if (protocol!=null&&protocol.length()>0) {
				if (protocol.equals("1")) {
                    protocolView.setText("UDP协议");
				}else if (protocol.equals("2")) {
                    protocolView.setText("HTTP协议");
				}else {
                    protocolView.setText("MQTT协议");
				}
			}else {
				if (StaticDatas.deviceData.isUDP()) {
                    protocolView.setText("UDP协议");
				}else {
                    protocolView.setText("HTTP协议");
				}
			}
		} catch (Exception e) {
		}
		String timezoneString=StaticDatas.realTimeData.getTimezoneId();
		if(timezoneString!=null&&timezoneString.length()>0){
			try {
				// The id is URL-decoded as UTF-8 before the lookup, so "%2F" becomes "/".
				timezoneString=URLDecoder.decode(timezoneString,"utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		if(timezoneString!=null&&timezoneString.length()>0&&datas.get(timezoneString)!=null){
			TimezoneData data=datas.get(timezoneString);
			String nString=data.getTimezone_Name();
			String dString= data.getTimezone_Description();
			// A match also becomes timezoneData, so a later time pick sends with this timezone. An
			// unknown id leaves the views and timezoneData unchanged.
			timezoneData=data;
			timezoneNameView.setText(nString);
			timezoneDescView.setText(dString);
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context,
                              Intent intent) {
			String actionString = intent.getAction();
			// Refreshes only when real-time data exists, since updateDatas reads it without a null
			// check.
			if (actionString.equals("cn.update.realtime")) {
				if(StaticDatas.realTimeData!=null)
					updateDatas();
			}
		}
	}
	
}
