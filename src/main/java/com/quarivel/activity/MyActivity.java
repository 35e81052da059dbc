/*
 * Edits one personal field chosen by the "type" extra: 1 nickname, 2 name, 3 address, 4 phone. The
 * field is prefilled from the "text" extra. sureAction validates the input, shows a loading dialog
 * and sends it with IntefaceManager.sendModifyUserInfo. When the handler receives message 1, the
 * screen returns result code 500 carrying the type and the new text.
 */
package com.quarivel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.Tooles;

public class MyActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {

	private TextView titleView;
	private EditText inputBoxView;
	private String text;
	/**
	 * Stays 1 (nickname) when the caller passes no "type" extra.
	 */
	private int type = 1;
	
	private Dialog dialog;
	private HandlerUtil.HandlerMessage handler;
	
	/**
	 * 网络Handler的回调
	 */
	@Override
	public void handlerMessage(Message message) {
		// The loading dialog is closed for every message. Any code other than 1 therefore only
		// hides the spinner, and the screen stays open without a message.
		if(dialog!=null){
			dialog.dismiss();
		}
		switch (message.what) {
		case 1:
					// The caller receives type as well as the text so it knows which field
					// changed.
					String inputTextString = inputBoxView.getText().toString();
					Intent intent = new Intent();
					intent.putExtra("type", type);
					intent.putExtra("text", inputTextString);
					setResult(500,intent);
					finish();
			break;

		default:
			break;
		}
	}
	
	/*
	 * 1 昵称
	 * 2 姓名
	 * 3 地址
	 * 4 电话
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intentEx  = getIntent();
		type = intentEx.getIntExtra("type", 1);
		text = intentEx.getStringExtra("text");
		setContentView(R.layout.edit_personal);
		handler = new HandlerUtil.HandlerMessage(this);
		titleView = (TextView)findViewById(R.id.title);
		inputBoxView = (EditText)findViewById(R.id.edit);
		if(type==1){
			titleView.setText("昵称");
			inputBoxView.setHint("请输入昵称");
		}else if(type==2){
			titleView.setText("姓名");
			inputBoxView.setHint("请输入姓名");
		}else if(type==3){
			titleView.setText("地址");
			inputBoxView.setHint("请输入地址");
		}else if(type==4){
			titleView.setText("联系电话");
			inputBoxView.setHint("请输入联系电话");
			// Only the phone field switches to the phone keypad.
			inputBoxView.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		if(text!=null&&text.length()>0){
			inputBoxView.setText(text);
			Editable etext = inputBoxView.getText();
			// Places the cursor after the prefilled text so typing continues at the end.
			inputBoxView.setSelection(etext.length());
		}
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View v){
		finish();
	}
	
	/**
	 * 提交信息
	 */
	public void sureAction(View v){
		if(check()){
			String inputTextString = inputBoxView.getText().toString();
			dialog = Tooles.createLoadingDialog(this, "请稍等...");
			dialog.show();
			IntefaceManager.sendModifyUserInfo(type,inputTextString, handler, this);
		}
	}
	
	private boolean check(){
		String inputTextString = inputBoxView.getText().toString();
		int netState	= Tooles.checkNetState(this);
		
		if(inputTextString.length()==0){
			// A type outside 1 to 4 shows no toast but is still rejected.
			if(type==1){
				Toast.makeText(this, "请输入昵称！", Toast.LENGTH_SHORT).show();	
			}else if(type==2){
				Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();	
			}else if(type==3){
				Toast.makeText(this, "请输入地址！", Toast.LENGTH_SHORT).show();	
			}else if(type==4){
				Toast.makeText(this, "请输入联系电话！", Toast.LENGTH_SHORT).show();	
			}
			return false;
		}else if(text!=null&&text.equals(inputTextString)){
			return false;
		}else if(netState==0){
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();	
			return false;
		}
		
		return true;
	}
	
	
}
