package com.quarivel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.activity.R;
import com.quarivel.common.StaticDatas;

/**
 * The main screen's box picker: a bottom sheet listing the user's boxes; a pick makes that box
 * the current one (DevicesView.selectDevice).
 */
public class MainDevicesView extends Dialog {

	public MainDevicesView(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Builds the dialog but does not show it.
		 */
		public MainDevicesView create() {
			final MainDevicesView dialog = new MainDevicesView(context, R.style.BottomDialog);
			ListView list = bottomList(dialog, context.getString(R.string.view_devices_title));
			DevicesView.showDevices(list);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialog.dismiss();
					DevicesView.selectDevice(context, StaticDatas.userDevices.get(position));
				}
			});
			return dialog;
		}
	}

	/**
	 * Lays dialog out as SmallDialog's bottom list (layout dialog_bottom): the title, the list
	 * and a cancel button across the bottom of the screen. Returns the list.
	 */
	static ListView bottomList(final Dialog dialog, String title) {
		View layout = LayoutInflater.from(dialog.getContext()).inflate(R.layout.dialog_bottom, null);
		((TextView) layout.findViewById(R.id.tv_title)).setText(title);
		layout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		dialog.setCanceledOnTouchOutside(true);
		return (ListView) layout.findViewById(R.id.lv_list);
	}
}
