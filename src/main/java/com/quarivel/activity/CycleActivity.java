/*
 * Lets the user choose the weekdays on which something repeats. The "cycles" extra is either "每天"
 * or a comma-separated list of weekday names, and it seeds two maps: checkDatas maps a name to 1
 * or 0, and curSelectDatas maps a Sunday-first position to a name. Each tap toggles one day in
 * both maps, refreshes the list and sets result code 600 with the rebuilt string. The string lists
 * days in Sunday-first order, or "每天" when all seven are chosen.
 */
package com.quarivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quarivel.adapter.CycleAdapter;
import com.quarivel.application.SysApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CycleActivity extends BaseActivity {

	private String cycles = "";
	
	private ListView listView;
	private CycleAdapter adapter;
	
	/**
	 * After onCreate, every weekday name has an entry here: 1 means selected, 0 means not.
	 */
	public HashMap<String, Integer> checkDatas = new HashMap<String, Integer>();
	/**
	 * Array index is the day position, from Sunday at 0 to Saturday at 6; this order also sets the
	 * order of the returned string.
	 */
	public String[] datas = {"周日","周一","周二","周三","周四","周五","周六"};
	
	//记录显示
	private HashMap<Integer, String> curSelectDatas = new HashMap<Integer, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cycleview);
		
		cycles = this.getIntent().getStringExtra("cycles");
		//初始化记录
		int i = 0;
		Integer ckInt = 0;
		// "每天" preselects all seven days; any other value starts with none selected.
		if(cycles != null && cycles.equals("每天")) {
			ckInt = 1;
		}
		for(i = 0; i < datas.length; i++) {
			String key = datas[i];
			checkDatas.put(key, ckInt);
			
			if(ckInt == 1) {
				curSelectDatas.put(i, key);
			}
		}
		
		//获取选中记录
		if(cycles != null && cycles.length() > 0 && !cycles.equals("每天")) {
			String[] strs = cycles.split(",");
			int len = strs.length;
			for(i = 0; i < len; i++) {
				String tmp = strs[i];
				if(tmp != null && tmp.length() > 0) {
					checkDatas.put(tmp, 1);
					curSelectDatas.put(getCyclePosition(tmp), tmp);
				}
			}
		}
		
		listView = (ListView) findViewById(R.id.cycleview_list);
		adapter = new CycleAdapter(this);
		listView.setAdapter(adapter);
		
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		checkDatas.clear();
		curSelectDatas.clear();
		
		SysApplication.getInstance().removeActivity(this);
	}
	
	/** 返回按钮事件 **/
	public void backAction(View v){
		finish();
	}
	
	/** item点击事件 **/
	public void itemClickAction(View v) {
		// The tapped view's tag must hold an Integer position; positions of 7 or more are ignored.
		int pos = (Integer) v.getTag();
		if(pos < datas.length) {
			String key = datas[pos];
			
			int ck = checkDatas.get(key);//选中还是不选中
			if(ck == 1) {
				checkDatas.put(key, 0);
				
				curSelectDatas.remove(pos);
			}
			else {
				checkDatas.put(key, 1);
				
				curSelectDatas.put(pos, key);
			}
			
			adapter.notifyDataSetChanged();
			
			String ret = "";
			// With fewer than seven days selected, positions are sorted and joined, so choosing 周三
			// and then 周一 gives "周一,周三"; no selection gives "". All seven give "每天".
			if(curSelectDatas.size() < 7) {
				Set<Integer> keySet = curSelectDatas.keySet();
				List<Integer> dkeys = new ArrayList<Integer>(keySet);
				Collections.sort(dkeys);
				
				for(int k : dkeys) {					
					String tmpKey = curSelectDatas.get(k);
					if(ret.length() == 0) {
						ret = tmpKey;
					}
					else {
						ret += ("," + tmpKey);
					}
				}
			}
			else {
				ret = "每天";
			}
			
			//传递返回值
			Intent in = new Intent();
			in.putExtra("cycles", ret);
			// The result is set on every toggle, so leaving the screen at any point returns the
			// latest selection with code 600.
			setResult(600, in);
		}
	}
	
	/** 获取星期 **/
	private int getCyclePosition(String str) {
		// A name that is not a weekday falls through to position 0.
		int ret = 0;
		if(str.equals("周日")) {
			ret = 0;
		}
		else if(str.equals("周一")) {
			ret = 1;
		}
		else if(str.equals("周二")) {
			ret = 2;
		}
		else if(str.equals("周三")) {
			ret = 3;
		}
		else if(str.equals("周四")) {
			ret = 4;
		}
		else if(str.equals("周五")) {
			ret = 5;
		}
		else if(str.equals("周六")) {
			ret = 6;
		}
		
		return ret;
	}
}
