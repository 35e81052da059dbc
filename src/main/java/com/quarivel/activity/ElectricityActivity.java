/*
 * Shows live electricity readings for the selected device: an eight-digit reading built from digit
 * images, a tip label, and a list of channels arranged as a wiring tree. onCreate loads cached
 * ElectricityData for the logged-in device, builds the tree from StaticDatas.realTimeData through
 * setNodeWiring and getLoopData, and registers a receiver whose broadcasts refresh the view,
 * replace electricityData or reset everything on a device switch. Handler messages set the digits
 * and report the result of a wiring save started from channelSettingAction, showSelectTotalChannel
 * and showtotalChannelDialog. channelDatas is rebuilt on each tree pass and read by the tip label,
 * the chart screen and the list refresh.
 */
package com.quarivel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.adapter.ElectricityAdapter;
import com.quarivel.application.SysApplication;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.Power;
import com.quarivel.common.StaticDatas;
import com.quarivel.db.WiringDB;
import com.quarivel.model.ChannelData;
import com.quarivel.model.ElectricityData;
import com.quarivel.model.NodeData;
import com.quarivel.model.SerializableList;
import com.quarivel.toole.AnalyticalTooles;
import com.quarivel.toole.HandlerUtil;
import com.quarivel.toole.L;
import com.quarivel.toole.Tooles;
import com.quarivel.view.CustomDialog;
import com.quarivel.view.DevicesView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 实时数据
 */
public class ElectricityActivity extends BaseActivity implements HandlerUtil.OnReceiveMessage {
	/**
	 * Set from the cache file in initDatas, and only when it has entries, or from a
	 * cn.update.electricity broadcast while the device is online; when null, realtime broadcasts
	 * clear the display instead of refreshing it.
	 */
	public ElectricityData electricityData;
	public HandlerUtil.HandlerMessage handler;
	/**
	 * Keys are depths as strings ("0", "1", ...); depth "0" also holds the synthetic total row id
	 * "0" when that row is added.
	 */
	public HashMap<String, List<String>> hashLevel = new HashMap<String, List<String>>();// level传key，获取每一个的channelId
	/**
	 * Filled by getLoopData in the scan order of realTimeData and cleared at the start of
	 * setNodeWiring.
	 */
	public HashMap<String, List<ChannelData>> hashChannel = new HashMap<String, List<ChannelData>>();// channelId传key，获取它下面接入的channel
	public HashMap<String, List<ChannelData>> higherChannel = new HashMap<String, List<ChannelData>>();
	/**
	 * Unlike the other maps it is not cleared in setNodeWiring, so entries from earlier passes
	 * stay until the same child id is written again.
	 */
	public HashMap<String, ChannelData> hashHigher = new HashMap<String, ChannelData>();// channelId传key，获取它的上级channel
	/**
	 * Working copy of realTimeData's channel list that setNodeWiring and getLoopData scan; addAll
	 * copies references, so the level and wiring type set here land on the shared ChannelData
	 * objects.
	 */
	private List<ChannelData> datas = new ArrayList<ChannelData>();

	private MyBroadcastReciver myBroadcastRecive;
	private RelativeLayout loadingBgView;
	private LinearLayout eleView;
	private ListView listView;
	private TextView tipView;
	private ElectricityAdapter adapter;
	/**
	 * code cycles 0 to 3 so updateViewNew only redraws on one call in four; selection keeps the
	 * list's first visible row across adapter rebuilds; upCode counts adapter rebuilds, and while
	 * it is below 4 a refresh builds a new adapter instead of notifying the old one.
	 */
	private int code = 0, selection = 0, upCode = 3;
	private Power power;
	private RelativeLayout topView;
	private Dialog alertDialog;
	public List<ChannelData> channelDatas = new ArrayList<ChannelData>();
	public List<NodeData> nodeDatas = new ArrayList<NodeData>();
	/**
	 * Channel whose upstream line is being chosen; set in channelSettingAction before the two
	 * dialogs read it.
	 */
	private ChannelData channelData;
	/**
	 * Candidate upstream channels in the same order as the choice dialog's items, so a dialog
	 * position indexes it directly; the position one past its end is the direct-incoming-line
	 * item.
	 */
	private List<ChannelData> lineDatas = new ArrayList<ChannelData>();
	/**
	 * Ids already visited by getParentChannelId during one climb; setWiring clears it before each
	 * climb.
	 */
	private List<String> wiringDatas = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cache is read before the views exist so that electricityData is known when deciding
		// below whether to drop the loading overlay.
		initDatas();
		setContentView(R.layout.electricityview);
		this.handler = new HandlerUtil.HandlerMessage(this);

