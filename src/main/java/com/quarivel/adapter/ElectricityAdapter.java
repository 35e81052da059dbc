/*
 * Builds the rows of the electricity list, one per entry of the activity's channelDatas, showing
 * each channel's current-month, last-month and yearly figures. getView picks a plain cell or a
 * shunt cell. Shunt cells get their tree connector lines from setLine, which climbs the parent
 * chain through setHigherLine using the activity's hashChannel and hashHigher maps. Row 0 with
 * infoId "0" instead shows totals that setTotalEle sums over the channel ids stored in WiringDB.
 * Row 0 also posts its yearly value to the activity's handler.
 */
package com.quarivel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarivel.activity.ElectricityActivity;
import com.quarivel.activity.R;
import com.quarivel.common.StaticDatas;
import com.quarivel.db.WiringDB;
import com.quarivel.model.ChannelData;
import com.quarivel.model.ElectricityData;
import com.quarivel.model.ElectricityRecData;
import com.quarivel.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

public class ElectricityAdapter extends BaseAdapter
{
	private LayoutInflater layoutInflater;
	private ElectricityActivity activity;
	private ElectricityData electricityData;
	/**
	 * Current month counted from 1, because Time.month counts from 0; it is taken in the GMT+8
	 * zone when the adapter is built.
	 */
	private int month;
	/**
	 * The context must be an ElectricityActivity, since the adapter reads its channel lists,
	 * lookup maps, electricityData and handler directly.
	 */
	public ElectricityAdapter(Context context)
	{
		layoutInflater = LayoutInflater.from(context);
		activity = (ElectricityActivity) context;
		electricityData = activity.electricityData;

		Time time = new Time("GMT+8");
		time.setToNow();
		month = time.month + 1;
	}

