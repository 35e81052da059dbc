/*
 * Builds and shows four kinds of dialogs: a bottom sheet listing string items, a centred
 * two-button confirmation box, a bottom input sheet prefilled with a generated password, and a
 * bottom free-text edit sheet. Each show method inflates a fresh layout into a new Dialog, wires
 * its buttons, sizes the content view from the screen width and shows it, so one instance can show
 * several dialogs in turn. Results go back through listener fields set by the setOn... methods.
 * The click handlers read those fields only when a button is pressed, so a listener registered
 * after the show call but before the click is still used.
 */
package com.quarivel.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivel.activity.R;
import com.quarivel.adapter.SmallDialogAdapter;
import com.quarivel.toole.Tooles;

public class SmallDialog {
	/**
	 * Receives the zero-based position of the tapped row from dialog().
	 */
	private ItemOnClick itemOnClick;
	/**
	 * Shared by both showBoxDialog overloads: qxClick is called for the tvNo button and qrClick
	 * for tvYes.
	 */
	private BoxOnClick boxOnClick;
	/**
	 * Shared by showBoxInputDialog and showBoxEditDialog; qrClick receives the entered text only
	 * after it passes the five-character check.
	 */
	private BoxInputOnClick boxInputOnClick;
	private TimeOnClick timeOnClick;

