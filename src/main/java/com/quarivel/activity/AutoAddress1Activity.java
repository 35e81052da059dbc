/*
 * Drives the first step of automatic addressing for the selected device and lets the user collect
 * line codes, typed or scanned, and save them. Button handlers send requests through UDPManager or
 * IntefaceManager with a HandlerUtil.HandlerMessage, and each reply comes back to handlerMessage
 * as a what code. The code field records which request is outstanding, so the same reply number
 * can mean refresh done, next save step, or open AutoAddress2Activity. A broadcast for
 * "cn.update.selectDevice" resets the tabs whenever another device is chosen.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.adapter.AddressAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.common.UDPManager;
import com.quarivel.model.CommonData;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.L;
import com.quarivel.toole.Tooles;
import com.quarivel.view.CustomDialog;
import com.quarivel.view.DevicesView;
import com.quarivel.view.DragGridView;
import com.quarivel.view.SmallDialog;
import com.quarivel.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class AutoAddress1Activity extends BaseActivity  implements HandlerUtil.OnReceiveMessage{

	private DragGridView gridView;
	private AddressAdapter adapter;
	private ImageView iconView;
	private RelativeLayout ajArrange,smArrange;
	private LinearLayout llArrange,llAjArrange,llSmArrange;
	private TextView tvAdd,tvAjArrange,tvSmArrange,tvTag1;
	private Dialog _dialog;
	private MyBroadcastReciver myBroadcastRecive;
	/**
	 * Lines collected by addData; the adapter wraps this same list, so additions show after
	 * notifyDataSetChanged.
	 */
	private List<CommonData> scanChannel=new ArrayList<CommonData>();

	private HandlerUtil.HandlerMessage handler;
	/**
	 * Reset to 0 by replies 5, 6 and 10; a refresh sent through IntefaceManager leaves it
	 * unchanged.
	 */
	private int code=0;//1刷新 2、3、4保存线路

	/**
	 * Replies to every request from this screen arrive here; the branch depends on msg.what and,
	 * for 9 and 10, also on code.
	 */
	@Override
	public void handlerMessage(Message msg) {
		// While a save is between steps (code 2 or 3), an acknowledgement (9) leaves the loading
		// dialog open because another request follows; a failure closes it.
		if((code!=2&&code!=3)||msg.what!=9){
			if(_dialog!=null)_dialog.dismiss();
		}
		switch (msg.what) {
			// Reply 1 opens the second step, the same as an acknowledgement (9) when no refresh or
			// save is pending.
			case 1:
				startActivity(new Intent(this,AutoAddress2Activity.class));
				break;
			case 2:
				Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				code=0;
				Toast.makeText(this, "刷新成功", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				code=0;
				Toast.makeText(this, "刷新失败", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				// A save walks code 2 → 3 → 4: the first acknowledgement sends the collected lines
				// with mode 1, and the second schedules message 33 three seconds later, which
				// shows the submitted notice and closes the screen.
				if(code==1){
					code=0;
					Toast.makeText(this, "刷新成功", Toast.LENGTH_SHORT).show();
				}else if(code==2){
					code=3;
					UDPManager.getInstance().sendAutoAddress1(scanChannel, 1, handler);
				}else if(code==3){
					code=4;
					handler.sendEmptyMessageDelayed(33, 3000);
				}else{
					startActivity(new Intent(this,AutoAddress2Activity.class));
				}
				break;
			case 10:
				// Any failure ends the pending operation; only a refresh gets its own failure
				// text.
				if(code==1){
					code=0;
					Toast.makeText(this, "刷新失败", Toast.LENGTH_SHORT).show();
				}else{
					code=0;
					Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// Posted by this handler after the last save acknowledgement; code is 4 by then, so
			// the loading dialog was already dismissed above.
			case 33:
				Toast.makeText(this,"命令已提交，生效中. . .", Toast.LENGTH_SHORT).show();
				finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.autoaddress1);
		// Must exist before any action runs, since every request and onDestroy use it.
		handler=new HandlerUtil.HandlerMessage(this);
		llArrange=(LinearLayout) findViewById(R.id.llArrange);
		llAjArrange=(LinearLayout) findViewById(R.id.llAjArrange);
		llSmArrange=(LinearLayout) findViewById(R.id.llSmArrange);
		tvAjArrange=(TextView) findViewById(R.id.tvAjArrange);
		tvSmArrange=(TextView) findViewById(R.id.tvSmArrange);
		tvTag1=(TextView) findViewById(R.id.tvTag1);
		tvAdd=(TextView) findViewById(R.id.tvAdd);
		ajArrange=(RelativeLayout) findViewById(R.id.ajArrange);
		smArrange=(RelativeLayout) findViewById(R.id.smArrange);
		gridView=(DragGridView) findViewById(R.id.gridView);
		iconView=(ImageView) findViewById(R.id.icon);
		llAjArrange.setSelected(true);
		tvAjArrange.setSelected(true);
		// The arrange panel stays hidden unless a device is selected, reachable by UDP or online,
		// and its model passes Tooles.getT30E.
		if(StaticDatas.deviceData!=null&&(StaticDatas.deviceData.isUDP() || StaticDatas.deviceData.isOnline())&&Tooles.getT30E(StaticDatas.deviceData.getModel())){
			llArrange.setVisibility(View.VISIBLE);
			tvTag1.setVisibility(View.VISIBLE);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The icon is half the screen width with a 400:721 aspect; multiplying before dividing
		// keeps integer precision, e.g. a 1080 px screen gives 540 × 973.
		int width=dm.widthPixels / 2;
		android.view.ViewGroup.LayoutParams lp=iconView.getLayoutParams();
		lp.width=width;
		lp.height=width*721/400;
		iconView.setLayoutParams(lp);
		IntentFilter filter=new IntentFilter();
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive=new MyBroadcastReciver();
		// Goes through BaseActivity.registerReceiver, so the receiver is not exported; onDestroy
		// unregisters it.
		registerReceiver(myBroadcastRecive,filter);
		initData();
		SysApplication.getInstance().addActivity(this);
		// Also joins the switch-activity group that AutoAddress2Activity clears with
		// removeAllSwitchActivity on success.
		SysApplication.getInstance().addSwitchActivity(this);
	}

	private void initData(){
		adapter=new AddressAdapter(this,scanChannel);
		gridView.setAdapter(adapter);
		gridView.setExpanded(true);
		gridView.setFocusable(false);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending message 33 so its toast and finish don't run after the screen is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		if(myBroadcastRecive!=null)unregisterReceiver(myBroadcastRecive);
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v){
		finish();
	}

	public void selectDeviceAction(View v){
		ImageView iconview=(ImageView) this.findViewById(R.id.selecticon);
		DevicesView d = new DevicesView(this,v,iconview);
		d.show();
	}

	/**
	 * check() guarantees deviceData is non-null here. UDP is used only when the device is UDP and
	 * has a non-empty IP; otherwise IntefaceManager gets "true". code is not set, so with code at
	 * 0 the acknowledgement (9) opens AutoAddress2Activity.
	 */
	public void nextAction(View v){
		if(check()){
			_dialog=Tooles.createLoadingDialog(this, "请稍等...");
			_dialog.show();
			if(StaticDatas.deviceData.isUDP() && StaticDatas.deviceData.getIp().length()>0){
				UDPManager.getInstance().sendAutoAddress(1, handler);
			}else{
				IntefaceManager.sendAutoAddress("true",handler);
			}
		}
	}

	/**
	 * Selects the first tab: orange text on it, grey on the other, and hides the add button, which
	 * belongs only to the second tab.
	 */
	public void ajArrangeAction(View v){
		llAjArrange.setSelected(true);
		tvAjArrange.setSelected(true);
		tvAjArrange.setTextColor(0xfff57d5a);
		llSmArrange.setSelected(false);
		tvSmArrange.setSelected(false);
		tvSmArrange.setTextColor(0xff666666);

		ajArrange.setVisibility(View.VISIBLE);
		smArrange.setVisibility(View.GONE);
		tvAdd.setVisibility(View.GONE);
	}

	/**
	 * Mirror of ajArrangeAction; only this tab shows tvAdd for entering lines.
	 */
	public void smArrangeAction(View v){
		llAjArrange.setSelected(false);
		tvAjArrange.setSelected(false);
		tvAjArrange.setTextColor(0xff666666);
		llSmArrange.setSelected(true);
		tvSmArrange.setSelected(true);
		tvSmArrange.setTextColor(0xfff57d5a);

		ajArrange.setVisibility(View.GONE);
		smArrange.setVisibility(View.VISIBLE);
		tvAdd.setVisibility(View.VISIBLE);
	}
	/**
	 * Asks for confirmation first; exceptions from building or showing the dialog are swallowed.
	 */
	public void refreshAction(View v){
		try {

			final CustomDialog.Builder builder=new CustomDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您确定要执行刷新开关操作？");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					// Only the UDP path sets code to 1, so its acknowledgement (9) reports a
					// refresh; the online path leaves code as it was.
					if(StaticDatas.deviceData.isUDP()){
						code=1;
						UDPManager.getInstance().sendAutoRefresh(handler);
					}else if(StaticDatas.deviceData.isOnline()){
						IntefaceManager.sendSWITCH_SCAN(handler);
					}else{
						Toast.makeText(AutoAddress1Activity.this, "刷新失败，该设备不在线！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.create().show();
		} catch (Exception e) {
		}
	}

	public void addAction(View v){
		final SmallDialog s=new SmallDialog();
		s.dialog(this, "请选择添加方式", new String[]{"录入添加","扫码添加"});
		s.setOnDialogItemClickLitenter(new SmallDialog.ItemOnClick() {
			@Override
			public void ItemClick(int position) {
				// Item 0 is typed entry; any other item starts the scanner.
				if(position==0){
					enterAdd();
				}else{
					scanAdd();
				}
			}
		});
	}

	/**
	 * Cancel does nothing; the confirmed text goes to addData unchanged.
	 */
	private void enterAdd(){
		final SmallDialog s=new SmallDialog();
		s.showBoxEditDialog(this,"请输入“线路编号”录入线路");
		s.setOnDialogInputBoxOnClick(new SmallDialog.BoxInputOnClick() {
			@Override
			public void qxClick() {

			}
			@Override
			public void qrClick(String str) {
				addData(str);
			}
		});

	}

	/**
	 * 扫码
	 */
	private void scanAdd() {
		Intent intent = new Intent();
		intent.setClass(this,CaptureActivity.class);
		// Request code 800 is matched in onActivityResult.
		this.startActivityForResult(intent, 800);
	}

	/**
	 * Accepts only codes longer than 12 characters and keeps their last 12, which must pass
	 * Tooles.isLong. For "ABC123456789012" the stored value is "123456789012" and the full code is
	 * kept alongside; exactly 12 characters is rejected.
	 */
	private void addData(String lineCode){
		if(lineCode==null||lineCode.length()<=12){
			Toast.makeText(AutoAddress1Activity.this, "录入失败，线路编号不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		String str=lineCode.substring(lineCode.length()-12, lineCode.length());
		if(Tooles.isLong(str)){
			boolean is=true;
			// Duplicates are judged by the 12-character suffix alone, so codes that differ only
			// before it count as the same line.
			for (int i=0;i<scanChannel.size();i++) {
				CommonData c=scanChannel.get(i);
				if(c.getValue().equals(str)){
					is=false;
					break;
				}
			}
			if(is){
				// Numbered from the current size: with two lines already present the new one gets
				// index 3 and the name "线路" + 3.
				scanChannel.add(new CommonData(scanChannel.size()+1, "线路"+(scanChannel.size()+1), str, lineCode));
				if(adapter!=null)adapter.notifyDataSetChanged();
			}else{
				Toast.makeText(AutoAddress1Activity.this, "该线路已添加", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(AutoAddress1Activity.this, "录入失败，线路编号不正确", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 600 from the scanner counts; its text is read from the extra "code".
		if (requestCode == 800 && resultCode == 600) {
			String str=data.getStringExtra("code");
			addData(str);
		}
	}

	/**
	 * Saving needs at least one line. The first request carries no list and mode 2; the collected
	 * lines go out in the second request once its acknowledgement moves code from 2 to 3.
	 */
	public void saveAction(View v){
		L.i(scanChannel.toString()+"");
		if(scanChannel.size()>0){
			code=2;
			_dialog=Tooles.createLoadingDialog(this, "请稍等...");
			_dialog.show();
			UDPManager.getInstance().sendAutoAddress1(null, 2,handler);
		}else{
			Toast.makeText(AutoAddress1Activity.this, "请先录入线路！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检测是否能执行操作
	 */
	private boolean check(){
		// Checks in order: a network connection, a selected device that is online or UDP, and for
		// non-UDP devices a LAN connection; the first failure shows a toast and returns false.
		int a=Tooles.checkNetState(this);
		if(a==0){
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}else if(StaticDatas.deviceData==null||(!StaticDatas.deviceData.isOnline()&& !StaticDatas.deviceData.isUDP())){
			// The device's own failure text is preferred; null or empty falls back to the default
			// message.
			String message=StaticDatas.deviceData!=null?StaticDatas.deviceData.getFailMessage():null;
			if(message==null||message.length()<=0){
				message="您连接的电箱不在线！";
			}
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			return false;
		}else if(!StaticDatas.WanORLan.equals("LAN")&& !StaticDatas.deviceData.isUDP()){//远程无法执行此操作
			Toast.makeText(this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new device was selected: return to the first tab and re-evaluate the arrange
			// panel, hiding it when the new device doesn't qualify, whereas onCreate only ever
			// shows it.
			if(intent.getAction().equals("cn.update.selectDevice")){
				llAjArrange.setSelected(true);
				tvAjArrange.setSelected(true);
				tvAjArrange.setTextColor(0xfff57d5a);
				llSmArrange.setSelected(false);
				tvSmArrange.setSelected(false);
				tvSmArrange.setTextColor(0xff666666);

				ajArrange.setVisibility(View.VISIBLE);
				smArrange.setVisibility(View.GONE);
				tvAdd.setVisibility(View.GONE);
				if(StaticDatas.deviceData!=null&&(StaticDatas.deviceData.isUDP() || StaticDatas.deviceData.isOnline())&&Tooles.getT30E(StaticDatas.deviceData.getModel())){
					llArrange.setVisibility(View.VISIBLE);
					tvTag1.setVisibility(View.VISIBLE);
				}else{
					llArrange.setVisibility(View.GONE);
					tvTag1.setVisibility(View.GONE);
				}
			}
		}

	}
}
