/*
 * Supplies the channel cells of a three-column grid for AddTimerLatActivity, drawing on the shared
 * StaticDatas.realTimeData list. The list is re-read only in getCount, and getItem and getView use
 * whatever getCount last cached. A recycled cell is inflated from limit_cell and sized from the
 * screen width once, then repainted on each getView from the channel's on state, deadline flag,
 * name and the activity's selection lookup. Strips above the first row and below the last row
 * frame the grid.
 */
package com.quarivel.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivel.activity.AddTimerLatActivity;
import com.quarivel.activity.R;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.ChannelData;
import com.quarivel.toole.Tooles;

import java.util.List;

/**
 * 添加定时器数据配置适配器
 */
public class AddTimerLatAdapter extends BaseAdapter {

	/**
	 * Obtained by casting the constructor's context, which throws ClassCastException unless it is
	 * AddTimerLatActivity; used for display metrics, colors and curSelectDatas.
	 */
	private AddTimerLatActivity activity;
	/**
	 * Cached channel list; null until getCount runs with realTimeData set, and refreshed only
	 * there.
	 */
	private List<ChannelData> datas;

	private LayoutInflater layoutInflater;

	public AddTimerLatAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		this.activity = (AddTimerLatActivity) context;
	}

	@Override
	public int getCount() {
		if (null != StaticDatas.realTimeData) {
			datas = StaticDatas.realTimeData.getDatas();
			return datas.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (null != datas) {
			return datas.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Layout sizes are set just once, when the cell is first inflated; a reused cell keeps
		// them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.limit_cell, null);

			holder.topView = convertView.findViewById(R.id.cell_top);
			holder.bottomView = convertView.findViewById(R.id.cell_bottom);

			holder.bgView = (LinearLayout) convertView
					.findViewById(R.id.limitcell_bg);
			holder.itemView = (LinearLayout) convertView
					.findViewById(R.id.limitcell_item);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.limitcell_item_name);
			holder.stateView = (TextView) convertView
					.findViewById(R.id.limitcell_item_state);

			holder.iconView = (ImageView) convertView
					.findViewById(R.id.limitcell_item_icon);

			// 屏幕宽度
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// item宽高
			int width_item = 15 * dm.widthPixels / 480;
			// Three cells per row between six margins; for a 1080 px screen: margin 15 * 1080 /
			// 480 = 33, cell (1080 - 198) / 3 = 294, background 294 + 38 = 332.
			int width_item_2 = (dm.widthPixels - width_item * 6) / 3;
			int height_bg = 17 * dm.widthPixels / 480;
			// 设置item宽高
			holder.bgView.getLayoutParams().height = width_item_2 + height_bg;
			holder.itemView.getLayoutParams().width = width_item_2;
			holder.itemView.getLayoutParams().height = width_item_2;
			// 设置TexteView宽度
			int width_text = 20 * dm.widthPixels / 480;
			holder.nameView.getLayoutParams().width = width_item_2
					- width_text;
			// 设置ImageView宽高
			int height_icon = 10 * width_item_2 / 27;
			holder.iconView.getLayoutParams().width = height_icon;
			holder.iconView.getLayoutParams().height = height_icon;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Leaves the cell untouched if nothing is cached yet or the position is past the cached
		// list.
		if (datas != null && position < datas.size()) {

			ChannelData channel = datas.get(position);
			boolean oc = channel.isOc();
			boolean isDeadLine = channel.isDeadLine();

			String ids = channel.getInfoId();
			boolean isSelected = true;
			// Selected only when the lookup exists, the channel has an info id and the lookup
			// returns an entry for it.
			if (activity.curSelectDatas == null || ids == null
					|| activity.curSelectDatas.get(ids) == null) {
				isSelected = false;
			}

			String name = channel.getName();

			int bgId = R.drawable.limit_off_bg;
			// The on state and deadline flag together pick one of four backgrounds.
			if (oc) {
				if (isDeadLine) {
					bgId = R.drawable.limit_deadline_on_bg;
				} else {
					bgId = R.drawable.limit_on_bg;
				}
			} else {
				if (isDeadLine) {
					bgId = R.drawable.limit_deadline_off_bg;
				} else {
					bgId = R.drawable.limit_off_bg;
				}
			}

			// The channel rides on the item view's tag so it can be recovered from the view alone.
			holder.itemView.setTag(channel);

			holder.itemView.setBackgroundResource(bgId);

			holder.itemView.setSelected(isSelected);

			String nameTest = holder.nameView.getText().toString();

			// The existing text is compared first so an unchanged name is not set again.
			if (nameTest == null || name == null || !nameTest.equals(name)) {
				holder.nameView.setText(name);
			}

			int textColor = 0;
			if (oc) {
				textColor = activity.getResources().getColor(
						R.color.switch_on);
			} else {
				textColor = activity.getResources().getColor(
						R.color.switch_off);
			}
			holder.nameView.setTextColor(textColor);

			String stateText = "已通";
			if (oc) {
				stateText = "已通";
			} else {
				stateText = "已断";
			}
			holder.stateView.setText(stateText);

			// 设置ImageView显示
			int iconId = Tooles.getChannelIcon(name);
			holder.iconView.setImageResource(iconId);

			// Rows are size / 3 rounded up: 9 channels give 3 rows exactly, 10 give 3 plus 1 for
			// the remainder, so 4.
			int cellCount = datas.size() % 3;
			int cellLines = datas.size() / 3;
			if (cellCount != 0) {
				cellLines += 1;
			}

			int curLine = position / 3 + 1;
			// A one-row grid shows both strips; otherwise the top strip appears only on row 1 and
			// the bottom strip only on the last row.
			if (curLine == 1 && curLine == cellLines) {// 只有一行时首尾都显示
				holder.topView.setVisibility(View.VISIBLE);
				holder.bottomView.setVisibility(View.VISIBLE);
			} else {
				// 第一行
				if (curLine == 1) {
					holder.topView.setVisibility(View.VISIBLE);
				} else {
					holder.topView.setVisibility(View.GONE);
				}
				// 最后一行
				if (curLine == cellLines) {
					holder.bottomView.setVisibility(View.VISIBLE);
				} else {
					holder.bottomView.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		private View topView;
		private View bottomView;

		private LinearLayout bgView;
		private LinearLayout itemView;
		private TextView nameView;
		private TextView stateView;
		private ImageView iconView;
	}
}