	/**
	 * Shows a bottom sheet with an optional title, a list of items and a cancel button; tapping a
	 * row reports its index and closes the sheet, while cancel or a touch outside closes it
	 * without a callback.
	 */
	public void dialog(final Context context, String title, final String[] items) {
		final Dialog dialog = new Dialog(context, R.style.BottomDialog);
		View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_bottom, null);
		TextView tv_title = inflate.findViewById(R.id.tv_title);
		ListView lv_list = inflate.findViewById(R.id.lv_list);
		// A title is shown only when it has two or more characters; null, empty or one-character
		// titles hide the header view entirely.
		if (title != null && title.length() > 1) {
			tv_title.setText(title);
		} else {
			tv_title.setVisibility(View.GONE);
		}
		// With a null or empty array no adapter or click listener is set, leaving only the cancel
		// button.
		if (items != null && items.length > 0) {
			// Above five rows the list height is fixed to the controldevice_name_width dimension
			// so the sheet does not grow with the item count; five or fewer rows keep the layout's
			// own height.
			if (items.length > 5) {
				ViewGroup.LayoutParams layoutParams = lv_list.getLayoutParams();
				int height = (int) context.getResources().getDimension(R.dimen.controldevice_name_width);
				layoutParams.height = height;
				lv_list.setLayoutParams(layoutParams);
			}
			SmallDialogAdapter dialogAdapter = new SmallDialogAdapter(context, items);
			lv_list.setAdapter(dialogAdapter);
			lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Any exception from the callback, including the one raised when no
					// ItemOnClick was registered, is swallowed so the sheet is still dismissed
					// below.
					try {
						if (items != null && items.length > 0) {
							itemOnClick.ItemClick(arg2);
						}
					} catch (Exception e) {
					}
					dialog.dismiss();
				}
			});
		}
		inflate.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(inflate);
		// The layout params exist only once setContentView has attached the view, which is why
		// sizing follows it; the cast relies on the container handing out margin-capable params.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
		// Subtracting 0 dp leaves the sheet exactly as wide as the screen, e.g. 1080 px on a
		// 1080-px display.
		float dpl = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());
		layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - (int) dpl;
		inflate.setLayoutParams(layoutParams);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
	}

	/**
	 * Shows a centred yes/no box with the layout's default button texts; back and outside touches
	 * are disabled, so the box closes only through one of its two buttons.
	 */
	public void showBoxDialog(final Context context, String title, String message) {
		final Dialog dialog = new Dialog(context, R.style.BottomDialog);
		View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_box, null);
		TextView tvTitle = inflate.findViewById(R.id.tvTitle);
		TextView tvMessage = inflate.findViewById(R.id.tvMessage);
		tvTitle.setText(title);
		tvMessage.setText(message);
		// Each button dismisses first and then notifies, so the callback runs with this box
		// already closed and may open another dialog.
		inflate.findViewById(R.id.tvNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (boxOnClick != null) {
					boxOnClick.qxClick();
				}
			}
		});
		inflate.findViewById(R.id.tvYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (boxOnClick != null) {
					boxOnClick.qrClick();
				}
			}
		});
		dialog.setContentView(inflate);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
		// Width is the screen width minus 80 dp: on a 1080-px screen at density 3 that is 1080 -
		// 240 = 840 px, with an 8 dp (24 px) bottom margin.
		float dpm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		float dpl = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
		layoutParams.bottomMargin = (int) dpm;
		layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - (int) dpl;
		inflate.setLayoutParams(layoutParams);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
	}

	/**
	 * Same box as the three-argument overload, but qx replaces the tvNo text and qr the tvYes
	 * text; both buttons still route to the shared BoxOnClick.
	 */
	public void showBoxDialog(final Context context, String title, String message, String qx, String qr) {
		final Dialog dialog = new Dialog(context, R.style.BottomDialog);
		View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_box, null);
		TextView tvTitle = inflate.findViewById(R.id.tvTitle);
		TextView tvMessage = inflate.findViewById(R.id.tvMessage);
		tvTitle.setText(title);
		tvMessage.setText(message);
		TextView tvNo = inflate.findViewById(R.id.tvNo);
		tvNo.setText(qx);
		tvNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (boxOnClick != null) {
					boxOnClick.qxClick();
				}
			}
		});
		TextView tvYes = inflate.findViewById(R.id.tvYes);
		tvYes.setText(qr);
		tvYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (boxOnClick != null) {
					boxOnClick.qrClick();
				}
			}
		});
		dialog.setContentView(inflate);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
		float dpm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		float dpl = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
		layoutParams.bottomMargin = (int) dpm;
		layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - (int) dpl;
		inflate.setLayoutParams(layoutParams);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
	}

	/**
	 * Shows a bottom sheet whose text field starts with the value from Tooles.getRandomPassword();
	 * the user may edit it, copy it to the clipboard, cancel, or confirm it as the reset password.
	 */
	public void showBoxInputDialog(final Context context) {
		final Dialog dialog = new Dialog(context, R.style.BottomDialog);
		View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
		//输入框
		final EditText etPwd = inflate.findViewById(R.id.etPwd);
		etPwd.setText(Tooles.getRandomPassword());
		//复制
		final ClipboardManager mClipboardHelper = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the field's current text, not the originally generated value, and only when the
		// field is non-empty; an empty field does nothing and shows no toast.
		inflate.findViewById(R.id.tvCopy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String etClipboard = etPwd.getText().toString();
				if (etClipboard != null && etClipboard.length() > 0) {
					// 创建ClipData对象
					ClipData clipData = ClipData.newPlainText("label", etClipboard);
					mClipboardHelper.setPrimaryClip(clipData);
					Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//取消
		inflate.findViewById(R.id.tvNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (boxInputOnClick != null) {
					boxInputOnClick.qxClick();
				}
			}
		});
		//确认
		inflate.findViewById(R.id.tvYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String etClipboard = etPwd.getText().toString();
				// Confirmation needs at least five characters: "abcd" keeps the sheet open and
				// shows a toast, while "abcde" closes it and passes the text to qrClick.
				if (etClipboard != null && etClipboard.length() > 4) {
					dialog.dismiss();
					if (boxInputOnClick != null) {
						boxInputOnClick.qrClick(etClipboard);
					}
				} else {
					Toast.makeText(context, "请输入至少5位数的重置密码", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.setContentView(inflate);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
		// Both offsets are 0 dp, so the sheet spans the full screen width with no bottom margin.
		float dpm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());
		float dpl = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());
		layoutParams.bottomMargin = (int) dpm;
		layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - (int) dpl;
		inflate.setLayoutParams(layoutParams);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
	}

	/**
	 * Shows a bottom sheet with a title and an initially empty text field, reusing BoxInputOnClick
	 * with the same cancel path and five-character minimum as showBoxInputDialog.
	 */
	public void showBoxEditDialog(final Context context, String title) {
		final Dialog dialog = new Dialog(context, R.style.BottomDialog);
		View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
		//标题
		TextView tvTitle = inflate.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		//输入框
		final EditText etText = inflate.findViewById(R.id.etText);
		//取消
		inflate.findViewById(R.id.tvNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (boxInputOnClick != null) {
					boxInputOnClick.qxClick();
				}
			}
		});
		//确认
		inflate.findViewById(R.id.tvYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String etClipboard = etText.getText().toString();
				// Text shorter than five characters leaves the sheet open with a toast; only
				// accepted text reaches qrClick.
				if (etClipboard != null && etClipboard.length() > 4) {
					dialog.dismiss();
					if (boxInputOnClick != null) {
						boxInputOnClick.qrClick(etClipboard);
					}
				} else {
					Toast.makeText(context, "请输入至少5位数", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.setContentView(inflate);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
		float dpm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());
		float dpl = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());
		layoutParams.bottomMargin = (int) dpm;
		layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - (int) dpl;
		inflate.setLayoutParams(layoutParams);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
	}

	public void setOnTimeClickLitenter(TimeOnClick timeClick) {
		timeOnClick = timeClick;

	}

	public void setOnDialogItemClickLitenter(ItemOnClick itemclick) {
		itemOnClick = itemclick;
	}

	/**
	 * Replaces any earlier listener; because handlers read the field at click time, the new one
	 * also serves boxes that are already showing.
	 */
	public void setOnDialogBoxOnClick(BoxOnClick boxOnClick) {
		this.boxOnClick = boxOnClick;
	}

	public void setOnDialogInputBoxOnClick(BoxInputOnClick boxInputOnClick) {
		this.boxInputOnClick = boxInputOnClick;
	}

	/**
	 * ItemClick gets the row position from the ListView, which matches the index into the items
	 * array passed to dialog().
	 */
	public interface ItemOnClick {
		public void ItemClick(int id);
	}

	/**
	 * qxClick is fired by the tvNo button and qrClick by the tvYes button of either showBoxDialog
	 * overload.
	 */
	public interface BoxOnClick {
		public void qxClick();

		public void qrClick();
	}

	/**
	 * qrClick's argument is the validated field text from the input or edit sheet.
	 */
	public interface BoxInputOnClick {
		public void qxClick();

		public void qrClick(String password);
	}

	public interface TimeOnClick {

		public void confirm(String time);
	}

}
