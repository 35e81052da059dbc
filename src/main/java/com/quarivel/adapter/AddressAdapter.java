/*
 * Backs a draggable address list over a caller-supplied CommonData list, which it edits in place.
 * hideView, swapView and showHideView move a hidden slot that getView renders with an empty name.
 * Each change calls notifyDataSetChanged to redraw.
 */
package com.quarivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivel.activity.R;
import com.quarivel.model.CommonData;
import com.quarivel.toole.L;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private Context context;
	/**
	 * -1 means no row is hidden.
	 */
	private int hidePosition = -1;
	private List<CommonData> mList;

	public AddressAdapter(Context context, List<CommonData> list) {
		this.context = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.address_cell,
					null);
			holder.addrName = (TextView) convertView.findViewById(R.id.addr_name);
			holder.addrID = (TextView) convertView.findViewById(R.id.addr_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The hidden row keeps its view but shows no name.
		if (position != hidePosition) {
			holder.addrName.setText(mList.get(position).getName());
			holder.addrID.setText(mList.get(position).getLabel());
		} else {
			holder.addrName.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView addrName;
		TextView addrID;
		LinearLayout cellItem;
		LinearLayout cellAddItem;
	}

	/**
	 * 隐藏指定位置的item并刷新
	 */
	public void hideView(int pos) {
		hidePosition = pos;
		notifyDataSetChanged();
	}

	/**
	 * 移除指定位置的item
	 */
	public void removeView(int pos) {
		mList.remove(pos);
		notifyDataSetChanged();
	}

	/**
	 * 显示视图
	 */
	public void showHideView() {
		hidePosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * 将fromPos处的数据移到destPos，并隐藏destPos处的item
	 */
	public void swapView(int fromPos, int destPos) {
		L.i("拖动时：" + fromPos + "----destPos：" + destPos);
		// item的交换
		if (fromPos < destPos) {
			// Inserts a copy, then removes the original so the item lands at destPos: [A,B,C,D]
			// moving 0 to 2 becomes [A,B,C,A,D] then [B,C,A,D]; moving 3 to 1 becomes [A,D,B,C,D],
			// then removes index 4, shifted by the insert, giving [A,D,B,C].
			mList.add(destPos + 1, (CommonData) getItem(fromPos));
			mList.remove(fromPos);
		} else if (fromPos > destPos) {
			mList.add(destPos, (CommonData) getItem(fromPos));
			mList.remove(fromPos + 1);
		}
		// Equal positions leave the list unchanged but still hide destPos.
		hidePosition = destPos;
		notifyDataSetChanged();
	}

}
