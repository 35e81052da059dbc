/*
 * Shows a dialog listing channels through TotalSwitchAdapter and, when a row is tapped, passes the
 * matching ChannelData from StaticDatas.realTimeData to the owning LeakActivity through sendLeak.
 * The Builder holds the activity, and create() inflates the layout, wires the list and sizes the
 * window from the screen width; callers show the returned dialog themselves.
 */
package com.quarivel.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarivel.activity.LeakActivity;
import com.quarivel.activity.R;
import com.quarivel.adapter.TotalSwitchAdapter;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.ChannelData;

public class TotalSwitchView extends Dialog
{

	public TotalSwitchView(Context context, int theme)
	{
		super(context, theme);
	}

	public TotalSwitchView(Context context)
	{
		super(context);
	}

	public static class Builder
	{

		private LeakActivity context;

		public Builder(LeakActivity context)
		{
			this.context = context;
		}

		public TotalSwitchView create()
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final TotalSwitchView dialog = new TotalSwitchView(context, R.style.Dialog);
			dialog.setCanceledOnTouchOutside(true);
			View layout = inflater.inflate(R.layout.totalswitch, null);
			dialog.addContentView(layout,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			final ListView listView=layout.findViewById(R.id.list);
			TotalSwitchAdapter adapter=new TotalSwitchAdapter(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Dismisses first, then checks the position against the current size of
					// getTotalRoadDatas(), so a row with no matching entry just closes the dialog.
					dialog.dismiss();
					if(position<StaticDatas.realTimeData.getTotalRoadDatas().size())
					{
						ChannelData channelData=StaticDatas.realTimeData.getTotalRoadDatas().get(position);
						context.sendLeak(channelData);
					}
				}
			});
			dialog.setContentView(layout);
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Both sides scale from the screen width only: a 720-px-wide screen gives 500 x 460 px
			// and a 1080-px one 750 x 690 px; multiplying before dividing keeps integer precision.
			int width = dm.widthPixels*500/720;
			int height = dm.widthPixels*460/720;
			WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
			wl.width = width;
			wl.height = height;
			dialog.getWindow().setAttributes(wl);
			return dialog;
		}

	}

}
