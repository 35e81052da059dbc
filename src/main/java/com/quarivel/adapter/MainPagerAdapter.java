/*
 * Feeds MainActivity's ViewPager. Page 0 is the function grid, and each later page is a GridView
 * of up to PAGE_SIZE control tiles loaded from ControlSwitchsDB. Live page adapters are kept by
 * position in pageAdapters so they can be refreshed in place. Every change to the page count is
 * reported through activity.showPageCount.
 */
package com.quarivel.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.quarivel.activity.MainActivity;
import com.quarivel.activity.R;
import com.quarivel.db.ControlSwitchsDB;
import com.quarivel.model.ChannelData;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen pages: page 0 is the function grid (cells tagged 0..12 for MainActivity.itemAction),
 * every further page holds up to PAGE_SIZE control tiles of the current box from ControlSwitchsDB
 * (tiles and delete badges tagged with their ChannelData).
 */
public class MainPagerAdapter extends PagerAdapter {
	/**
	 * Tiles per control page; it sets both the page count and where each page starts.
	 */
	public static final int PAGE_SIZE = 9;
	/** Function cell names, index = the tag itemAction switches on. */
	private static final int[] MENU_NAMES = { R.string.adapters_menu_switch, R.string.adapters_menu_timer,
			R.string.adapters_menu_electricity, R.string.adapters_menu_scene, R.string.adapters_menu_leak,
			R.string.adapters_menu_information, R.string.adapters_menu_camera, R.string.adapters_menu_panel,
			R.string.adapters_menu_sensor, R.string.adapters_menu_custom, R.string.adapters_menu_light,
			R.string.adapters_menu_device, R.string.adapters_menu_lock };
	/**
	 * The only function cell with a second text line, showing MenuAdapter.electricity.
	 */
	private static final int ELECTRICITY_ITEM = 2;

	private MainActivity activity;
	private LayoutInflater layoutInflater;
	public MenuAdapter menuAdapter;
	private List<ChannelData> controls = new ArrayList<ChannelData>();
	private SparseArray<BaseAdapter> pageAdapters = new SparseArray<BaseAdapter>();

	public MainPagerAdapter(MainActivity activity) {
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.menuAdapter = new MenuAdapter();
		loadControls();
		activity.showPageCount(getCount());
	}

	private void loadControls() {
		// Each load opens the database, reads all saved tiles and closes it again, replacing the
		// list instead of merging into it.
		ControlSwitchsDB db = new ControlSwitchsDB(activity);
		db.open();
		controls = db.getDatas();
		db.close();
	}

	/** Reloads the control tiles and rebuilds every page (device changed or a tile deleted). */
	public void updateData() {
		loadControls();
		notifyDataSetChanged();
		activity.showPageCount(getCount());
	}

	/** Refreshes the grids in place (new readings, edit mode toggled); rebuilds if the page count changed. */
	public void updateMenuAdapter() {
		// The count is taken before reloading, so the pages are rebuilt only when the new tiles
		// need a different number of pages.
		int count = getCount();
		loadControls();
		if (count != getCount()) {
			notifyDataSetChanged();
			activity.showPageCount(getCount());
		}
		menuAdapter.notifyDataSetChanged();
		// Refreshes only the pages currently instantiated; others read the new list when they are
		// created.
		for (int i = 0; i < pageAdapters.size(); i++)
			pageAdapters.valueAt(i).notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One function page plus the number of tile pages, rounded up. For example, 0 tiles give 1
		// page, 9 give 2, and 10 give 3.
		return 1 + (controls.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the ViewPager drop and recreate every page on notifyDataSetChanged, so a shorter
		// tile list never leaves stale pages.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gridView = (GridView) layoutInflater.inflate(R.layout.main_page, container, false);
		if (position == 0) {
			gridView.setAdapter(menuAdapter);
		} else {
			ControlAdapter adapter = new ControlAdapter(position);
			// Registered so updateMenuAdapter can refresh this page's grid without rebuilding the
			// pager.
			pageAdapters.put(position, adapter);
			gridView.setAdapter(adapter);
		}
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Removes the entry only if it still belongs to this grid, so an adapter registered by a
		// newer page at the same position stays.
		if (((GridView) object).getAdapter() == pageAdapters.get(position))
			pageAdapters.remove(position);
	}

	/** The function grid; electricity is the current box's total shown on the electricity cell. */
	public class MenuAdapter extends BaseAdapter {
		public int electricity = 0;

		@Override
		public int getCount() {
			return MENU_NAMES.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = layoutInflater.inflate(R.layout.main_menu_cell, parent, false);
			View itemView = convertView.findViewById(R.id.menu_item);
			TextView nameView = (TextView) convertView.findViewById(R.id.menu_name);
			TextView textView = (TextView) convertView.findViewById(R.id.menu_text);
			nameView.setText(MENU_NAMES[position]);
			if (position == ELECTRICITY_ITEM) {
				textView.setVisibility(View.VISIBLE);
				// The value is formatted into the adapters_kwh string with no decimal part, since
				// the field is an int.
				textView.setText(activity.getString(R.string.adapters_kwh, electricity));
			} else {
				textView.setVisibility(View.GONE);
			}
			// The tag is the cell index, which matches the MENU_NAMES order.
			itemView.setTag(position);
			return convertView;
		}
	}

	/** One control page: tiles (page - 1) * PAGE_SIZE onwards. */
	private class ControlAdapter extends BaseAdapter {
		private final int page;

		ControlAdapter(int page) {
			this.page = page;
		}

		@Override
		public int getCount() {
			// For example, with 10 tiles, page 2 starts at 9 and shows 1 tile. Page 3 would start
			// at 18 and get -8, which max turns into 0 when the list shrank after the page was
			// made.
			int start = (page - 1) * PAGE_SIZE;
			return Math.max(0, Math.min(PAGE_SIZE, controls.size() - start));
		}

		@Override
		public Object getItem(int position) {
			return controls.get((page - 1) * PAGE_SIZE + position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = layoutInflater.inflate(R.layout.main_control_cell, parent, false);
			ChannelData data = (ChannelData) getItem(position);
			View itemView = convertView.findViewById(R.id.control_item);
			View deleteView = convertView.findViewById(R.id.control_delete);
			TextView nameView = (TextView) convertView.findViewById(R.id.control_name);
			TextView stateView = (TextView) convertView.findViewById(R.id.control_state);
			nameView.setText(data.getName());
			stateView.setText(data.isOc() ? R.string.adapters_on : R.string.adapters_off);
			itemView.setBackgroundResource(data.isOc() ? R.drawable.limit_on_bg : R.drawable.limit_off_bg);
			// Delete badges appear only while MainActivity's edit button is selected;
			// updateMenuAdapter refreshes them when it toggles.
			deleteView.setVisibility(activity.editButton != null && activity.editButton.isSelected() ? View.VISIBLE : View.GONE);
			// The tile and its badge carry the ChannelData itself, not a position, so their click
			// handlers need no index lookup.
			itemView.setTag(data);
			deleteView.setTag(data);
			return convertView;
		}
	}
}
