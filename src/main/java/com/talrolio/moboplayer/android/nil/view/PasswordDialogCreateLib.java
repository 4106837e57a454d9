/*
 * Runs two password dialogs: setPassword asks for a new password twice plus an answer to a chosen
 * security question, and inputPassword checks an entered password against the stored one. The
 * stored password, answer and question index are read from SharedPreverenceLib once in the
 * constructor. A successful set writes them back and updates localPassword in memory. Both dialogs
 * share one click listener that tells buttons apart by identity. Outcomes go to a
 * PasswordListener, and cancellation also sends msg_cancel_back to the given Handler. The Context
 * must be an Activity, because the keyboard and message code cast it.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;

public class PasswordDialogCreateLib {

	Context mContext = null;

	/**
	 * localPassword is what the ok_2 branch compares input against, and it is replaced after a
	 * successful set.
	 */
	String passwordProtectionAnswer = null;
	String localPassword = null;

	PasswordListener mPasswordListener = null;

	LayoutInflater inflater = null;
	/**
	 * Index into R.array.password_protection_item, used to pick the question text, so it must stay
	 * below that array's length.
	 */
	int questionIndex = 0;
	
	Handler mHandler = null;

	/**
	 * When true, setPassword pre-fills the answer field with the stored answer; it must be set
	 * before setPassword runs.
	 */
	boolean showAnswer = false;

	TextView title = null;
	ImageView titleDivide = null;

	// set new password dialog
	Dialog dialog_1 = null;
	LinearLayout layout1 = null;
	EditText input1;
	EditText input2;
	EditText input3;
	ImageView set_p_input_password_protection_question = null;
	TextView set_p_input_password_protection_question_text = null;
	TextView loginFirst = null;
	Button ok;
	Button cancel;

	/**
	 * Moves focus on IME next/previous: input1 to input2 to the question picker going forward, and
	 * input2 to input1 or input3 to the picker going back. Returning false leaves the event
	 * unconsumed, so the default IME action still runs.
	 */
	TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (v == input1) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					input2.requestFocus();
				}
			} else if (v == input2) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					set_p_input_password_protection_question.requestFocus();
				} else if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
					input1.requestFocus();
				}
			} else if (v == input3) {
				if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
					set_p_input_password_protection_question.requestFocus();
				}
			}
			return false;
		}

	};

	// input password dialog
	Dialog dialog_2 = null;
	LinearLayout layout2 = null;
	EditText input2_1;
	Button ok_2;
	Button cancel_2;
	Button forgotPassword;
	Button passwordReset;

	/**
	 * The what code sent to mHandler when a cancel button closes a dialog or dialog_2 is cancelled
	 * by back or an outside touch.
	 */
	public static final int msg_cancel_back = 1;

	public interface PasswordListener {
		public void onPasswordSetted(String password);

		public void onPasswordRight();

		public void onPasswordWrong();

		public void onCanceled();

		public void onForgot();
	}

	public PasswordDialogCreateLib(Context con, PasswordListener listener, Handler handler) {
		mPasswordListener = listener;
		mContext = con;
		mHandler = handler;
		inflater = LayoutInflater.from(mContext);

		// Values come back as objects and are turned into strings; missing keys default to an
		// empty string and to index 0.
		passwordProtectionAnswer = SharedPreverenceLib.getByKey("password_protection_answer", "").toString();
		localPassword = SharedPreverenceLib.getByKey("localPassword", "").toString();
		questionIndex = Global.parseInt(SharedPreverenceLib.getByKey("password_protection_question_index", 0).toString());
	}

	public void showPasswordProtectionAnswer(boolean show) {
		showAnswer = show;
	}

	/**
	 * Each call builds a fresh dialog and views and overwrites the fields, so the click listener
	 * compares against the newest ones.
	 */
	public void setPassword() {
		dialog_1 = new Dialog(mContext, R.style.NoShadowDialogTheme);
		layout1 = (LinearLayout) inflater.inflate(R.layout.dialog_set_password, null);

		title = (TextView) layout1.findViewById(R.id.dialog_title);

		input1 = (EditText) layout1.findViewById(R.id.set_p_input_password);
		input2 = (EditText) layout1.findViewById(R.id.set_p_input_password_again);
		input3 = (EditText) layout1.findViewById(R.id.set_p_input_password_protection_answer);
		input1.setOnEditorActionListener(mOnEditorActionListener);
		input2.setOnEditorActionListener(mOnEditorActionListener);
		input3.setOnEditorActionListener(mOnEditorActionListener);

		if (showAnswer) {
			if (passwordProtectionAnswer != null && !"".equals(passwordProtectionAnswer)) {
				input3.setText(passwordProtectionAnswer);
			}
		}

		set_p_input_password_protection_question = (ImageView) layout1.findViewById(R.id.set_p_input_password_protection_question);
		set_p_input_password_protection_question_text = (TextView) layout1.findViewById(R.id.set_p_input_password_protection_question_text);
		// An index outside the array throws ArrayIndexOutOfBoundsException here.
		set_p_input_password_protection_question_text.setText(mContext.getResources().getStringArray(R.array.password_protection_item)[questionIndex]);

		loginFirst = (TextView) layout1.findViewById(R.id.set_p_login_first);

		ok = (Button) layout1.findViewById(R.id.set_p_ok);
		cancel = (Button) layout1.findViewById(R.id.set_p_cancel);

		set_p_input_password_protection_question.setOnClickListener(mOnClickListener);
		ok.setOnClickListener(mOnClickListener);
		cancel.setOnClickListener(mOnClickListener);

		dialog_1.setContentView(layout1);
		Window window = dialog_1.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Global.dialogWidth;
		window.setAttributes(lp);
		// The show listener toggles the soft keyboard once the dialog appears.
		dialog_1.setOnShowListener(mOnShowListener);
		dialog_1.show();
		// dialog_1 gets no cancel listener, so closing it by back or an outside touch sends no
		// message and calls no callback.
		dialog_1.setCanceledOnTouchOutside(true);

	}

	public void inputPassword() {
		dialog_2 = new Dialog(mContext, R.style.NoShadowDialogTheme);
		layout2 = (LinearLayout) inflater.inflate(R.layout.dialog_input_password, null);

		title = (TextView) layout2.findViewById(R.id.dialog_title);

		input2_1 = (EditText) layout2.findViewById(R.id.input_p_input_password);

		passwordReset = (Button) layout2.findViewById(R.id.input_p_password_reset);
		forgotPassword = (Button) layout2.findViewById(R.id.input_p_forget_password);
		loginFirst = (TextView) layout2.findViewById(R.id.input_p_login_first);

		ok_2 = (Button) layout2.findViewById(R.id.input_p_ok);
		cancel_2 = (Button) layout2.findViewById(R.id.input_p_cancel);

		// The reset button is hidden, so in this dialog only the forgot button reaches the
		// protection-dialog branch.
		passwordReset.setVisibility(View.GONE);

		passwordReset.setOnClickListener(mOnClickListener);
		forgotPassword.setOnClickListener(mOnClickListener);
		ok_2.setOnClickListener(mOnClickListener);
		cancel_2.setOnClickListener(mOnClickListener);

		dialog_2.setContentView(layout2);
		Window window = dialog_2.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Global.dialogWidth;
		window.setAttributes(lp);
		dialog_2.setOnShowListener(mOnShowListener);
		// Only dialog_2 routes back and outside-touch cancels into the cancel_2 branch, through
		// mOnCancelListener.
		dialog_2.setOnCancelListener(mOnCancelListener);
		dialog_2.show();
		dialog_2.setCanceledOnTouchOutside(true);
	}

	//*******************************************************************************//
	//*********************
	//*********************          S H O W
	//*********************
	//*******************************************************************************//

	void showPasswordProtectionList() {
		// Opens the question list with the current index preselected; the choice comes back
		// through mOnSortItemChangedListener.
		SortDialogCreateLib dialogLib = new SortDialogCreateLib(mContext, R.array.password_protection_item);
		dialogLib.setTitle(mContext.getResources().getString(R.string.local_encrypt_select_password_protection_question));
		dialogLib.showDialog(mOnSortItemChangedListener, questionIndex);
	}

	void showSoftInputMode() {
		InputMethodManager imm = (InputMethodManager) ((Activity)mContext).getSystemService(Context.INPUT_METHOD_SERVICE);  
		// toggleSoftInput flips the keyboard's state rather than forcing it open, with 0 as the
		// show flags.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);    
	}

	SortDialogCreateLib.OnSortItemChangedListener mOnSortItemChangedListener = new SortDialogCreateLib.OnSortItemChangedListener() {

		@Override
		public void onChanged(int index) {
			// Needs the question text view created by setPassword; the new index is what the ok
			// branch later saves.
			questionIndex = index;
			String question = mContext.getResources().getStringArray(R.array.password_protection_item)[index];
			set_p_input_password_protection_question_text.setText(question);
		}
	};

	//*******************************************************************************//
	//*********************
	//*********************          D I A L O G L I S T E N E R
	//*********************
	//*******************************************************************************//

	boolean isButtonCancelled = false;

	/**
	 * Serves both dialogs. isButtonCancelled marks closes started from here, so the cancel
	 * listener does not report them a second time.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (set_p_input_password_protection_question == v) {
				showPasswordProtectionList();
			} else if (v == ok) {
				String password_1 = input1.getText().toString();
				String password_2 = input2.getText().toString();
				String passwordProtection = input3.getText().toString();

				// The checks run in order: both passwords non-empty, then the answer non-empty,
				// then the two passwords equal. Each failure shows a red toast near the top,
				// offset by screenHeight/15, and keeps the dialog open. For example, "abc" and
				// "abd" with an answer give the mismatch toast.
				if (password_1 != null && !"".equals(password_1) && password_2 != null && !password_2.equals("")) {
					if (passwordProtection != null && !"".equals(passwordProtection)) {
						if (!password_1.equals(password_2)) {
							Global.showToast(mContext.getString(R.string.local_encrypt_input_inconformity), mContext, Color.RED, Gravity.TOP, 0, Global.screenHeight / 15);
						} else {
							localPassword = password_1;
							SharedPreverenceLib.saveSetting(mContext, "localPassword", localPassword);

							// The question text is resolved from the current index and saved
							// alongside the index and the answer.
							String question = mContext.getResources().getStringArray(R.array.password_protection_item)[questionIndex];
							SharedPreverenceLib.saveSetting(mContext, "password_protection_question_index",questionIndex);
							SharedPreverenceLib.saveSetting(mContext, "password_protection_question", question);
							SharedPreverenceLib.saveSetting(mContext, "password_protection_answer", passwordProtection);
							if (mPasswordListener != null) {
								mPasswordListener.onPasswordSetted(localPassword);
							}
							// Cancels only after the listener has the new password; no cancel
							// callback follows, since dialog_1 has no cancel listener.
							if (dialog_1.isShowing()) {
								dialog_1.cancel();
							}
						}
					} else {
						Global.showToast(mContext.getString(R.string.local_encrypt_null_password_protection_answer), mContext, Color.RED, Gravity.TOP, 0, Global.screenHeight / 15);
					}

				} else {
					Global.showToast(mContext.getString(R.string.local_encrypt_input_null), mContext, Color.RED, Gravity.TOP, 0, Global.screenHeight / 15);
				}
			} else if (v == cancel) {
				if (dialog_1.isShowing()) {
					dialog_1.cancel();
				}
				// Cancelling the set dialog sends the message but calls no PasswordListener
				// method.
				sendMsg(msg_cancel_back,null);
			} else if (v == cancel_2) {
				// The flag is set before cancel() because cancel() fires mOnCancelListener. Trace
				// for a back press: onCancel sees the flag false, calls this branch, the flag
				// turns true, the dialog is no longer showing, and the message and onCanceled
				// happen once.
				isButtonCancelled = true;
				if (dialog_2.isShowing()) {
					dialog_2.cancel();
				}
				sendMsg(msg_cancel_back,null);
				if (mPasswordListener != null) {
					mPasswordListener.onCanceled();
				}
			} else if (v == ok_2) {
				String password = input2_1.getText().toString();
				if (password == null || password.equals("")) {
					Global.showToast(mContext.getString(R.string.local_encrypt_input_null), mContext, Color.RED, Gravity.TOP, 0, Global.screenHeight / 15);
				} else {
					// Plain string equality; if no password was stored, localPassword is "" and
					// any non-empty input counts as wrong.
					if (!password.equals(localPassword)) {
						Global.showToast(mContext.getString(R.string.local_encrypt_input_wrong), mContext, Color.RED, Gravity.TOP, 0, Global.screenHeight / 15);
					} else {
						// Keeps the cancel listener from treating this successful close as a user
						// cancel.
						isButtonCancelled = true;
						if (dialog_2.isShowing()) {
							dialog_2.cancel();
						}
						if (mPasswordListener != null) {
							mPasswordListener.onPasswordRight();
						}
					}
				}
			} else if (v == passwordReset || v == forgotPassword) {
				isButtonCancelled = true;
				// Opens the protection dialog with the same listener and handler, then cancels
				// whichever of this object's dialogs is showing; the flag suppresses the cancel
				// path.
				new PasswordProtectionDialogCreateLib(mContext, mPasswordListener,mHandler).showDialog();
				cancel();
			}
		}
	};

	DialogInterface.OnShowListener mOnShowListener = new DialogInterface.OnShowListener() {

		@Override
		public void onShow(DialogInterface arg0) {
			showSoftInputMode();
		}
	};

	DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0) {
			// cancel_2 is non-null only after inputPassword has run. The flag is never cleared, so
			// it stays true for later dialogs built by this object.
			if(cancel_2 != null && !isButtonCancelled){
				mOnClickListener.onClick(cancel_2);
			}
		}
	};

	//*******************************************************************************//
	//*********************
	//*********************          M E T H O D S
	//*********************
	//*******************************************************************************//

	public void cancel() {
		// Null checks are needed because either dialog may never have been built.
		if (dialog_1 != null && dialog_1.isShowing()) {
			dialog_1.cancel();
		}
		if (dialog_2 != null && dialog_2.isShowing()) {
			dialog_2.cancel();
		}
	}

	private void sendMsg(int what, Object obj) {
		// Nothing is sent without a handler or while the Activity is finishing; the cast requires
		// an Activity context.
		if (mHandler != null && !((Activity) mContext).isFinishing()) {
			Message msg = new Message();
			msg.what = what;
			// obj is attached only when non-null; the calls here all pass null.
			if (obj != null) {
				msg.obj = obj;
			}
			mHandler.sendMessage(msg);
		}
	}
}