	/**
	 * Reports no rows until StaticDatas.realTimeData is non-null, even if channelDatas already
	 * holds entries.
	 */
	public int getCount()
	{
		return StaticDatas.realTimeData != null ? activity.channelDatas.size() : 0;
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * A position past the end of channelDatas keeps curChannelData null and wiringType 3, so it
	 * gets a plain cell with no text set.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View myView;
		ViewHolder holder = null;
		
		int size = activity.channelDatas.size();
		String nodeName = "";
		int wiringType = 3;
		ChannelData curChannelData = null;
		if(position < size){
			curChannelData = activity.channelDatas.get(position);
			nodeName = curChannelData.getName();
			wiringType = curChannelData.getWiringType();
		}
		TextView iNode = null;
		TextView iMonth = null;
		TextView iLastMonth = null;
		TextView iTotal = null;
		ImageView iIcon = null;
		
		// A shunt cell is inflated fresh on every call and convertView is ignored, so the
		// connector views that setLine adds to rlCustom never carry over from another row;
		// position 0 always uses the plain cell.
		if(position > 0 && wiringType == 2){//分流单元
			ShuntViewHolder shuntViewHolder = new ShuntViewHolder();
			myView = layoutInflater.inflate(R.layout.electricity_shunt_cell, null);
			shuntViewHolder.itemView = (RelativeLayout) myView.findViewById(R.id.electricity_item);
			shuntViewHolder.nodeView = (TextView) myView.findViewById(R.id.eleitem_node);
			shuntViewHolder.rlCustom = (RelativeLayout) myView.findViewById(R.id.rlCustom);
			shuntViewHolder.monthView = (TextView) myView.findViewById(R.id.eleitem_month);
			shuntViewHolder.lastMonthView = (TextView) myView.findViewById(R.id.eleitem_lastmonth);
			shuntViewHolder.yearView = (TextView) myView.findViewById(R.id.eleitem_year);
			shuntViewHolder.iconView = (ImageView) myView.findViewById(R.id.eleitem_icon);
			shuntViewHolder.lineView = myView.findViewById(R.id.eleitem_line);
			shuntViewHolder.wiringView = myView.findViewById(R.id.eleitem_wl);
			shuntViewHolder.wiringView1 = myView.findViewById(R.id.eleitem_wl1);
			shuntViewHolder.eleitemWlbg = (LinearLayout) myView.findViewById(R.id.eleitem_wlbg);
			shuntViewHolder.eleitemHlbg = (LinearLayout) myView.findViewById(R.id.eleitem_hlbg);
			myView.setTag(shuntViewHolder);
			
			this.setLine(shuntViewHolder, position,  curChannelData);
			
			iNode = shuntViewHolder.nodeView;
			iMonth = shuntViewHolder.monthView;
			iLastMonth = shuntViewHolder.lastMonthView;
			iTotal = shuntViewHolder.yearView;
			iIcon = shuntViewHolder.iconView;
		}
		else
		{
			// Shunt cells are tagged with a ShuntViewHolder, so the instanceof test lets only
			// plain cells be recycled here.
			if (convertView != null && convertView.getTag() instanceof ViewHolder)
			{
				holder = (ViewHolder) convertView.getTag();
				myView = convertView;
			}
			else
			{
				holder = new ViewHolder();
				myView = layoutInflater.inflate(R.layout.electricity_cell, null);
				holder.itemView = (RelativeLayout) myView.findViewById(R.id.electricity_item);
				holder.nodeView = (TextView) myView.findViewById(R.id.eleitem_node);
				holder.monthView = (TextView) myView.findViewById(R.id.eleitem_month);
				holder.lastMonthView = (TextView) myView.findViewById(R.id.eleitem_lastmonth);
				holder.yearView = (TextView) myView.findViewById(R.id.eleitem_year);
				holder.iconView = (ImageView) myView.findViewById(R.id.eleitem_icon);
				holder.bottomView = myView.findViewById(R.id.eleitem_bottom);
				myView.setTag(holder);
			}
			
			// Reset first because a recycled view may come from row 0, where the bottom view was
			// made visible.
			holder.bottomView.setVisibility(View.GONE);
			
			if(position == 0 && curChannelData != null 
					&& curChannelData.getInfoId() != null 
					&& curChannelData.getInfoId().equals("0"))
			{
				holder.bottomView.setVisibility(View.VISIBLE);
			}
			
			iNode = holder.nodeView;
			iMonth = holder.monthView;
			iLastMonth = holder.lastMonthView;
			iTotal = holder.yearView;
			iIcon = holder.iconView;
		}
		
		if(curChannelData != null){
			
			String _nodeName = iNode.getText().toString();
			// Text is only replaced when it differs from what the recycled view already shows.
			if(_nodeName == null || nodeName == null || !_nodeName.equals(nodeName))
			{
				iNode.setText(nodeName);
			}
			
			String infoId = curChannelData.getInfoId();
			// Re-read from the activity on every call rather than using the copy taken in the
			// constructor, so a newly loaded electricityData is picked up.
			electricityData = activity.electricityData;
			ElectricityRecData eleRecData = null;
			if (infoId != null && infoId.length() > 0)
			{
				if (electricityData != null && electricityData.getDatas().size() > 0)
				{
					eleRecData = electricityData.getDatas().get(infoId);
				}
			}
			String power = curChannelData.getPower();
			
			if (power != null && power.length() > 0)
			{
				float powerF = Math.abs( Float.parseFloat(power) );
				
				String ele = "";
				String mele = "";
				String yele = "";
				// The absolute power is cut down to one decimal, not rounded, for example 0.07
				// becomes floor(0.7)/10 = 0.0, shown as "0"; this value is the fallback for the
				// month and year figures below.
				String singleEle = "" + (float)Math.floor(powerF * 10) / 10;
				if ( singleEle.equals("0.0") )
				{
					singleEle = "0";
				}
				if( eleRecData != null )
				{
					ele = eleRecData.getLast_electricity();
					mele = eleRecData.getCurmonth_electricity();
					yele = eleRecData.getCuryear_electricity();
					if (ele == null)
					{
						ele = "0";
					}
					// Values that Tooles.isNumber rejects are shown exactly as received; valid
					// ones are cut to three decimals, for example 12.3456 becomes
					// floor(12345.6)/1000 = 12.345.
					if (ele.length() > 0 && Tooles.isNumber(ele))
					{
						float eleF = Float.parseFloat(ele);
						if (eleF < 0)
						{
							ele = "0";
						}
						else
						{
							ele = ""
									+ (float) Math.floor(Math.abs(eleF) * 1000) / 1000;
							if ( ele.equals("0.0") )
							{
								ele = "0";
							}
						}
					}
					if (mele == null)
					{
						mele = "0";
					}
					if (mele.length() > 0 && Tooles.isNumber(mele))
					{
						float meleF = Float.parseFloat(mele);
						// A negative monthly figure is replaced by the power value computed above.
						if (meleF < 0)
						{
							mele = singleEle;
						}
						else
						{
							mele = ""
							+ (float) Math.floor(Math.abs(meleF) * 1000) / 1000;
							if ( mele.equals("0.0") )
							{
								mele = "0";
							}
						}
					}
					
					if (yele == null)
					{
						yele = singleEle;
					}
					if (yele != null && yele.length() > 0 && Tooles.isNumber(yele))
					{
						float yeleF = Float.parseFloat(yele);
						if (yeleF < 0)
						{
							yele = mele;
						}
						else
						{
							yele = ""
									+ (float) Math.floor(Math.abs(yeleF) * 1000) / 1000;
							if ( yele.equals("0.0") )
							{
								yele = "0";
							}
						}
					}
					
				}
				else // 无月年数据
				{
					mele = "0";
					ele = "0";
					yele = singleEle;
				}
				
				// The summary row replaces its own figures with the sums from setTotalEle; a null
				// result, when StaticDatas.channelDatas is empty, leaves them unchanged.
				if(position == 0 && infoId != null && infoId.equals("0")){
					String resultEle[] = this.setTotalEle(mele, ele, yele);
					if(resultEle != null && resultEle.length == 3){
						mele = resultEle[0];
						ele = resultEle[1];
						yele = resultEle[2];
					}
				}
				
				if(mele == null){
					mele = "";
				}
				if(ele == null){
					ele = "";
				}
				if (yele == null)
				{
					yele = "";
				}
				
				iMonth.setText(mele);
				iTotal.setText(yele);
				iLastMonth.setText(ele);
				
				// Only the first row sends its yearly figure to the activity as a message with
				// what = 1, under the key "number".
				if(position == 0){
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("number", yele);
					msg.setData(bundle);
					activity.handler.sendMessage(msg);
				}
			}
			// The channel and the row position are stored as tags so code reading these views can
			// recover which channel a view belongs to.
			iNode.setTag(curChannelData);
			iIcon.setTag(curChannelData);
			iIcon.setTag(R.id.tag_position, position);
		}
		return myView;
	}
	
