/*
 * Shows a dialog that asks the stored security question and checks the typed answer against the
 * stored answer, both read from preferences once at construction. A correct answer clears the
 * "localPassword" setting, opens a PasswordDialogCreateLib with the same listener and handler so a
 * new password can be set, and then cancels this dialog. A wrong or empty answer only shows a red
 * toast and leaves the dialog open. Cancel closes the dialog, posts msg_cancel_back to the handler
 * and calls the listener's onCanceled. The Context must be an Activity, because the keyboard and
 * message code cast it to one.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;

public class PasswordProtectionDialogCreateLib {
	
	Context mContext = null;
	Handler mHandler = null;
	EditText passwordInput;
	String passwordProtectionQuestion = null;
	String passwordProtectionAnswer = null;
	
	TextView password_protection_question;
	Button ok;
	Button cancel;
	
	LayoutInflater inflater = null;
	PasswordDialogCreateLib.PasswordListener mPasswordListener = null;
	Dialog dialog = null;
	LinearLayout layout = null;
	
	
	/**
	 * Message code posted to the caller's handler when the user presses the cancel button.
	 */
	public static final int msg_cancel_back=1;
	
	public PasswordProtectionDialogCreateLib(Context con,PasswordDialogCreateLib.PasswordListener passwordListener,Handler handler){
		mPasswordListener = passwordListener;
		mContext=con;
		mHandler=handler;
		inflater = LayoutInflater.from(mContext);
		// The question and answer are read only here, so a dialog built before they change keeps
		// the old values.
		passwordProtectionQuestion = SharedPreverenceLib.getByKey("password_protection_question", "").toString();
		passwordProtectionAnswer = SharedPreverenceLib.getByKey("password_protection_answer", "").toString();
	}
	
	public void showDialog() {
	
		// Each call builds a fresh dialog and replaces the field, so cancel() and the click
		// handler only act on the latest one.
		dialog = new Dialog(mContext,R.style.NoShadowDialogTheme);
    
		layout = (LinearLayout) inflater.inflate(R.layout.dialog_input_password_proction, null);
    	
		passwordInput = (EditText) layout.findViewById(R.id.password_protection_answer);
		password_protection_question = (TextView) layout.findViewById(R.id.password_protection_question);
		password_protection_question.setText(passwordProtectionQuestion);
		ok = (Button) layout.findViewById(R.id.password_protection_ok);
		cancel = (Button) layout.findViewById(R.id.password_protection_cancel);
		ok.setOnClickListener(mOnClickListener);
		cancel.setOnClickListener(mOnClickListener);
		dialog.setContentView(layout);
    	
    	Window window = dialog.getWindow();
    	WindowManager.LayoutParams lp = window.getAttributes();
    	// The width comes from the app-wide Global.dialogWidth; the height keeps whatever the
    	// theme and layout give.
    	lp.width = Global.dialogWidth;
    	window.setAttributes(lp);
    	
    	// The listener is registered before show() so the keyboard toggle runs on the first
    	// display.
    	dialog.setOnShowListener(mOnShowListener);
    	dialog.show();
    	dialog.setCanceledOnTouchOutside(true);
	}
	
	void showSoftInputMode(){
		InputMethodManager imm=(InputMethodManager) ((Activity)mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state, so it opens the keyboard only if it
		// was hidden when the dialog appeared.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
	}

	DialogInterface.OnShowListener mOnShowListener = new DialogInterface.OnShowListener() {
		public void onShow(DialogInterface dialogInterface) {
			showSoftInputMode();
		}
	};
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(v==ok){
				String inputPassword = passwordInput.getText().toString();
				// Empty input is rejected before the comparison, so an empty stored answer can
				// never be matched.
				if(inputPassword!=null&&!"".equals(inputPassword)){
					// The comparison is exact and case-sensitive; for example "Blue" does not
					// match a stored "blue".
					if(inputPassword.equals(passwordProtectionAnswer)){
						// The old password is cleared before the new-password dialog opens, so no
						// password is stored while that dialog is showing.
						SharedPreverenceLib.saveSetting(mContext, "localPassword","");
						PasswordDialogCreateLib mPasswordDialogCreateLib = new PasswordDialogCreateLib(mContext, mPasswordListener, mHandler);
						mPasswordDialogCreateLib.showPasswordProtectionAnswer(true);
						mPasswordDialogCreateLib.setPassword();
						
						if(dialog.isShowing()){
							dialog.cancel();
						}
					} else{
						Global.showToast(mContext.getString(R.string.local_encrypt_password_protection_answer), mContext, Color.RED, Gravity.TOP, 0, Global.screenHeight/15);
					}
				} else{
					Global.showToast(mContext.getString(R.string.local_encrypt_null_password_protection_answer), mContext, Color.RED, Gravity.TOP, 0, Global.screenHeight/15);
				}
			} else if(v==cancel){			
				if(dialog.isShowing()){
					dialog.cancel();
				}
				// The message is still posted after the dialog is cancelled; sendMsg drops it if
				// there is no handler or the activity is finishing.
				sendMsg(msg_cancel_back, null);
				if(mPasswordListener!=null){
					mPasswordListener.onCanceled();
				}
			}
		}
	};
	
	
	public void cancel(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.cancel();
		}
	}
	
	
	private void sendMsg(int what, Object obj) {
		// The Context is cast to Activity here, so a non-Activity context throws instead of
		// sending.
		if (mHandler != null && !((Activity)mContext).isFinishing()) {
			Message msg = new Message();
			msg.what = what;
			if (obj != null) {
				msg.obj = obj;
			}
			mHandler.sendMessage(msg);
		}

	}

}
