/*
 * Asks for the local password before an encrypted video plays, comparing the input with the
 * "localPassword" preference read once at construction. On a match only onPasswordRight is called,
 * and the dialog stays open until the caller closes it, for example through cancel(). A wrong or
 * empty entry shows a red toast. The cancel button dismisses the dialog and calls onCanceled. Back
 * or an outside touch cancels it, which reaches mOnCancelListener and calls onCanceled as well.
 * The layout is shared with the password-protection dialog, with its title, message and hint
 * replaced.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;

public class PlayEncryptVideoDialogLib {
	
	Context mContext = null;
	LayoutInflater inflater = null;
	PasswordDialogCreateLib.PasswordListener mPasswordListener = null;
	String password = null;
	Dialog dialog = null;
	LinearLayout layout = null;
	EditText passwordInput;
	TextView password_protection_question;
	Button ok;
	Button cancel;
	
	public PlayEncryptVideoDialogLib(Context con,PasswordDialogCreateLib.PasswordListener passwordListener){
		mPasswordListener = passwordListener;
		mContext=con;
		inflater = LayoutInflater.from(mContext);
		// Read once, so a password changed while this object exists is not seen.
		password = SharedPreverenceLib.getByKey("localPassword", "").toString();
	}
	
	public void showDialog() {
	
		dialog = new Dialog(mContext,R.style.NoShadowDialogTheme);
    
		layout = (LinearLayout) inflater.inflate(R.layout.dialog_input_password_proction, null);
    	
		passwordInput = (EditText) layout.findViewById(R.id.password_protection_answer);
		password_protection_question = (TextView) layout.findViewById(R.id.password_protection_question);
		// These three texts replace the layout's security-question wording with the video-password
		// wording.
		password_protection_question.setText(mContext.getResources().getString(R.string.player_encrypt_dialog_msg));
		TextView title = (TextView) layout.findViewById(R.id.dialog_title);
		title.setText(mContext.getResources().getString(R.string.player_encrypt_dialog_title));
		passwordInput.setHint(mContext.getResources().getString(R.string.player_encrypt_dialog_hint));
		
		ok = (Button) layout.findViewById(R.id.password_protection_ok);
		cancel = (Button) layout.findViewById(R.id.password_protection_cancel);
		ok.setOnClickListener(mOnClickListener);
		cancel.setOnClickListener(mOnClickListener);
		dialog.setContentView(layout);
    	
    	Window window = dialog.getWindow();
    	WindowManager.LayoutParams lp = window.getAttributes();
    	lp.width = Global.dialogWidth;
    	window.setAttributes(lp);
    	
    	// This fires only when the dialog is cancelled, by back or an outside touch, not on
    	// dismiss(). Because of that, the cancel button and cancel() below do not trigger it.
    	dialog.setOnCancelListener(mOnCancelListener);
    	dialog.show();
    	dialog.setCanceledOnTouchOutside(true);
	}
	
	DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialogInterface) {
			if(mPasswordListener!=null){
				mPasswordListener.onCanceled();
			}
			
		}
	};
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(v==ok){
				String inputPassword = passwordInput.getText().toString();
				if(inputPassword!=null&&!"".equals(inputPassword)){
					// A stored empty password can never match, since empty input is rejected on
					// the line above.
					if(inputPassword.equals(password)){
						if(mPasswordListener!=null){
							mPasswordListener.onPasswordRight();
						}
					} else{
						Global.showToast(mContext.getString(R.string.local_encrypt_password_protection_answer), mContext, Color.RED, Gravity.TOP, 0, Global.screenHeight/15);
					}
				} else{
					Global.showToast(mContext.getString(R.string.local_encrypt_null_password_protection_answer), mContext, Color.RED, Gravity.TOP, 0, Global.screenHeight/15);
				}
			} else if(v==cancel){			
				if(dialog.isShowing()){
					// dismiss() is used instead of cancel(), so mOnCancelListener does not fire
					// and onCanceled runs only once, from the next lines.
					dialog.dismiss();
				}
				if(mPasswordListener!=null){
					mPasswordListener.onCanceled();
				}
			}
		}
	};
	
	
	/**
	 * Closes the dialog without notifying the listener, because dismiss() skips the cancel
	 * listener.
	 */
	public void cancel(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}

}
