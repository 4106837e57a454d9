/*
 * Shows a dialog with one text field and an OK button. Pressing OK passes the typed text to the
 * OnNewFormatAddListener, and the dialog closes only if the listener returns true. Returning false
 * keeps the dialog open with the text still in place.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;

public class AddMediaFormatDialogCreateLib {
	Context mContext = null;
	EditText unput;
	Button ok;
	String passwordHintContent = null;
	String localPassword = null;
	OnNewFormatAddListener mPasswordListener = null;
	LayoutInflater inflater = null;
	Dialog addNewFormatDialog = null;
	LinearLayout layout = null;

	public AddMediaFormatDialogCreateLib(Context c,
			OnNewFormatAddListener listener) {
		super();
		mPasswordListener = listener;
		mContext = c;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * This listener is attached only inside show(), so unput and addNewFormatDialog are already
	 * set whenever it runs.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mPasswordListener.onPasswordSetted(unput.getText().toString())) {
				addNewFormatDialog.dismiss();
			}
		}

	};

	/**
	 * Each call inflates a new layout and builds a new Dialog, replacing the earlier field
	 * references. The width comes from Global.dialogWidth, and a touch outside the dialog cancels
	 * it.
	 */
	public void show() {
		addNewFormatDialog = new Dialog(mContext,
				R.style.NoShadowDialogTheme);
		layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_add_new_media_format, null);
		unput = (EditText) layout.findViewById(R.id.dialog_add_new_format);
		ok = (Button) layout.findViewById(R.id.set_p_ok);
		
		ok.setOnClickListener(mOnClickListener);

		addNewFormatDialog.setContentView(layout);

		Window window = addNewFormatDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Global.dialogWidth;
		window.setAttributes(lp);

		addNewFormatDialog.show();

		addNewFormatDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Return true to close the dialog, or false to keep it open.
	 */
	public interface OnNewFormatAddListener {
		public boolean onPasswordSetted(String password);
	}
}
