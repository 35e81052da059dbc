/*
 * Feeds a grid of appliance cells from the shared StaticDatas.eleApplData list and ends it with
 * one extra add cell after the real entries. getCount refreshes the cached datas list from that
 * shared source, and getView reads that cache, so getView works from whatever list the latest
 * getCount call picked up. Each new cell is sized once from the screen width and then reused
 * through a ViewHolder tag. Each bind switches the cell between the add and appliance looks, and
 * shows the top or bottom spacer on the first and last rows.
 */
package com.quarivel.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarivel.activity.R;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.EleApplRecData;

import java.util.List;

public class EleApplAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<EleApplRecData> datas;

	public EleApplAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count is the entries plus one trailing add cell, and with no shared data only the
		// add cell exists: 4 appliances give 5 cells.
		if (StaticDatas.eleApplData != null) {
			datas = StaticDatas.eleApplData.getDatas();
			return datas.size() + 1;
		} else
			return 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; each cell's item view and delete button carry their
		// position as a tag.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated cell is measured and sized; a recycled cell keeps those sizes
		// and comes back through its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.eleappl_cell, null);
			holder.topView = convertView.findViewById(R.id.cell_top);
			holder.bottomView = convertView.findViewById(R.id.cell_bottom);
			holder.bgView = (LinearLayout) convertView.findViewById(R.id.cell_bg);
			holder.itemView = (RelativeLayout) convertView.findViewById(R.id.eleapplcell_item);
			holder.cellView = (LinearLayout) convertView.findViewById(R.id.eleapplcell);
			holder.deleteButton = (Button) convertView.findViewById(R.id.eleapplcell_delete);
			holder.nodeView = (TextView) convertView.findViewById(R.id.eleapplcell_node);
			holder.nameView = (TextView) convertView.findViewById(R.id.eleapplcell_name);
			holder.powerView = (TextView) convertView.findViewById(R.id.eleapplcell_power);
			// The adapter's Context must be an Activity, since the screen width is read through
			// that Activity's window manager.
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// 图片间隔，按480宽度下15像素缩放
			int img_margin = 15 * metrics.widthPixels / 480;
			// 4个图片间隔，剩余宽度平分3份
			int img_width = (metrics.widthPixels - img_margin * 4) / 3;
			// 图片高度与宽度相同
			int img_height = img_width;
			// txt_width uses the same 15-per-480 scale as the margin and is taken off the width of
			// the two text views below.
			int txt_width = 15 * metrics.widthPixels / 480;
			// 上间隔
			int padding_top = 40 * metrics.widthPixels / 480;
			// At 1080 pixels wide, the margin is 15*1080/480 = 33, the image is (1080 - 132)/3 =
			// 316 wide and high, and the top padding is 90, so the background is 406 high and the
			// text views are 316 - 33 = 283 wide.
			int bg_height = img_height + padding_top;
			holder.bgView.getLayoutParams().height = bg_height;
			holder.itemView.getLayoutParams().width = img_width;
			holder.itemView.getLayoutParams().height = img_height;
			// 设置左边对齐文字，左侧显示的位置
			holder.nameView.getLayoutParams().width = img_width - txt_width;
			holder.nodeView.getLayoutParams().width = img_width - txt_width;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any position past the last entry, or every position when no list was cached, is drawn as
		// the add cell; tag -1 on its item view tells it apart from any data index.
		if (this.datas == null || position >= this.datas.size()) {
			holder.itemView.setBackgroundResource(R.drawable.icon_dianqi_tianjia);
			// 添加按钮
			holder.cellView.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			holder.itemView.setTag(-1);
		} else {
			holder.itemView.setBackgroundResource(R.drawable.icon_dianqi);
			holder.cellView.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);

			EleApplRecData data = this.datas.get(position);
			// The channel is looked up in StaticDatas.nodeDatas; with no match the node label is
			// left blank.
			String node = StaticDatas.nodeDatas.get(data.getChannel());
			if (node == null)
				node = "";
			String name = data.getName();
			String power = data.getPower() + "瓦";

			// The node and name texts are set only when they differ from what the recycled cell
			// already shows, while the power text is always set.
			String shownNode = holder.nodeView.getText().toString();
			if (shownNode == null || node == null || !shownNode.equals(node))
				holder.nodeView.setText(node);
			String shownName = holder.nameView.getText().toString();
			if (shownName == null || name == null || !shownName.equals(name))
				holder.nameView.setText(name);
			holder.powerView.setText(power);
			holder.itemView.setTag(position);
			holder.deleteButton.setTag(position);
		}

		// Rows hold two cells each: 4 entries give 5 cells, 5 % 2 = 1 so lines = 2 + 1 = 3, and
		// position 4 lands in row 4/2 + 1 = 3, the last row.
		int dataCount = (this.datas != null ? (this.datas.size() + 1) : 1);
		// 取模 0：扩充大小正好整除2，1：余1
		int plus = dataCount % 2;
		// 行数
		int lines = dataCount / 2;
		// 多余一个
		if (plus != 0)
			lines = lines + 1;
		// 当前第几行
		int linePosition = position / 2 + 1;
		// A single row shows both spacers; otherwise the first row shows only the top spacer, the
		// last row only the bottom one, and the middle rows neither.
		if (linePosition == 1 && linePosition == lines) {
			holder.topView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.VISIBLE);
		} else if (linePosition == 1) {
			holder.topView.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.GONE);
		} else if (linePosition == lines) {
			holder.topView.setVisibility(View.GONE);
			holder.bottomView.setVisibility(View.VISIBLE);
		} else {
			holder.topView.setVisibility(View.GONE);
			holder.bottomView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the child views of one cell and is stored as the cell's tag, so a rebind needs no
	 * findViewById.
	 */
	class ViewHolder {
		private View topView;
		private View bottomView;
		private LinearLayout bgView;
		private RelativeLayout itemView;
		private LinearLayout cellView;
		private Button deleteButton;
		private TextView nodeView;
		private TextView nameView;
		private TextView powerView;
	}

}