		loadingBgView = (RelativeLayout) this.findViewById(R.id.electricity_loadingbg);
		topView = (RelativeLayout) this.findViewById(R.id.electricity_top);
		tipView = (TextView) this.findViewById(R.id.electricity_tip);
		eleView = (LinearLayout) this.findViewById(R.id.electricity_ele);
		listView = (ListView) this.findViewById(R.id.electricity_list);

		// Builds channelDatas before the adapter is created and before the tip label reads its
		// first row.
		setNodeWiring();
		// The loading overlay stays up unless both realtime data and electricity data exist;
		// otherwise a later rebuild in updateViewNew hides it.
		if (StaticDatas.realTimeData != null) {
			if (electricityData != null) {
				loadingBgView.setVisibility(View.GONE);
				adapter = new ElectricityAdapter(ElectricityActivity.this);
				listView.setAdapter(adapter);
			}
		}

		// The three actions match the three branches of MyBroadcastReciver; the receiver is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.update.realtime");
		filter.addAction("cn.update.electricity");
		filter.addAction("cn.update.selectDevice");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, filter);

		// Started here and stopped with kill in onDestroy.
		power = new Power(this);
		power.start();

		if (StaticDatas.realTimeData != null) {
			if (channelDatas.size() > 0) {
				ChannelData data = channelDatas.get(0);
				String infoId = data.getInfoId();
				// A first row with id "0" is the synthetic annual total row and is shown by name
				// alone; any other first row gets the this-year-reading suffix.
				if (infoId != null && infoId.equals("0")) {
					tipView.setText(data.getName());
				} else {
					tipView.setText(data.getName() + "本年度数");
				}
			}
		}

		// On large screens the top panel is widened to the screen width minus 60 pixels, e.g. 1600
		// px gives 1540 px.
		if (isTablet() == true) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;

			LayoutParams params = topView.getLayoutParams();
			params.width = width - 60;
			topView.setLayoutParams(params);
		}

		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		if (power != null) {
			power.kill();
		}
		channelDatas.clear();
		lineDatas.clear();
		// Dropping queued messages keeps handlerMessage from touching views or showing toasts once
		// the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Sizes the tip and digit strip from the top panel; this runs on every focus change, so
		// the sizes are recomputed each time.
		int height = topView.getHeight();
		int width = topView.getWidth();
		// An unmeasured panel (0 by 0) gets the screen width minus 60 and half that as height: a
		// 1080 px screen gives 1020 by 510.
		if (height == 0 && width == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels - 60;
			height = width / 2;

			LayoutParams params = topView.getLayoutParams();
			params.width = width;
			params.height = height;
			topView.setLayoutParams(params);
		}

		// Swapping keeps height as the shorter side, so the ratios below hold in either
		// orientation.
		if (height > width) {
			int value = 0;
			value = height;
			height = width;
			width = value;
		}
		// Continuing the example: tip height 510/2-2 = 253, strip 1020*2/3+20 = 700 wide and 510/3
		// = 170 high.
		LayoutParams params = tipView.getLayoutParams();
		params.height = height / 2 - 2;
		tipView.setLayoutParams(params);

		LayoutParams params2 = eleView.getLayoutParams();
		params2.width = width * 2 / 3 + 20;
		params2.height = height / 3;
		eleView.setLayoutParams(params2);

		int sum = 0;

		// Each digit gets one eighth of the strip width at the 82:138 image ratio: 700/8 = 87 wide
		// and 87*138/82 = 146 high.
		for (int index = 0; index < eleView.getChildCount(); index++) {// 调整子view大小
			View childView = eleView.getChildAt(index);

			LayoutParams params1 = eleView.getLayoutParams();
			LayoutParams params3 = childView.getLayoutParams();
			params3.width = params1.width / 8;
			params3.height = params3.width * 138 / 82;
			childView.setLayoutParams(params3);

			sum += params3.width;
		}

		// The strip shrinks to the sum of its children so integer division leaves no gap: eight
		// digits of 87 give 696. With no children the computed width stays.
		if (sum > 0) {
			params2.width = sum;
			eleView.setLayoutParams(params2);
		}
	}

	/**
	 * 判断手机还是平板
	 * 
	 * @return 是平板返回True，否则False
	 */
	private boolean isTablet() {
		// Screen size classes large and above count as tablets.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Reads the cached data for the current login id from baseSaveUrl/Cache/electricity_<loginId>;
	 * no device, no login id, no file, empty text, a null parse result, no entries or an
	 * IOException all leave electricityData unchanged.
	 */
	private void initDatas() {
		if (StaticDatas.deviceData != null) {
			String loginId = StaticDatas.deviceData.getLoginId();
			if (loginId != null) {
				String path = StaticDatas.baseSaveUrl + "/Cache/electricity_" + loginId;
				if (new File(path).exists()) {
					try {
						String str = Tooles.readCacheFile(path);
						if (str != null && str.length() > 0) {
							ElectricityData data = AnalyticalTooles.analyticalElectricityData(str);
							if (data != null) {
								if (data.getDatas().size() > 0) {
									this.electricityData = data;
								}
							}
						}
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Renders a reading as exactly eight digit images. Short strings are left-padded with zeros,
	 * and a one-character value first gets ".0": "" becomes "000000.0", "7" becomes "000007.0",
	 * "12" becomes "00000012", "12.5" becomes "000012.5". Longer strings keep their last eight
	 * characters, so "123456789.5" shows "456789.5".
	 */
	private void setNumber(String numStr) {
		// Old digits are removed first so repeated calls replace the reading instead of appending
		// to it.
		eleView.removeAllViews();

		if (numStr.length() < 8) {
			if (numStr.length() == 0) {
				numStr = "0.0";
			} else if (numStr.length() == 1) {
				numStr += ".0";
			}
			int len = 8 - numStr.length();
			for (int i = 0; i < len; i++) {
				numStr = "0" + numStr;
			}
		}

		if (numStr.length() > 8) {
			numStr = numStr.substring(numStr.length() - 8, numStr.length());
		}

		for (int index = 0; index < numStr.length(); index++) {
			String str = String.valueOf(numStr.charAt(index));

			ImageView imageView = new ImageView(this);
			imageView.setImageResource(getNumberIcon(str));
			eleView.addView(imageView);

			// Sizes come from the strip's current width, so new digits match the sizing done in
			// onWindowFocusChanged.
			LayoutParams params = eleView.getLayoutParams();
			LayoutParams params2 = imageView.getLayoutParams();
			params2.width = params.width / 8;
			params2.height = params2.width * 138 / 82;
			imageView.setLayoutParams(params2);
		}
	}

	/**
	 * Matches on the last character: "." gives the decimal point image, and any character that is
	 * not a point or 0 to 8, nine included, gives ele_9.
	 */
	private int getNumberIcon(String num) {
		if (num.endsWith(".")) {
			return R.drawable.ele_number;
		} else if (num.endsWith("0")) {
			return R.drawable.ele_0;
		} else if (num.endsWith("1")) {
			return R.drawable.ele_1;
		} else if (num.endsWith("2")) {
			return R.drawable.ele_2;
		} else if (num.endsWith("3")) {
			return R.drawable.ele_3;
		} else if (num.endsWith("4")) {
			return R.drawable.ele_4;
		} else if (num.endsWith("5")) {
			return R.drawable.ele_5;
		} else if (num.endsWith("6")) {
			return R.drawable.ele_6;
		} else if (num.endsWith("7")) {
			return R.drawable.ele_7;
		} else if (num.endsWith("8")) {
			return R.drawable.ele_8;
		} else {
			return R.drawable.ele_9;
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		// what 1 carries the reading under the key "number"; 4 and 5 close the saving dialog and
		// toast that the save succeeded or failed.
		switch (msg.what) {
		case 1:
			Bundle bundle = msg.getData();
			String number = bundle.getString("number");
			setNumber(number);
			break;
		case 4:
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			// Resetting upCode makes the next four refreshes that run rebuild the adapter instead
			// of only notifying it.
			upCode = 0;
			Toast.makeText(ElectricityActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			break;
		case 5:
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			Toast.makeText(ElectricityActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void backAction(View view) {
		this.finish();
	}

	/**
	 * 电量图表
	 * 
	 * @param view
	 */
	public void chartAction(View view) {
		// Hands the chart screen the current tree order and the electricity data; the list is
		// wrapped in SerializableList so it can travel in the bundle.
		Intent intent = new Intent(this, EleChartActivity.class);

		Bundle b = new Bundle();
		SerializableList lists = new SerializableList();

		lists.setDatas(channelDatas);
		b.putSerializable("Electricity", electricityData);
		b.putSerializable("Datas", lists);

		intent.putExtras(b);
		startActivity(intent);
	}

	public void selectDeviceAction(View view) {
		ImageView arrowview = (ImageView) findViewById(R.id.selecticon);
		DevicesView devicesView = new DevicesView(this, view, arrowview);
		devicesView.show();
	}

	/**
	 * item点击
	 * 
	 */
	public void itemClickAction(View view) {
		// Rows carry their ChannelData in the view tag and their list position under tag_position.
		// isTotal is true only for the synthetic total row, at position 0 with id "0"; rows
		// without an id do nothing.
		ChannelData data = (ChannelData) view.getTag();
		if (data != null && data.getInfoId() != null) {
			String channelId = data.getInfoId();
			int tag = (Integer) view.getTag(R.id.tag_position);
			boolean flag = false;
			if (tag == 0 && channelId != null) {
				if (channelId.equals("0")) {
					flag = true;
				}
			}
			Intent intent = new Intent(this, PowerChartActivity.class);
			intent.putExtra("channel", channelId);
			intent.putExtra("name", data.getName());
			intent.putExtra("isTotal", flag);
			startActivity(intent);
		}
	}

	/**
	 * Opens the upstream-line chooser for a real channel after checking for a network and an
	 * online device; the total row "0" and channels without an id are ignored.
	 */
	public void channelSettingAction(View v) {
		ChannelData data = (ChannelData) v.getTag();
		if (data != null) {
			String channelId = data.getInfoId();
			if (channelId == null || channelId.length() == 0) {
				return;
			}
			int netState = Tooles.checkNetState(this);
			if (netState == 0) {
				Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
				return;
			} else if (StaticDatas.deviceData == null || !StaticDatas.deviceData.isOnline()) {
				String str = "您连接的电箱不在线！";
				// The device's own fail message replaces the default offline text when it is
				// non-empty.
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null) {
					if (StaticDatas.deviceData.getFailMessage().length() > 0) {
						str = StaticDatas.deviceData.getFailMessage();
					}
				}
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				return;
			}

			boolean flag = false;
			if (channelId != null && channelId.equals("0")) {
				flag = true;
			}

			if (!flag) {
				channelData = data;
				showSelectTotalChannel();
			}
		}
	}

	/**
	 * Offers every other channel with an id from realTimeData plus a final direct-incoming-line
	 * item, and pre-checks the upstream line stored in WiringDB.
	 */
	private void showSelectTotalChannel() {
		WiringDB db = new WiringDB(this);
		db.open();
		String totalId = db.getTotalChannelId(channelData.getInfoId());
		db.close();

		List<String> names = new ArrayList<String>();
		lineDatas.clear();

		// selection stays -1, nothing checked, when no stored link matches. Example: with channels
		// A, B and C, setting C while its stored link is B lists A, B and then the direct item,
		// with B checked at index 1.
		int index = 0, selection = -1;
		if (StaticDatas.realTimeData != null) {
			for (ChannelData cd : StaticDatas.realTimeData.getDatas()) {
				String channelId = cd.getInfoId();
				if (channelId != null) {
					if (!channelId.equals(channelData.getInfoId())) {
						String name = cd.getName();
						if (name == null) {
							name = "";
						}
						names.add(name);
						lineDatas.add(cd);
						if (totalId != null && totalId.length() > 0) {
							if (channelId != null && channelId.equals(totalId)) {
								selection = index;
							}
						}
						index++;
					}
				}
			}
		}

		names.add("进线直连");
		String[] items = names.toArray(new String[names.size()]);

		// A stored "-1" means direct on the incoming line, which is the last item; its index
		// equals the number of channels listed.
		if (totalId != null && totalId.length() > 0 && totalId.equals("-1")) {
			selection = index;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择它要接入的线路？");
		builder.setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				// The chosen position is passed on to the confirmation dialog before this dialog
				// closes.
				showtotalChannelDialog(position);
				dialog.dismiss();
			}

		});
		builder.create().show();
	}

	/**
	 * Asks to confirm linking channelData to lineDatas[position], or to the incoming line when
	 * position is past the end; on confirm it sends the link, with totalId "-1" for the direct
	 * case.
	 */
	private void showtotalChannelDialog(final int position) {
		String name = channelData.getName();
		String message = "您是否确定" + name + "是进线直连？";
		if (lineDatas != null) {
			if (position < lineDatas.size()) {
				String name2 = lineDatas.get(position).getName();
				message = "您是否确定" + name + "接入" + name2 + "？";
			}
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				String channelId = channelData.getInfoId();
				String totalId = "-1";
				if (lineDatas != null) {
					if (position < lineDatas.size()) {
						totalId = lineDatas.get(position).getInfoId();
					}
				}

				if (channelId != null) {
					if (totalId != null) {
						// The loading dialog is kept in a field so handlerMessage can dismiss it
						// when message 4 or 5 arrives.
						alertDialog = Tooles.createLoadingDialog(ElectricityActivity.this, "保存中，请稍等...");
						alertDialog.show();

						IntefaceManager.sendWiring(channelId, totalId, handler);
					}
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

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A realtime update redraws only when both realtime and electricity data exist;
			// otherwise the digits and tip are cleared. An electricity update is taken only while
			// the device is online.
			if (action.equals("cn.update.realtime")) {
				if (StaticDatas.realTimeData != null) {
					if (electricityData != null) {
						updateViewNew();
					} else {
						try {
							eleView.removeAllViews();
							tipView.setText("");
						} catch (Exception e) {
						}
					}
				} else {
					try {
						eleView.removeAllViews();
						tipView.setText("");
					} catch (Exception e) {
					}
				}
			} else if (action.equals("cn.update.electricity")) {
				boolean online = false;
				if (StaticDatas.deviceData != null) {
					if (StaticDatas.deviceData.isOnline()) {
						online = true;
					}
				}
				if (online) {
					electricityData = (ElectricityData) intent.getSerializableExtra("ElectricityData");
				}
			} else if (action.equals("cn.update.selectDevice")) {
				// A device switch drops the previous device's data, reloads the new device's cache
				// and resets the counters, so the very next refresh runs and builds a fresh
				// adapter.
				electricityData = null;
				initDatas();
				adapter = null;
				code = 0;
				upCode = 3;

				if (StaticDatas.realTimeData != null) {
					updateViewNew();
				} else {
					try {
						eleView.removeAllViews();
						tipView.setText("");
					} catch (Exception e) {
					}
				}
				listView.smoothScrollToPosition(0);
			}
		}

	}

	private void updateViewNew() {
		// Redraws only on every fourth call: code 0 runs the refresh, then code climbs 1, 2, 3 and
		// wraps back to 0 on the fourth increment.
		if (code == 0) {
			// The first visible row is captured before the rebuild so a new adapter can scroll
			// back to it.
			selection = listView.getFirstVisiblePosition();

			setNodeWiring();

			// Once upCode has reached 4 the existing adapter is notified; before that, each
			// refresh that runs builds a new adapter and counts up.
			if (adapter != null && upCode >= 4) {
				adapter.notifyDataSetChanged();
			} else {
				loadingBgView.setVisibility(View.GONE);
				adapter = new ElectricityAdapter(ElectricityActivity.this);
				listView.setAdapter(adapter);
				listView.setSelection(selection);
				upCode++;
			}

			if (channelDatas.size() > 0) {
				ChannelData data = channelDatas.get(0);
				String infoId = data.getInfoId();
				if (infoId != null && infoId.equals("0")) {
					tipView.setText(data.getName());
				} else {
					tipView.setText(data.getName() + "本年度数");
				}
			} else {
				try {
					eleView.removeAllViews();
					tipView.setText("");
				} catch (Exception e) {
				}
			}
		}

		code++;
		if (code > 3) {
			code = 0;
		}
	}

	/**
	 * 树形
	 */
	private void setNodeWiring() {
		// Rebuilds from scratch on each call; channelDatas ends in depth-first order: the optional
		// total row, then each direct channel followed by its descendants.
		channelDatas.clear();
		hashChannel.clear();
		hashLevel.clear();
		datas.clear();

		if (StaticDatas.realTimeData != null) {
			if (StaticDatas.realTimeData.getDatas().size() > 0) {
				datas.addAll(StaticDatas.realTimeData.getDatas());

				// The synthetic total row "0" is added only when realtime data has line entries;
				// it sits at level 0 with a power of "0".
				if (StaticDatas.realTimeData.getLineDatas().size() > 0) {
					ChannelData data = new ChannelData();
					data.setInfoId("0");
					data.setName("年度总电量");
					data.setWiringType(3);
					data.setPower("0");
					data.setLevel(0);
					List<String> nodeList = new ArrayList<String>();
					nodeList.add("0");
					hashLevel.put("0", nodeList);

					channelDatas.add(data);
				}

				// Every channel starts unplaced at level -1 with type 3; only channels reached
				// from a "-1" root get a level, and the rest never enter channelDatas.
				for (ChannelData d : datas) {
					d.setWiringType(3);
					d.setLevel(-1);
				}

				for (ChannelData data : datas) {
					String channelId = data.getInfoId();
					String totalChannelId = data.getTotalChannelId();

					// Roots are channels whose upstream id is "-1". Example: A(-1), B(A), C(B),
					// D(A) gives A at level 0, B at 1, C at 2 and D at 1, in the order A, B, C, D,
					// with hashLevel "1" = [B, D] and hashChannel A = [B, D].
					if (totalChannelId != null && totalChannelId.length() > 0) {
						if (totalChannelId.equals("-1")) {
							data.setWiringType(3);
							data.setLevel(0);
							List<String> list1 = hashLevel.get("0");
							// An existing level-0 list is extended, so the synthetic row's "0"
							// entry is kept.
							if (list1 == null || list1.size() == 0) {
								list1 = new ArrayList<String>();
							}
							list1.add(channelId);
							hashLevel.put("0", list1);

							channelDatas.add(data);
							getLoopData(channelId, data, 0);
						}
					}
				}

				L.i(datas.size() + "----channelDatas：：" + channelDatas.toString());
			}
		}
	}

	/**
	 * Scans all channels for those whose upstream id equals channelId, places each one a level
	 * deeper, records it in the maps, and recurses into it before looking at the next sibling.
	 */
	private void getLoopData(String channelId, ChannelData data, int level) {
		for (ChannelData d : datas) {
			String infoId = d.getInfoId();
			String totalChannelId = d.getTotalChannelId();

			if (totalChannelId != null && totalChannelId.length() > 0) {
				if (totalChannelId.equals(channelId)) {
					// A child already placed at any depth other than level+1 ends this scan, so
					// the parent's remaining children are not placed in this call.
					if (d.getLevel() != -1) {
						if (d.getLevel() != level + 1) {
							break;
						}
					}
					// Type 2 marks a channel fed by another channel; roots keep type 3.
					d.setWiringType(2);
					d.setLevel(level + 1);

					channelDatas.add(d);

					hashHigher.put(infoId, data);

					List<String> list = hashLevel.get((level + 1) + "");
					if (list == null || list.size() == 0) {
						list = new ArrayList<String>();
					}
					list.add(infoId);
					hashLevel.put((level + 1) + "", list);

					List<ChannelData> dataList = hashChannel.get(channelId);
					if (dataList == null || dataList.size() == 0) {
						dataList = new ArrayList<ChannelData>();
					}
					dataList.add(d);
					hashChannel.put(channelId, dataList);

					getLoopData(infoId, d, level + 1);
				}
			}
		}
	}

	/**
	 * 按数据库中的接线关系排列线路
	 */
	private void setWiring() {
		// Orders channelDatas by upstream links stored in WiringDB rather than links in the data:
		// unlinked channels and the total row come first, then one group per top-level channel,
		// the groups sorted by numeric id.
		channelDatas.clear();

		if (StaticDatas.realTimeData != null) {
			if (StaticDatas.realTimeData.getDatas().size() > 0) {
				List<ChannelData> list = new ArrayList<ChannelData>();
				HashMap<String, List<ChannelData>> hashKey = new HashMap<String, List<ChannelData>>();

				if (StaticDatas.realTimeData.getLineDatas().size() > 0) {
					ChannelData data = new ChannelData();
					data.setInfoId("0");
					data.setName("年度总电量");
					data.setWiringType(3);
					data.setPower("0");
					list.add(data);
				}

				WiringDB db = new WiringDB(this);
				db.open();

				for (ChannelData data : StaticDatas.realTimeData.getDatas()) {
					data.setWiringType(3);

					String channelId = data.getInfoId();
					String channelName = data.getName();
					String totalChannelId = db.getTotalChannelId(channelId);

					// key is the group a channel belongs to: its upstream id, or its own id when
					// it sits directly on the incoming line.
					if (totalChannelId != null && totalChannelId.length() > 0) {
						L.i("data：：" + data.toString());
						String key = totalChannelId;
						if (totalChannelId.equals("-1")) {
							key = channelId;
						}

						// Type is 1 for a direct channel and 2 for one with an upstream channel,
						// and it falls back to 1 when the StaticDatas.channelDatas map is
						// non-empty and lacks the upstream id.
						if (db.checkTotalChannel(key)) {
							if (totalChannelId.equals("-1")) {
								data.setWiringType(1);
							} else {
								data.setWiringType(2);
							}
							if (!totalChannelId.equals("-1") && StaticDatas.channelDatas != null) {
								if (StaticDatas.channelDatas.size() > 0) {
									if (!StaticDatas.channelDatas.containsKey(totalChannelId)) {
										data.setWiringType(1);
									}
								}
							}
						}

						List<ChannelData> dataList = hashKey.get(key);
						if (dataList == null) {
							dataList = new ArrayList<ChannelData>();
							hashKey.put(key, dataList);
						}

						// A group's own top channel goes to the front. Any other channel looks at
						// its grandparent: none puts it in the ungrouped list, "-1" keeps it in
						// its parent's group, and anything else climbs to the top ancestor's
						// group, so D→C→B→A(-1) places D with A.
						if (channelId != null && channelId.equals(key)) {
							dataList.add(0, data);
						} else {
							String str = db.getTotalChannelId(totalChannelId);
							if (str != null && str.length() > 0) {
								try {
									if (str.equals("-1")) {
										dataList.add(data);
									} else {
										wiringDatas.clear();
										String endChannelId = getParentChannelId(db, str);

										if (endChannelId != null && endChannelId.length() > 0 && !endChannelId.equals("-1")) {
											List<ChannelData> dlist = hashKey.get(endChannelId);
											if (dlist == null) {
												dlist = new ArrayList<ChannelData>();
												hashKey.put(endChannelId, dlist);
											}
											dlist.add(data);
										} else {
											// The climb gave no usable id or gave "-1", so the
											// channel is listed without a group.
											list.add(data);
										}
									}
								} catch (Exception e) {
								}
							} else {
								list.add(data);
							}
						}
					} else {
						list.add(data);
					}
				}

				db.close();

				channelDatas.addAll(list);

				Set<String> set = hashKey.keySet();
				List<String> dlList = new ArrayList<String>(set);
				// Numeric keys sort ascending; equal numbers and any pair with a non-numeric or
				// null key return 1.
				Collections.sort(dlList, new Comparator<Object>() {
					@Override
					public int compare(Object object1, Object object2) {
						String key1 = (String) object1;
						String key2 = (String) object2;

						if (key1 != null && key2 != null) {
							if (Tooles.isNumber(key1) && Tooles.isNumber(key2)) {
								if (Integer.parseInt(key1) < Integer.parseInt(key2)) {
									return -1;
								} else {
									return 1;
								}
							} else {
								return 1;
							}
						} else {
							return 1;
						}
					}
				});

				// Groups are appended after the ungrouped list in sorted key order.
				for (String key : dlList) {
					List<ChannelData> dataList = hashKey.get(key);
					channelDatas.addAll(dataList);
				}

				list.clear();
				hashKey.clear();
			}
		}
	}

	/**
	 * Climbs upstream links from channelId and returns the topmost channel whose own link is "-1".
	 * Example with B→A and A→-1: from B it recurses to A, whose link is "-1", so A is returned. A
	 * link to itself, a link to an id already in wiringDatas, or an empty or null link ends the
	 * climb and returns that link's value.
	 */
	private String getParentChannelId(WiringDB db, String channelId) {
		wiringDatas.add(channelId);
		String endChannelId = db.getTotalChannelId(channelId);
		if (endChannelId == null || endChannelId.length() == 0 || !endChannelId.equals(channelId)) {
			if (endChannelId == null || endChannelId.length() == 0 || !wiringDatas.contains(endChannelId)) {
				if (endChannelId != null && endChannelId.length() > 0 && !endChannelId.equals("-1")) {
					endChannelId = getParentChannelId(db, endChannelId);
				}
				// Only a "-1" result is replaced by the current id, which is how the top channel
				// passes itself back down the recursion unchanged.
				if (endChannelId == null || endChannelId.length() == 0 || !endChannelId.equals("-1")) {

				} else {
					endChannelId = channelId;
				}
			}
		}
		return endChannelId;
	}

}
