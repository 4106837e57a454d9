/*
 * Wraps a themed dialog built from one inflated layout holding a title, two message areas, an
 * optional checkbox and OK/cancel buttons, and reports how it closed through a single listener.
 * The constructor inflates the layout and wires both buttons with default labels. The setters
 * change text on that same layout, so they work before or after showing. showDialog attaches the
 * layout and sizes the window before showing it. A button click dismisses and then calls the
 * negative or positive callback, while back or an outside touch goes through the cancel listener,
 * which calls onCancel and sets isCancelled.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;

public class NormalDialogLib {
	/**
	 * Receives the dialog's outcome; the two button callbacks run after the dialog is dismissed,
	 * onCancel only on a real cancel.
	 */
	public interface OnNormalDialogButtonClickListener {
		public void onPositiveButtonClicked();

		public void onNegativeButtonClicked();

		// 点击返回键，或者外部区域
		public void onCancel();
	}

	Context mContext = null;
	Dialog dialog = null;
	LinearLayout layout = null;
	Button normal_cancel;
	Button normal_ok;
	CheckBox normal_checkbox;
	/**
	 * Starts as GONE and changes only through setCheckBoxVisible.
	 */
	int checkBoxVisible = View.GONE;
	/**
	 * Set true by the cancel listener and never reset, so it stays true if the same object is
	 * shown again.
	 */
	boolean isCancelled = false;

	OnNormalDialogButtonClickListener mOnNormalDialogButtonClickListener = null;

	private String tag = "";

	public NormalDialogLib(Context con) {
		mContext = con;
		dialog = new Dialog(mContext, R.style.NoShadowDialogTheme);
		// Inflated with no parent; the layout is attached to the dialog only in showDialog.
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_normal, null);

		// Wiring default labels here gives both buttons a click handler and fills
		// normal_ok/normal_cancel, which the click handler compares against, even if the caller
		// never sets its own labels.
		setPositiveButton(mContext.getString(R.string.ok));
		setNegativeButton(mContext.getString(R.string.cancel));

		// An outside touch cancels rather than dismisses, so it reaches mOnCancelListener, not the
		// button path.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(mOnCancelListener);

	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * visible is a View visibility constant such as View.VISIBLE; the given listener replaces any
	 * earlier one.
	 */
	public void setCheckBoxVisible(int visible,
			CompoundButton.OnCheckedChangeListener listener) {
		checkBoxVisible = visible;
		normal_checkbox = (CheckBox) layout.findViewById(R.id.normal_checkbox);
		normal_checkbox.setVisibility(checkBoxVisible);
		normal_checkbox.setOnCheckedChangeListener(listener);
	}

	public void setCheckBoxText(String text) {
		normal_checkbox = (CheckBox) layout.findViewById(R.id.normal_checkbox);
		normal_checkbox.setText(text);
	}

	public boolean isChecked() {
		// Looks the checkbox up each time, so this works even when setCheckBoxVisible was never
		// called and the field is still null.
		CheckBox normal_checkbox = (CheckBox) layout
				.findViewById(R.id.normal_checkbox);
		return normal_checkbox.isChecked();
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public NormalDialogLib setTitle(String title) {
		TextView normal_title = (TextView) layout.findViewById(R.id.normal_title);
		// The text is parsed as HTML, so tags like <b> render and a literal '<' must be escaped.
		normal_title.setText(Html.fromHtml(title));
		return this;
	}

	public NormalDialogLib setMessage(String message) {
		TextView normal_content = (TextView) layout.findViewById(R.id.normal_content);
		normal_content.setText(Html.fromHtml(message));
		return this;
	}

	public NormalDialogLib setMessage_2(String message) {
		TextView normal_content = (TextView) layout.findViewById(R.id.normal_content_2);
		normal_content.setText(Html.fromHtml(message));
		return this;
	}

	/**
	 * Calling this again only changes the label; the same shared click listener stays attached.
	 */
	public NormalDialogLib setPositiveButton(String title) {
		normal_ok = (Button) layout.findViewById(R.id.normal_ok);
		normal_ok.setText(title);
		normal_ok.setOnClickListener(mOnClickListener);
		return this;
	}

	public NormalDialogLib setNegativeButton(String title) {
		normal_cancel = (Button) layout.findViewById(R.id.normal_cancel);
		normal_cancel.setText(title);
		normal_cancel.setOnClickListener(mOnClickListener);
		return this;
	}

	public NormalDialogLib setOnNormalDialogButtonClickListener(
			OnNormalDialogButtonClickListener l) {
		mOnNormalDialogButtonClickListener = l;
		return this;
	}

	public void showDialog() {
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width comes from Global.dialogWidth and height wraps the content; attributes are applied
		// after setContentView and before show.
		lp.width = Global.dialogWidth;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissing does not fire the cancel listener, so a button click never calls onCancel
			// or sets isCancelled.
			dismissDialog();
			if (mOnNormalDialogButtonClickListener != null) {
				// Any view other than normal_cancel is treated as positive; only the two buttons
				// carry this listener.
				if (v == normal_cancel) {
					mOnNormalDialogButtonClickListener.onNegativeButtonClicked();
				} else {
					mOnNormalDialogButtonClickListener.onPositiveButtonClicked();
				}
			}
		}

	};

	private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			// The callback runs before the flag is set, so isCancelled() called inside onCancel
			// still returns false on the first cancel.
			if (mOnNormalDialogButtonClickListener != null) {
				mOnNormalDialogButtonClickListener.onCancel();
			}
			isCancelled = true;
		}

	};
}
