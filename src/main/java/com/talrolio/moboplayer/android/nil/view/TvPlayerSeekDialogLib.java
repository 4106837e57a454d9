/*
 * Shows a dialog for entering one hour/minute/second position and hands the total, in whole
 * seconds, to a listener's onOk. showDialog must run first: it inflates the layout, binds the
 * three fields and two buttons to the shared listeners, and opens the window at
 * Global.dialogWidth. Editor actions move focus between the fields, and either button closes the
 * dialog before OK computes the result.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;

public class TvPlayerSeekDialogLib {
	Context mContext = null;
	LayoutInflater inflater = null;
	
	Dialog dialog = null;
	LinearLayout layout = null;
	
	DialogClickListener mDialogClickListener = null;
	
	Button tv_seek_to_cancel,tv_seek_to_ok;
	
	EditText tv_seek_to_hour;
	EditText tv_seek_to_minute;
    EditText tv_seek_to_second;
	
	public TvPlayerSeekDialogLib(Context con){
		mContext = con;
		inflater = LayoutInflater.from(con);
	}
	
	public void showDialog(){
		dialog = new Dialog(mContext,R.style.NoShadowDialogTheme);
		layout = (LinearLayout) inflater.inflate(R.layout.dialog_tv_seekto, null);
		tv_seek_to_hour = (EditText) layout.findViewById(R.id.tv_seek_to_hour);
		tv_seek_to_minute = (EditText) layout.findViewById(R.id.tv_seek_to_minute);
		tv_seek_to_second = (EditText) layout.findViewById(R.id.tv_seek_to_second);
		
		tv_seek_to_hour.setOnEditorActionListener(mOnEditorActionListener);
		tv_seek_to_minute.setOnEditorActionListener(mOnEditorActionListener);
		tv_seek_to_second.setOnEditorActionListener(mOnEditorActionListener);
		
		tv_seek_to_ok = (Button) layout.findViewById(R.id.tv_seek_to_ok);
		tv_seek_to_cancel = (Button) layout.findViewById(R.id.tv_seek_to_cancel);
		
		tv_seek_to_ok.setOnClickListener(mOnClickListener);
		tv_seek_to_cancel.setOnClickListener(mOnClickListener);
		
		dialog.setContentView(layout);
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Global.dialogWidth;
		window.setAttributes(lp);
		
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public void setDialogClickListener(DialogClickListener listener){
		mDialogClickListener = listener;
	}
	
	public void cancelDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.cancel();
			dialog = null;
		}
	}
	
	/**
	 * NEXT walks from hour to minute to second and PREVIOUS walks back; returning false leaves the
	 * IME action to the default handling.
	 */
	TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(v == tv_seek_to_hour){
				if(actionId==EditorInfo.IME_ACTION_NEXT){
					tv_seek_to_minute.requestFocus();
				}
			}else if(v == tv_seek_to_minute){
				if(actionId==EditorInfo.IME_ACTION_NEXT){
					tv_seek_to_second.requestFocus();
				}else if(actionId==EditorInfo.IME_ACTION_PREVIOUS){
					tv_seek_to_hour.requestFocus();
				}
			}else if(v == tv_seek_to_second){
				if(actionId==EditorInfo.IME_ACTION_PREVIOUS){
					tv_seek_to_minute.requestFocus();
				}
			}
			return false;
		}
	};
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Cancel only closes the dialog; OK closes it first and then reads the fields, whose
			// views stay referenced after the dialog is gone.
			cancelDialog();
			if(v == tv_seek_to_cancel){
			}else if(v == tv_seek_to_ok){
				// Each part is parsed as a float, so fractions count, and the sum is truncated
				// toward zero: hour 0.5, minute 1, second 2.7 gives 1800 + 60 + 2.7 = 1862.7,
				// which is passed as 1862.
				int time=(int)(Global.parseFloat(tv_seek_to_hour.getText().toString())*3600+Global.parseFloat(tv_seek_to_minute.getText().toString())*60+Global.parseFloat(tv_seek_to_second.getText().toString()));
				// If no listener is set, the computed time is discarded.
				if(mDialogClickListener!=null){
					mDialogClickListener.onOk(time);
				}
			}
		}
	};
}
