package com.quarivel.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivel.activity.R;

/**
 * Confirm dialog with a title, a message and up to two buttons. A button hands the dialog and
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE to its listener, which dismisses the dialog
 * itself. A button without a listener is hidden.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * Builds the dialog but does not show it. Outside taps do not close it.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.BottomDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_box, null);
			((TextView) layout.findViewById(R.id.tvTitle)).setText(title);
			((TextView) layout.findViewById(R.id.tvMessage)).setText(message);
			setButton(dialog, (TextView) layout.findViewById(R.id.tvYes), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (TextView) layout.findViewById(R.id.tvNo), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			// As SmallDialog's confirm box: 80 dp narrower than the screen, centred.
			float inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
			dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels - (int) inset,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			if (text != null)
				button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