	/**
	 * 路由器自身
	 */
	private void setLine(ShuntViewHolder item , int position , ChannelData curChannelData)
	{
		if(curChannelData != null){
			String index = curChannelData.getInfoId();
			String totalChannelId = curChannelData.getTotalChannelId();
			List<ChannelData> curTCDList = activity.hashChannel.get(totalChannelId);//同级
			List<ChannelData> curICDList = activity.hashChannel.get(index);//子级
			
			List<ChannelData> higherChannels = new ArrayList<ChannelData>();
			ChannelData higherChannel = activity.hashHigher.get(index);
			if(higherChannel != null && higherChannel.getInfoId() != null && higherChannel.getInfoId().length() > 0)
			{
				String higherInfoId = higherChannel.getInfoId();
				higherChannels = activity.hashChannel.get(higherInfoId);//上级同级
			}
			
			int curLevel = curChannelData.getLevel();
			
			// At level 1 the channel itself is passed to setHigherLine; deeper levels pass the
			// parent.
			if(curLevel == 1){//二级，有上级，上级无同级，中间只有一条线
				item.lineView.setVisibility(View.GONE);
				item.wiringView.setVisibility(View.VISIBLE);
				item.eleitemWlbg.setVisibility(View.VISIBLE);
				this.setHigherLine(item, curChannelData, curLevel);
			}
			else{
				item.lineView.setVisibility(View.GONE);
				item.wiringView.setVisibility(View.VISIBLE);
				item.eleitemWlbg.setVisibility(View.VISIBLE);
				item.eleitemHlbg.setVisibility(View.VISIBLE);
				this.setHigherLine(item, higherChannel, curLevel);
				
				if(curTCDList != null && curTCDList.size() > 0){
					if(curTCDList.size() == 1){//条件添加----同级中只有一个，不用换行
						item.eleitemHlbg.setVisibility(View.INVISIBLE);
						item.wiringView1.setVisibility(View.GONE);
						
						// Each value of type leads to the same choice, add3View with children and
						// add2View without; type is only used alongside hiding the wiring
						// background for the last list row at level 2.
						int type = 0;//0:接口字段不同,有子集---1:无下级---2:有下级
						if(higherChannels != null && higherChannels.size() > 0){
							ChannelData lastHigher = higherChannels.get(higherChannels.size() - 1);//最后上级
							// Matching the id of the last entry in the parent's children list
							// means this channel is its parent's last child.
							if(lastHigher.getInfoId().equals(index)){//最后上级是本身
								if(curLevel == 2){//二级
									if(position + 1 < activity.channelDatas.size()){
										type = 0;
									}
									else{
										type = 1;
										item.eleitemWlbg.setVisibility(View.INVISIBLE);
									}
								}
								else{
									type = 1;
								}
							}
							else{
								if(curLevel == 2){
									type = 0;
								}
								else{//最后上级不是本身,二级及以上
									type = 2;
								}
							}
						}
						else{//二级，上级无同级
							item.eleitemWlbg.setVisibility(View.INVISIBLE);
						}
						
						if(type == 0){
							if(curICDList != null && curICDList.size() != 0)
							{
								item.rlCustom.addView(this.add3View(curChannelData.getLevel()));
							}
							else
							{
								item.rlCustom.addView(this.add2View(curChannelData.getLevel()));
							}
						}
						else if(type == 1){
							if(curICDList != null && curICDList.size() != 0)
							{
								item.rlCustom.addView(this.add3View(curChannelData.getLevel()));
							}
							else
							{
								item.rlCustom.addView(this.add2View(curChannelData.getLevel()));
							}
						}
						else if(type == 2){
							if(curICDList != null && curICDList.size() != 0)
							{
								item.rlCustom.addView(this.add3View(curChannelData.getLevel()));
							}
							else
							{
								item.rlCustom.addView(this.add2View(curChannelData.getLevel()));
							}
						}
						
					}
					else{
						if(curLevel == 2){
							item.eleitemHlbg.setVisibility(View.VISIBLE);
						}
						else{
							item.eleitemHlbg.setVisibility(View.INVISIBLE);
						}
						// Among several siblings, the last one gets add3View or add2View, closing
						// the line; a non-last sibling with children gets add4View unless it is
						// its parent's last child or no parent list exists; a non-last sibling
						// without children gets add5View.
						ChannelData lastCurTCD = curTCDList.get(curTCDList.size() - 1);
						if(lastCurTCD.getInfoId().equals(index)){//同级最后一个
							if(curICDList != null && curICDList.size() != 0){//有下级
								item.rlCustom.addView(this.add3View(curChannelData.getLevel()));
							}else{
								item.rlCustom.addView(this.add2View(curChannelData.getLevel()));
							}
						}else{
							if(curICDList != null && curICDList.size() != 0){//有下级
								if(higherChannels != null && higherChannels.size() > 0){//有上级
									ChannelData lastHigher = higherChannels.get(higherChannels.size() - 1);//最后上级
									if(lastHigher.getInfoId().equals(index)){//最后上级是本身
										item.rlCustom.addView(this.add3View(curChannelData.getLevel()));
									}else{//最后上级不是本身
										item.rlCustom.addView(this.add4View(curChannelData.getLevel()));
									}
								}else{//无上级
									item.rlCustom.addView(this.add3View(curChannelData.getLevel()));
								}
							}else{
								item.rlCustom.addView(this.add5View(curChannelData.getLevel()));
							}
						}
					}
				}
				else{
					item.eleitemWlbg.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * 生成上级竖线连接路由器
	 * @param curLevel 子集层级
	 */
	private void setHigherLine(ShuntViewHolder item ,ChannelData curChannelData, int curLevel)
	{
		if(curChannelData != null){
			String higherInfoId = curChannelData.getInfoId();
			String higherTotalChannelId = curChannelData.getTotalChannelId();
			List<ChannelData> highICDList = activity.hashChannel.get(higherInfoId);//上级的子集
			List<ChannelData> highTCDList = activity.hashChannel.get(higherTotalChannelId);//同级
			

			List<ChannelData> highHigherList = new ArrayList<ChannelData>();//上上级同级
			ChannelData highHigher = activity.hashHigher.get(higherInfoId);//上上级子级
			if(highHigher != null && highHigher.getInfoId() != null && highHigher.getInfoId().length() > 0)
			{
				String highHigherInfoId = highHigher.getInfoId();
				highHigherList = activity.hashChannel.get(highHigherInfoId);
			}
			
			this.setHigherLine(item, highHigher, curLevel);
			
			int higherLevel = curChannelData.getLevel();
			if(higherLevel > 2){//两级以上
				// The line continues past this row only when the ancestor is not the last of its
				// parent's children; a list of one child never draws here.
				if(highHigherList != null && highHigherList.size() > 1){
					for(int k = 0; k < highHigherList.size(); k++){
						if(highHigherList.get(k).getInfoId().equals(higherInfoId)){
							if(k != highHigherList.size() - 1){
								item.rlCustom.addView(this.add1View(curChannelData.getLevel()));
							}
						}
					}
				}
			}
			else if(higherLevel == 1){//一级及以下，只有一条线
				if(highTCDList != null && highTCDList.size() > 0){
					if(highTCDList.size() == 1){//同级只有一个
						item.eleitemWlbg.setVisibility(View.INVISIBLE);
						if(highICDList != null && highICDList.size() != 0){//有子集
							// A lone level-1 channel with exactly one child shows the second
							// wiring view only when called for a level-1 row.
							if(highICDList.size() == 1 && higherLevel == curLevel){
								item.eleitemWlbg.setVisibility(View.VISIBLE);
								item.wiringView.setVisibility(View.INVISIBLE);
								item.wiringView1.setVisibility(View.VISIBLE);
							}
							else{
								item.wiringView1.setVisibility(View.INVISIBLE);
							}
						}
						else{
							item.wiringView1.setVisibility(View.INVISIBLE);
						}
					}
					else {
						ChannelData lastTCD = highTCDList.get(highTCDList.size() - 1);
						if(lastTCD.getInfoId().equals(higherInfoId)){
							//最后一条线
							item.eleitemWlbg.setVisibility(View.VISIBLE);
							item.wiringView.setVisibility(View.INVISIBLE);
							item.wiringView1.setVisibility(View.GONE);
						}
						else {//不是最后
							item.eleitemWlbg.setVisibility(View.VISIBLE);
							if(highICDList != null && highICDList.size() != 0){
								item.wiringView.setVisibility(View.VISIBLE);
								item.wiringView1.setVisibility(View.VISIBLE);
							}
							else{
								item.wiringView.setVisibility(View.VISIBLE);
								item.wiringView1.setVisibility(View.GONE);
							}
						}
					}
				}
				else{//无同级
					item.eleitemWlbg.setVisibility(View.INVISIBLE);
					item.wiringView1.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Returns the summed month, last-month and year figures of every channel id stored in
	 * WiringDB, or null when StaticDatas.channelDatas is null or empty. The database is closed
	 * before the loop, since only the id list is needed. Ids without a channel or power value are
	 * skipped. Each figure is cleaned as in getView but cut to one decimal, and the sums are cut
	 * again; for example monthly 1.26 and 2.38 become 1.2 and 2.3, summing to 3.5. Results use
	 * float text, so zero comes back as "0.0".
	 */
	private String[] setTotalEle(String month, String lastMonth, String year){
		String[] resultEle = null;
		if(StaticDatas.channelDatas != null && StaticDatas.channelDatas.size() != 0){
			WiringDB wiringDB = new WiringDB(activity);
			wiringDB.open();
			List<String> dids = wiringDB.getDatas();
			wiringDB.close();
			float totalMonth = 0;
			float totalLastMonth = 0;
			float totalYear = 0;
			for(String did : dids){
				ChannelData cd = StaticDatas.channelDatas.get(did);
				if(cd != null){
					String infoId = cd.getInfoId();
					electricityData = activity.electricityData;
					ElectricityRecData eleRecData = null;
					if (infoId != null && infoId.length() > 0)
					{
						if (electricityData != null && electricityData.getDatas().size() > 0)
						{
							eleRecData = electricityData.getDatas().get(infoId);
						}
					}
					String power = cd.getPower();
					if (power != null && power.length() > 0)
					{
						float powerF = Math.abs( Float.parseFloat(power) );
						
						String mele = "";
						String ele = "";
						String yele = "";
						
						String singleEle = "" + (float)Math.floor(powerF * 10) / 10;
						if ( singleEle.equals("0.0") )
						{
							singleEle = "0";
						}
						
						if( eleRecData != null )
						{
							ele = eleRecData.getLast_electricity();
							mele = eleRecData.getCurmonth_electricity();
							yele = eleRecData.getCuryear_electricity();
							if (ele == null)
							{
								ele = "0";
							}
							if (ele.length() > 0 && Tooles.isNumber(ele))
							{
								float eleF = Float.parseFloat(ele);
								if (eleF < 0)
								{
									ele = "0";
								}
								else
								{
									ele = ""
											+ (float) Math.floor(Math.abs(eleF) * 10) / 10;
									if ( ele.equals("0.0") )
									{
										ele = "0";
									}
								}
							}
							if (mele == null)
							{
								mele = "0";
							}
							if (mele.length() > 0 && Tooles.isNumber(mele))
							{
								float meleF = Float.parseFloat(mele);
								if (meleF < 0)
								{
									mele = singleEle;
								}
								else
								{
									mele = ""
											+ (float) Math.floor(Math.abs(meleF) * 10) / 10;
									if ( mele.equals("0.0") )
									{
										mele = "0";
									}
								}
							}
							
							if (yele == null)
							{
								yele = singleEle;
							}
							if (yele != null && yele.length() > 0 && Tooles.isNumber(yele))
							{
								float yeleF = Float.parseFloat(yele);
								if (yeleF < 0)
								{
									yele = mele;
								}
								else
								{
									yele = ""
											+ (float) Math.floor(Math.abs(yeleF) * 10) / 10;
									if ( yele.equals("0.0") )
									{
										yele = "0";
									}
								}
							}
						}
						else // 无月年数据
						{
							mele = "0";
							ele = "0";
							yele = singleEle;
						}
						
						// Figures that Tooles.isNumber rejects are left out of the sums rather
						// than stopping the loop.
						if(mele != null && Tooles.isNumber(mele)){
							totalMonth += Float.parseFloat(mele);
						}
						if(ele != null && Tooles.isNumber(ele)){
							totalLastMonth += Float.parseFloat(ele);
						}
						if(yele != null && Tooles.isNumber(yele)){
							totalYear += Float.parseFloat(yele);
						}
					}
				}
			}
			
			float myTotalMonth = (float)Math.floor(totalMonth * 10) / 10;
			float myTotalLastMonth = (float)Math.floor(totalLastMonth * 10) / 10;
			float myTotalYear = (float)Math.floor(totalYear * 10) / 10;
			
			String mMonth = "" + myTotalMonth;
			String mLastMonth = "" + myTotalLastMonth;
			String mYear = "" + myTotalYear;
			
			resultEle = new String[3];
			resultEle[0] = mMonth;
			resultEle[1] = mLastMonth;
			resultEle[2] = mYear;
		}
		return resultEle;
	}
	
	/**
	 * 1横线竖线
	 */
	private ImageView addImg1View(){
		ImageView iv = new ImageView(this.activity);
		iv.setBackgroundResource(R.drawable.ele_wiring1);
		return iv;
	}
	
	/**
	 * 2仅横线
	 */
	private ImageView addImg2View(){
		ImageView iv = new ImageView(this.activity);
		iv.setBackgroundResource(R.drawable.ele_wiring2);
		return iv;
	}
	/**
	 * 向上的线，竖 ---上级有同级
	 */
	private RelativeLayout add1View(int level){
		// Each addNView inflates its own connector layout and, above level 2, indents it by the
		// userlogin_back_ml dimension times (level - 2); for example level 4 gets twice that
		// dimension of left padding, while levels 1 and 2 get none.
		ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(this.activity).inflate(R.layout.ele_cell_wiring1, null);
		if(level > 2){
			int base = (int)this.activity.getResources().getDimension(R.dimen.userlogin_back_ml);
			viewGroup.setPadding(base * (level - 2), 0, 0, 0);
		}
		return (RelativeLayout)viewGroup;
	}
	/**
	 * 向左的线 ---无下级，无同级
	 */
	private RelativeLayout add2View(int level){
		ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(this.activity).inflate(R.layout.ele_cell_wiring2, null);
		if(level > 2){
			int base = (int)this.activity.getResources().getDimension(R.dimen.userlogin_back_ml);
			viewGroup.setPadding(base * (level - 2), 0, 0, 0);
		}
		return (RelativeLayout)viewGroup;
	}
	/**
	 * 向左上的线 ---无同级，有下级
	 */
	private RelativeLayout add3View(int level){
		ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(this.activity).inflate(R.layout.ele_cell_wiring3, null);
		if(level > 2){
			int base = (int)this.activity.getResources().getDimension(R.dimen.userlogin_back_ml);
			viewGroup.setPadding(base * (level - 2), 0, 0, 0);
		}
		return (RelativeLayout)viewGroup;
	}
	/**
	 * 向左上向竖的线 ---有同级，有下级
	 */
	private RelativeLayout add4View(int level){
		ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(this.activity).inflate(R.layout.ele_cell_wiring4, null);
		if(level > 2){
			int base = (int)this.activity.getResources().getDimension(R.dimen.userlogin_back_ml);
			viewGroup.setPadding(base * (level - 2), 0, 0, 0);
		}
		return (RelativeLayout)viewGroup;
	}
	/**
	 * 向左上向竖的线 ---有同级，无下级
	 */
	private RelativeLayout add5View(int level){
		ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(this.activity).inflate(R.layout.ele_cell_wiring5, null);
		if(level > 2){
			int base = (int)this.activity.getResources().getDimension(R.dimen.userlogin_back_ml);
			viewGroup.setPadding(base * (level - 2), 0, 0, 0);
		}
		return (RelativeLayout)viewGroup;
	}
	
	/**
	 * Cached child views of a plain cell, stored as the view's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder
	{
		private TextView nodeView;
		private TextView monthView;
		private TextView lastMonthView;
		private TextView yearView;
		private View bottomView;
		private ImageView iconView;
		private RelativeLayout itemView;
	}
	
	/**
	 * Child views of a shunt cell; setLine and setHigherLine toggle the wiring views and
	 * backgrounds, and add connector layouts to rlCustom.
	 */
	class ShuntViewHolder{
		private TextView nodeView;
		private TextView monthView;
		private TextView lastMonthView;
		private TextView yearView;
		private ImageView iconView;
		private RelativeLayout itemView;
		private View lineView;//竖线---上级无同级
		private View wiringView;//横线不超过两条---上级有同级(左右分级使用)---显示
		private View wiringView1;//横线超过两条---上级有同级，有几个分支就有几个子项
		private RelativeLayout rlCustom;//添加自定义View
		/**
		 * Wiring background panel, hidden where a row has no line running on below it.
		 */
		private LinearLayout eleitemWlbg;
        /**
         * Second background panel, shown at level 2 when the row has more than one sibling.
         */
        private LinearLayout eleitemHlbg;
	}
}
