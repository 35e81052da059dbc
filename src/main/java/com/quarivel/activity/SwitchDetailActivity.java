/*
 * Shows the live readings of one circuit, passed in through the "Data" (a ChannelData) and "Time"
 * intent extras, as labelled rows in a list. onCreate loads an optional icon with Glide and
 * renders the data once through showData. It then registers a receiver for
 * "cn.update.channeldetail" that calls showData again with newer extras. showData turns raw string
 * readings into display strings, works out power factors and groups rows into a map that
 * SwitchDetailAdapter renders. The receiver is registered in onCreate and must be unregistered in
 * onDestroy, and the same pairing holds for the SysApplication add/remove calls.
 */
package com.quarivel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.quarivel.adapter.SwitchDetailAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.model.ChannelData;
import com.quarivel.toole.L;
import com.quarivel.toole.Tooles;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class SwitchDetailActivity extends BaseActivity {
	// 广播
	private MyBroadcastReciver myBroadcastRecive;

	private TextView nameView, timeView;
	// 列表
	private ListView listView;
	// 适配器
	private SwitchDetailAdapter adapter;
	private ImageView iconView;
	private RelativeLayout rlIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_detail);

		nameView = findViewById(R.id.name);
		timeView = findViewById(R.id.time);
		listView = findViewById(R.id.list);
		iconView = findViewById(R.id.icon);
		rlIcon = findViewById(R.id.rlIcon);

		// Both extras may be missing; a null ChannelData makes showData do nothing, so the list
		// stays empty.
		Intent intent = getIntent();
		String time = intent.getStringExtra("Time");
		ChannelData channelData = (ChannelData) intent
				.getSerializableExtra("Data");

		// The icon row is shown only for a non-empty URL that contains "http"; otherwise the whole
		// container is hidden. The broadcast path never touches the icon, so it keeps whatever
		// state onCreate gave it.
		if (channelData != null && channelData.getIconUrl() != null
				&& channelData.getIconUrl().length() > 0
				&& channelData.getIconUrl().indexOf("http") != -1) {
			rlIcon.setVisibility(View.VISIBLE);
			Glide.with(this)
					.load(channelData.getIconUrl())
					.transition(
							DrawableTransitionOptions.withCrossFade(500))
					.into(iconView);
		} else {// 隐藏图标
			rlIcon.setVisibility(View.GONE);
		}

		// Rendering happens before the receiver is registered, so the first data always comes from
		// the launching intent.
		showData(channelData, time);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.channeldetail");
		myBroadcastRecive = new MyBroadcastReciver();
		// A receiver registered at runtime runs onReceive on the main thread, which lets showData
		// update views directly.
		registerReceiver(myBroadcastRecive, intentFilter);

		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}

	/**
	 * 返回上层界面
	 *
	 * @param view
	 */
	public void backAction(View view) {
		finish();
	}

	/**
	 * 接收广播 用于接受消息
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null action makes equals throw; the empty catch absorbs it and the broadcast is
			// ignored.
			String action = intent.getAction();
			try {
				if (action.equals("cn.update.channeldetail")) {
					String time = intent.getStringExtra("Time");
					ChannelData channelData = (ChannelData) intent
							.getSerializableExtra("Data");

					showData(channelData, time);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 显示线路及各相数据
	 *
	 * @param channelData 线路数据
	 * @param time 时间
	 */
	private void showData(ChannelData channelData, String time) {
		// Any parse failure outside the inner power-factor blocks jumps to the outer catch and
		// drops the rest of the update. Name and time may already show the new values while the
		// list keeps the old map.
		if (channelData != null) {
			try {
				// 线路
				String a_ld = "", a_t = "", a_a = "", a_v = "", a_p = "", a_pf = "";
				// A相
				String pa_t = "", pa_a = "", pa_v = "", pa_p = "", pa_pf = "";
				// B相
				String pb_t = "", pb_a = "", pb_v = "", pb_p = "", pb_pf = "";
				// C相
				String pc_t = "", pc_a = "", pc_v = "", pc_p = "", pc_pf = "";
				// 零线
				String n_t = "", n_a = "";

				String type = channelData.getType();
				String name = channelData.getName();
				boolean oc = channelData.isOc();
				// Appends one of two status suffixes chosen by isOc().
				String status = name + (oc ? "（已通）" : "（已断）");

				nameView.setText(status);
				timeView.setText(time);

				// 线路参数设置
				a_ld = channelData.getA_ld();// 漏电流
				if (a_ld != null && a_ld.length() > 0) {
					// Truncates toward zero through a float, so "12.7" becomes "12" and "-0.5"
					// becomes "0". A non-numeric string throws and aborts the whole display.
					a_ld = ((int) Float.parseFloat(a_ld)) + "";
				}
				a_t = channelData.getA_t();// 温度
				if (a_t != null && a_t.length() > 0) {
					a_t = Tooles.updateTemp(((int) Float.parseFloat(a_t)))
							+ "";
				}
				a_a = channelData.getA_a();// 电流
				a_v = channelData.getA_v();// 电压
				if (a_v != null && a_v.length() > 0) {
					a_v = Tooles.floatDot(a_v, "0.#");
				}
				a_p = channelData.getA_p();// 功率
				if (a_p != null && a_p.length() > 0) {
					a_p = ((int) Float.parseFloat(a_p)) + "";
				}

				// Locale.US keeps '.' as the separator on any device locale, and the pattern pads
				// to three decimals, so 0.5 prints as "0.500".
				DecimalFormat decimalFormat = new DecimalFormat("0.000",
						new DecimalFormatSymbols(Locale.US));// 构造方法的字符格式这里如果小数不足3位,会以0补足。
				// Round-trips the double through its string form to get a float close to
				// 1.7320508.
				float sqrt3 = Float.parseFloat(Math.sqrt(3) + "");
				try {
					float aW = Float.parseFloat(channelData.getA_p());// 功率
					if (aW > 0) {
						float ady = Float.parseFloat(channelData.getA_v());// 相电压或线电压
						float adl = Float.parseFloat(channelData.getA_a());// 电流
						if (ady > 0 && adl > 0) {
							// Power factor is P / (V × I), with V multiplied by √3 for type "380"
							// or "180". With 1000 W at 220 V and 5 A on another type, this gives
							// 1000 / 1100 ≈ 0.909, shown as "0.909". With 1000 W at 380 V and 2 A
							// on type "380", it gives 1000 / 1316.4 ≈ "0.760".
							float pf = aW / (((null!=type&&(type.equals("380")||type.equals("180")))?(ady*sqrt3):ady) * adl);
							// The circuit total caps at pf >= 1, so an exact 1.0 prints as "1".
							// The phase blocks below test pf > 1, so an exact 1.0 there prints as
							// "1.000".
							if (pf >= 1) {
								a_pf="1";
							}else {
								a_pf=decimalFormat.format(pf);
							}
						} else {
							a_pf = "0";
						}
					} else {
						a_pf = "0";
					}
				} catch (Exception e) {
					// A null or non-numeric power, voltage or current string lands here, so the
					// circuit's power factor falls back to "0".
					a_pf = "0";
				}
				pa_t = channelData.getaT();// 温度
				if (pa_t != null && pa_t.length() > 0) {
					pa_t = Tooles.updateTemp(((int) Float.parseFloat(pa_t)))+ "";
				}
				pa_a = channelData.getaA();// 电流
				pa_v = channelData.getaV();// 电压
				if (pa_v != null && pa_v.length() > 0) {
					pa_v = Tooles.floatDot(pa_v, "0.#");
				}
				pa_p = channelData.getaW();// 功率
				if (pa_p != null && pa_p.length() > 0) {
					pa_p = ((int) Float.parseFloat(pa_p)) + "";
				}

				try {
					float aW = Float.parseFloat(channelData.getaW());// 功率
					if (aW > 0) {
						float ady = Float.parseFloat(channelData.getaV());// 相电压
						float adl = Float.parseFloat(channelData.getaA());// 电流
						L.i("aW："+aW+"----ady："+ady+"---ady："+ady+"---sqrt3："+sqrt3);
						if (ady > 0 && adl > 0) {
							float pf = aW / (ady*sqrt3*adl);
							if (pf > 1) {
								pa_pf="1";
							}else {
								pa_pf=decimalFormat.format(pf);
							}
						} else {
							pa_pf = "0";
						}
					} else {
						pa_pf = "0";
					}
				} catch (Exception e) {
					pa_pf = "0";
				}
				pb_t = channelData.getbT();// 温度
				if (pb_t != null && pb_t.length() > 0) {
					pb_t = Tooles.updateTemp(((int) Float.parseFloat(pb_t)))+ "";
				}
				pb_a = channelData.getbA();// 电流
				pb_v = channelData.getbV();// 电压
				if (pb_v != null && pb_v.length() > 0) {
					pb_v = Tooles.floatDot(pb_v, "0.#");
				}
				pb_p = channelData.getbW();// 功率
				if (pb_p != null && pb_p.length() > 0) {
					pb_p = ((int) Float.parseFloat(pb_p)) + "";
				}
				try {
					float bW = Float.parseFloat(channelData.getbW());// 功率
					if (bW > 0) {
						float bdy = Float.parseFloat(channelData.getbV());// 相电压
						float bdl = Float.parseFloat(channelData.getbA());// 电流
						if (bdy > 0 && bdl > 0) {
							float pf = bW / (bdy*sqrt3*bdl);
							if (pf > 1) {
								pb_pf="1";
							}else {
								pb_pf=decimalFormat.format(pf);
							}
						} else {
							pb_pf = "0";
						}
					} else {
						pb_pf = "0";
					}
				} catch (Exception e) {
					pb_pf = "0";
				}
				pc_t = channelData.getcT();// 温度
				if (pc_t != null && pc_t.length() > 0) {
					pc_t = Tooles.updateTemp(((int) Float.parseFloat(pc_t)))+ "";
				}
				pc_a = channelData.getcA();// 电流
				pc_v = channelData.getcV();// 电压
				if (pc_v != null && pc_v.length() > 0) {
					pc_v = Tooles.floatDot(pc_v, "0.#");
				}
				pc_p = channelData.getcW();// 功率
				if (pc_p != null && pc_p.length() > 0) {
					pc_p = ((int) Float.parseFloat(pc_p)) + "";
				}
				try {
					float cW = Float.parseFloat(channelData.getcW());// 功率
					if (cW > 0) {
						float cdy = Float.parseFloat(channelData.getcV());// 相电压
						float cdl = Float.parseFloat(channelData.getcA());// 电流
						if (cdy > 0 && cdl > 0) {
							// Unlike the other sections, a zero, negative or unparsable reading
							// here leaves pc_pf as "" instead of "0".
							float pf = cW / (sqrt3*cdy*cdl);
							if (pf > 1) {
								pc_pf="1";
							}else {
								pc_pf=decimalFormat.format(pf);
							}
						}
					}
				} catch (Exception e) {
				}
				n_t = channelData.getnT();// 温度
				if (n_t != null && n_t.length() > 0) {
					n_t = Tooles.updateTemp(((int) Float.parseFloat(n_t)))+ "";
				}
				n_a = channelData.getnA();// 电流

				// Each key is a section title and each value is a list of {label, value, unit}
				// rows. A fresh map replaces the adapter's data on every call.
				HashMap map = new HashMap();

				// Types "380" and "180" get five sections: circuit, three phases and neutral.
				// Every other type gets only the circuit section.
				if (null!=type&&(type.equals("380")||type.equals("180"))) {
					String[] labels = {"漏电流", "温度", "电流",
							"电压", "功率", "功率因数"};
					String[] values = { a_ld, a_t, a_a, a_v, a_p, a_pf};
					String[] units = {" 毫安"," 摄氏度"," 安", " 伏"," 瓦", " "};

					List<String[]> datas = new ArrayList<String[]>();
					for (int i = 0; i < labels.length; i++) {
						String[] keyVal = {labels[i], values[i], units[i]};
						datas.add(keyVal);
					}
					// (0或者1 0表示是么有配漏电流 1表示有配漏电流)
					if (channelData.getLeakageFlag() == 0 && datas.size() > 5) {
						datas.remove(0);
					}
					map.put("线路数据", datas);


					labels = new String[]{"温度", "电流", "电压", "功率", "功率因数"};
					values = new String[] { pa_t, pa_a, pa_v, pa_p, pa_pf};
					units = new String[]{" 摄氏度", " 安"," 伏", " 瓦", " "};

					// The phase lists have five labels, but the loop stops at length - 1, so each
					// phase gets four rows and its computed power factor is never added.
					datas = new ArrayList<String[]>();
					// 各相不显示功率因数
					for (int i = 0; i < labels.length - 1; i++) {
						String[] keyVal = {labels[i], values[i], units[i]};
						datas.add(keyVal);
					}
					map.put("A相数据", datas);


					labels = new String[]{"温度", "电流", "电压", "功率", "功率因数"};
					values = new String[] { pb_t, pb_a, pb_v, pb_p, pb_pf};
					units = new String[]{" 摄氏度", " 安"," 伏", " 瓦", " "};

					datas = new ArrayList<String[]>();
					for (int i = 0; i < labels.length - 1; i++) {
						String[] keyVal = {labels[i], values[i], units[i]};
						datas.add(keyVal);
					}
					map.put("B相数据", datas);


					labels = new String[]{"温度", "电流", "电压", "功率", "功率因数"};
					values = new String[] { pc_t, pc_a, pc_v, pc_p, pc_pf};
					units = new String[]{" 摄氏度", " 安"," 伏", " 瓦", " "};

					datas = new ArrayList<String[]>();
					for (int i = 0; i < labels.length - 1; i++) {
						String[] keyVal = {labels[i], values[i], units[i]};
						datas.add(keyVal);
					}
					map.put("C相数据", datas);
					

					// The neutral section has just temperature and raw current, with no voltage,
					// power or power factor.
					labels = new String[]{"温度", "电流"};
					values = new String[] { n_t, n_a};
					units = new String[]{" 摄氏度"," 安"};

					datas = new ArrayList<String[]>();
					for (int i = 0; i < labels.length; i++) {
						String[] keyVal = {labels[i], values[i], units[i]};
						datas.add(keyVal);
					}
					map.put("零线数据", datas);
				}else {
					String[] labels = {"漏电流", "温度", "电流",
							"电压", "功率", "功率因数"};
					String[] values = {a_ld, a_t, a_a,
							a_v, a_p, a_pf};

					String[] unit = {" 毫安"," 摄氏度"," 安", " 伏"," 瓦", " "};

					List<String[]> datas = new ArrayList<String[]>();
					for (int i = 0; i < labels.length; i++) {
						String[] keyVal = {labels[i], values[i], unit[i]};
						datas.add(keyVal);
					}
					// (0或者1 0表示是么有配漏电流 1表示有配漏电流)
					if (channelData.getLeakageFlag() == 0 && datas.size() > 5) {
						datas.remove(0);
					}
					map.put("线路数据", datas);

				}

				// The first call creates and attaches the adapter. Later calls, such as from the
				// broadcast, only swap the map and notify, so the ListView keeps its adapter.
				if (adapter == null) {
					adapter = new SwitchDetailAdapter(this);
					adapter.datas = map;
					listView.setAdapter(adapter);
				} else {
					adapter.datas = map;
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
	}

}
