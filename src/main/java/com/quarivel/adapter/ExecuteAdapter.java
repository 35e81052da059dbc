/*
 * Lists the activity's executesList by name, each row holding a control area and a delete area.
 * Taps are passed to a single ExecuteLisListener together with the row position.
 */
package com.quarivel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivel.activity.ExecuteActivity;
import com.quarivel.activity.R;
import com.quarivel.model.ExecutesData;

public class ExecuteAdapter extends BaseAdapter
{
	private LayoutInflater layoutInflater;
	private ExecuteActivity activity;

	public ExecuteAdapter(ExecuteActivity context)
	{
		layoutInflater = LayoutInflater.from(context);
		this.activity = context;
	}

	public int getCount()
	{
		return activity.executesList.size();
	}

	public Object getItem(int position)
	{
		return activity.executesList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View myView;
		ViewHolder holder = null;

		// New rows are inflated and tagged with a ViewHolder; recycled rows reuse that tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			myView = layoutInflater.inflate(R.layout.execute_cell, null);
			holder.tvName = (TextView) myView.findViewById(R.id.tv_name);
			holder.ll_control = (LinearLayout) myView.findViewById(R.id.ll_control);
			holder.ll_delete = (LinearLayout) myView.findViewById(R.id.ll_delete);
			myView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			myView = convertView;
		}

		ExecutesData exec = activity.executesList.get(position);
		holder.tvName.setText(exec.getName());
		try
		{
			// Listeners are set again on every bind, so a recycled row reports its current
			// position.
			holder.ll_control.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					listener.onControlClick(position);
				}
			});

			holder.ll_delete.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					listener.onDeleteClick(position);
				}
			});
			
		} catch (Exception e)
		{
		}

		return myView;
	}

	/**
	 * Both setters write this one field, so whichever was called last receives both control and
	 * delete taps.
	 */
	private ExecuteLisListener listener;

	public void setOnControlClick(ExecuteLisListener listener)
	{
		this.listener = listener;
	}
	public void setOnDeleteClick(ExecuteLisListener listener)
	{
		this.listener = listener;
	}

	class ViewHolder
	{
		private TextView tvName;
		private LinearLayout ll_control;
		private LinearLayout ll_delete;
	}

	/**
	 * Callbacks for taps on a row's control and delete areas, given the row position.
	 */
	public interface ExecuteLisListener
	{
		public void onControlClick(int position);

		public void onDeleteClick(int position);
	}
}
