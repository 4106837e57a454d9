/*
 * A confirm dialog with a checkbox, an OK button and a Cancel button. Both buttons cancel the
 * dialog, and only OK then calls the listener with the invisibleApp flag given to showDialog. Each
 * checkbox change writes the opposite value straight into MainInterface.mSettingItem's
 * show-float-dialog setting, so it takes effect even if the user then presses Cancel. isSelected
 * lasts across showDialog calls on the same instance, so showing the dialog again restores the
 * last checkbox state.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;

public class FloatingWindowDialogLib {
	Context mContext = null;
	Dialog dialog = null;
	CheckBox mCheckBox = null;
	Button ok, cancel;
	boolean isSelected = false;
	FloatDialogListener mFloatDialogListener = null;
	boolean invisibleApp = false;

	public FloatingWindowDialogLib(Context con) {
		mContext = con;
	}

	public void showDialog(FloatDialogListener listener, boolean invisibleApp) {
		mFloatDialogListener = listener;
		this.invisibleApp = invisibleApp;
		dialog = new Dialog(
				mContext,R.style.NoShadowDialogTheme);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.dialog_float_window, null);
		mCheckBox = (CheckBox) layout.findViewById(R.id.float_window_checkbox);
		// The state is restored before the change listener is attached, so this call does not
		// write the setting again.
		mCheckBox.setChecked(isSelected);
		ok = (Button) layout.findViewById(R.id.float_window_ok);
		cancel = (Button) layout.findViewById(R.id.float_window_cancel);
		mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		ok.setOnClickListener(mOnClickListener);
		cancel.setOnClickListener(mOnClickListener);
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Global.dialogWidth;
		window.setAttributes(lp);
		dialog.show();
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Compared with the OK button from the most recent showDialog. Any other view, meaning
			// Cancel, only closes the dialog.
			if (view == ok) {
				dialog.cancel();
				if (mFloatDialogListener != null) {
					mFloatDialogListener.ok(invisibleApp);
				}
			} else {
				dialog.cancel();
			}
		}
	};

	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			FloatingWindowDialogLib.this.isSelected = isChecked;
			// Checked means the dialog should stop showing: isChecked true stores false.
			MainInterface.mSettingItem.setShowFloatDialog(!isChecked);
		}
	};

	public interface FloatDialogListener {
		public void ok(boolean invisibleApp);
	}
}
