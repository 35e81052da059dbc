/*
 * Builds a bottom dialog that lists camera apps. Tapping one closes the dialog, stores its 1-based
 * number as the camera type, and then launches that app or shows an install hint.
 */
package com.quarivel.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quarivel.activity.R;
import com.quarivel.toole.Tooles;

/**
 * Camera-app chooser: the pick is remembered as camera type "1".."6" (read back by
 * Tooles.getCameraType) and that app is opened.
 */
public class CamerasView extends Dialog {
	// Same order as the types MainActivity maps to these packages.
	private static final String[] PACKAGES = { "com.videogo", "com.qihoo.camera", "com.ants360.yicamera",
			"vstc.eye4zx.client", "com.mm.android.lc", "com.eyizco.cameraeyizco" };

	public CamerasView(Context context, int theme) {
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
		public CamerasView create() {
			final CamerasView dialog = new CamerasView(context, R.style.BottomDialog);
			// The names array is used to index PACKAGES, so it must list the same apps in the same
			// order, with no more than six entries.
			final String[] names = context.getResources().getStringArray(R.array.view_cameras_names);
			ListView list = MainDevicesView.bottomList(dialog, context.getString(R.string.view_cameras_title));
			list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, names));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialog.dismiss();
					// Position 0 is saved as "1". The type is saved before the launch, so the
					// choice stays even when the app is missing.
					Tooles.saveCameraType(String.valueOf(position + 1), context);
					// Null when the package isn't installed or has no launcher entry.
					Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGES[position]);
					if (intent != null) {
						context.startActivity(intent);
					} else {
						Toast.makeText(context, context.getString(R.string.view_cameras_install, names[position]),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			return dialog;
		}
	}
}
