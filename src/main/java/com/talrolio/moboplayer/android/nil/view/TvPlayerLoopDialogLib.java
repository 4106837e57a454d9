/*
 * Shows a dialog with two hour/minute/second entry groups and reports both groups to a listener as
 * totals in seconds. showDialog inflates the layout, binds the six fields and two buttons, and
 * sizes the window to Global.dialogWidth. It must run before either listener fires, because both
 * compare against the fields it sets. The editor listener moves focus between the fields of one
 * group on IME next/previous actions. Either button closes the dialog, and OK then converts both
 * groups and passes them to onOk(time, time2) on the registered listener, if there is one.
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

public class TvPlayerLoopDialogLib {
	Context mContext = null;
	LayoutInflater inflater = null;
	
	Dialog dialog = null;
	LinearLayout layout = null;
	
	/**
	 * Receives the two totals when OK is pressed; while it is null, the totals are computed and
	 * then dropped.
	 */
	DialogClickListener mDialogClickListener = null;
	
	Button tv_loop_partly_cancel,tv_loop_partly_ok;
	
	/**
	 * The first group (hours, minutes, seconds) feeds time in onOk; the _2 fields below feed
	 * time2.
	 */
	EditText tv_loop_partly_hour;
	EditText tv_loop_partly_minute;
    EditText tv_loop_partly_second;
	
    EditText tv_loop_partly_hour_2;
    EditText tv_loop_partly_minute_2;
    EditText tv_loop_partly_second_2;
    
	public TvPlayerLoopDialogLib(Context con){
		mContext = con;
		inflater = LayoutInflater.from(con);
	}
	
	/**
	 * Each call inflates a new layout and replaces every field, so the listeners and cancelDialog
	 * act only on the most recently created dialog.
	 */
	public void showDialog(){
		dialog = new Dialog(mContext,R.style.NoShadowDialogTheme);
		layout = (LinearLayout) inflater.inflate(R.layout.dialog_tv_loop_partly_setting, null);
		tv_loop_partly_hour = (EditText) layout.findViewById(R.id.tv_loop_partly_hour);
		tv_loop_partly_minute = (EditText) layout.findViewById(R.id.tv_loop_partly_minute);
		tv_loop_partly_second = (EditText) layout.findViewById(R.id.tv_loop_partly_second);
		
		tv_loop_partly_hour_2 = (EditText) layout.findViewById(R.id.tv_loop_partly_hour_2);
		tv_loop_partly_minute_2 = (EditText) layout.findViewById(R.id.tv_loop_partly_minute_2);
		tv_loop_partly_second_2 = (EditText) layout.findViewById(R.id.tv_loop_partly_second_2);
		
		tv_loop_partly_hour.setOnEditorActionListener(mOnEditorActionListener);
		tv_loop_partly_minute.setOnEditorActionListener(mOnEditorActionListener);
		tv_loop_partly_second.setOnEditorActionListener(mOnEditorActionListener);
		
		tv_loop_partly_hour_2.setOnEditorActionListener(mOnEditorActionListener);
		tv_loop_partly_minute_2.setOnEditorActionListener(mOnEditorActionListener);
		tv_loop_partly_second_2.setOnEditorActionListener(mOnEditorActionListener);
		
		tv_loop_partly_ok = (Button) layout.findViewById(R.id.tv_loop_partly_ok);
		tv_loop_partly_cancel = (Button) layout.findViewById(R.id.tv_loop_partly_cancel);
		
		tv_loop_partly_ok.setOnClickListener(mOnClickListener);
		tv_loop_partly_cancel.setOnClickListener(mOnClickListener);
		
		dialog.setContentView(layout);
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Global.dialogWidth;
		window.setAttributes(lp);
		
		dialog.show();
		// Touching outside the window cancels the dialog; this is set after show and holds for the
		// dialog's life.
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public void setDialogClickListener(DialogClickListener listener){
		mDialogClickListener = listener;
	}
	
	/**
	 * Only a showing dialog is cancelled and its reference cleared; a dialog that was already
	 * dismissed leaves the field holding the old object.
	 */
	public void cancelDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.cancel();
			dialog = null;
		}
	}
	
	/**
	 * Within each group, NEXT moves from hour to minute to second and PREVIOUS moves back; focus
	 * never jumps between the two groups, and other actions are ignored.
	 */
	TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(v == tv_loop_partly_hour){
				if(actionId==EditorInfo.IME_ACTION_NEXT){
					tv_loop_partly_minute.requestFocus();
				}
			}else if(v == tv_loop_partly_minute){
				if(actionId==EditorInfo.IME_ACTION_NEXT){
					tv_loop_partly_second.requestFocus();
				}else if(actionId==EditorInfo.IME_ACTION_PREVIOUS){
					tv_loop_partly_hour.requestFocus();
				}
			}else if(v == tv_loop_partly_second){
				if(actionId==EditorInfo.IME_ACTION_PREVIOUS){
					tv_loop_partly_minute.requestFocus();
				}
			}else if(v == tv_loop_partly_hour_2){
				if(actionId==EditorInfo.IME_ACTION_NEXT){
					tv_loop_partly_minute_2.requestFocus();
				}
			}else if(v == tv_loop_partly_minute_2){
				if(actionId==EditorInfo.IME_ACTION_NEXT){
					tv_loop_partly_second_2.requestFocus();
				}else if(actionId==EditorInfo.IME_ACTION_PREVIOUS){
					tv_loop_partly_hour_2.requestFocus();
				}
			}else if(v == tv_loop_partly_second_2){
				if(actionId==EditorInfo.IME_ACTION_PREVIOUS){
					tv_loop_partly_minute_2.requestFocus();
				}
			}
			// Returning false leaves the action unconsumed, so the framework's default handling
			// for the IME action still runs.
			return false;
		}
	};
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The dialog closes first, but the EditText fields still reference their views, so
			// their text can be read afterwards.
			cancelDialog();
			if(v == tv_loop_partly_cancel){
			}else if(v == tv_loop_partly_ok){
				// Hours times 3600 plus minutes times 60 plus seconds: 1, 2, 3 gives 3600 + 120 +
				// 3 = 3723. No range check is made, so 90 minutes is accepted as 5400 seconds.
				int time=Global.parseInt(tv_loop_partly_hour.getText().toString())*3600+Global.parseInt(tv_loop_partly_minute.getText().toString())*60+Global.parseInt(tv_loop_partly_second.getText().toString());
				// time2 uses the same formula on the second group, and no order between time and
				// time2 is enforced here.
				int time2=Global.parseInt(tv_loop_partly_hour_2.getText().toString())*3600+Global.parseInt(tv_loop_partly_minute_2.getText().toString())*60+Global.parseInt(tv_loop_partly_second_2.getText().toString());
				if(mDialogClickListener!=null){
					mDialogClickListener.onOk(time,time2);
				}
			}
		}
	};
}
