/*
 * Binds the timer list plus one trailing add cell, so getCount is size + 1 and getItem is null at
 * the last position. Each bind reads the activity's editButton to choose between the check mark
 * and the delete button. It then fills the time, week days, line names and on/off text from the
 * TimerRecData, with time() and channels() building the formatted parts.
 */
package com.quarivel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.activity.AddTimerActivity;
import com.quarivel.activity.R;
import com.quarivel.activity.TimerActivity;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.TimerRecData;

import java.util.List;

/**
 * One cell per timer, tagged with its index for TimerActivity.itemClickAction/deleteAction, plus a
 * trailing add cell whose tag (datas.size()) is past the list, which the activity takes as "add".
 * In edit mode a cell shows whether its autoid is in the activity's curSelectDatas.
 */
public class TimerAdapter extends BaseAdapter {
	private TimerActivity activity;
	private List<TimerRecData> datas;
	private LayoutInflater layoutInflater;

	public TimerAdapter(TimerActivity activity, List<TimerRecData> datas) {
		this.activity = activity;
		this.datas = datas;
		this.layoutInflater = LayoutInflater.from(activity);
	}

	/**
	 * A null list counts as empty, which leaves only the add cell.
	 */
	private int size() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public int getCount() {
		return size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < size() ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.timer_cell, parent, false);
		View itemView = convertView.findViewById(R.id.timer_item);
		TextView timeView = (TextView) convertView.findViewById(R.id.timer_time);
		TextView weekView = (TextView) convertView.findViewById(R.id.timer_week);
		TextView channelView = (TextView) convertView.findViewById(R.id.timer_channel);
		TextView stateView = (TextView) convertView.findViewById(R.id.timer_state);
		View checkView = convertView.findViewById(R.id.timer_check);
		View deleteView = convertView.findViewById(R.id.timer_delete);
		// Set on every cell, including the add cell, whose position equals size().
		itemView.setTag(position);
		deleteView.setTag(position);
		boolean add = position >= size();
		int details = add ? View.GONE : View.VISIBLE;
		weekView.setVisibility(details);
		channelView.setVisibility(details);
		stateView.setVisibility(details);
		boolean edit = activity.editButton != null && activity.editButton.isSelected();
		// The check mark shows only on timer cells in edit mode and the delete button only on
		// timer cells outside edit mode, so the add cell shows neither.
		checkView.setVisibility(!add && edit ? View.VISIBLE : View.GONE);
		deleteView.setVisibility(!add && !edit ? View.VISIBLE : View.GONE);
		if (add) {
			// The early return leaves the week, line and state texts GONE, so the add cell shows
			// only this label.
			timeView.setText(R.string.adapters_timer_add);
			return convertView;
		}
		TimerRecData timer = datas.get(position);
		checkView.setSelected(edit && activity.curSelectDatas.containsKey(timer.getAutoid()));
		timeView.setText(time(timer));
		weekView.setText(AddTimerActivity.cycles(timer.getWeekday()));
		channelView.setText(channels(timer.getChannel()));
		String status = timer.getStatus();
		// "true", as written by UDP records, or the other accepted status text shows as on;
		// anything else, including null, shows as off.
		stateView.setText("true".equals(status) || "开".equals(status) ? R.string.adapters_timer_on : R.string.adapters_timer_off);
		return convertView;
	}

	/** Clock time for type "1"; for sunrise ("2") / sunset ("3") the offset, "-" meaning before. */
	private String time(TimerRecData timer) {
		String time = timer.getTime() == null ? "" : timer.getTime();
		String type = timer.getType();
		// Any type other than "2" or "3", null included, returns the raw time. For example, type
		// "2" with "-00:30" gives the sunrise string, a space, the before string and then "00:30".
		if (!"2".equals(type) && !"3".equals(type))
			return time;
		String name = activity.getString("2".equals(type) ? R.string.adapters_timer_sunrise : R.string.adapters_timer_sunset);
		String delay = activity.getString(time.contains("-") ? R.string.adapters_timer_before : R.string.adapters_timer_after);
		return name + " " + delay + time.replace("-", "");
	}

	/** Line names (StaticDatas.nodeDatas) of a "|" or "," separated channel list; unknown ids show as they are. */
	private String channels(String channel) {
		if (channel == null)
			return "";
		// Commas take precedence over pipes, and the pipe is escaped because split takes a regular
		// expression. "1|2" splits into 1 and 2; if nodeDatas maps "1" to "Lamp", the result is
		// "Lamp,2".
		String[] ids = channel.contains(",") ? channel.split(",") : channel.split("\\|");
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			// Empty pieces from doubled or leading separators are skipped and add no comma.
			if (id.length() == 0)
				continue;
			String name = StaticDatas.nodeDatas.get(id);
			if (sb.length() > 0)
				sb.append(',');
			sb.append(name != null && name.length() > 0 ? name : id);
		}
		return sb.toString();
	}
}
