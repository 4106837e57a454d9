/*
 * Shown after a crash with the report text passed under exception_msg; it asks in a dialog whether
 * to send that text by email, and the process ends whatever the user picks.
 */
package com.talrolio.moboplayer.android.nil;

import android.content.Intent;
import android.os.Bundle;

import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.view.NormalDialogLib;

public class ExceptionActivity extends BaseActivity {

	String exception_msg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exception_msg = this.getIntent().getStringExtra("exception_msg");
		dialogLib = new NormalDialogLib(this);
		dialogLib.setTitle(this.getString(R.string.app_name))
				.setPositiveButton(this.getString(R.string.ok))
				.setNegativeButton(this.getString(R.string.cancel))
				.setMessage(this.getString(R.string.exception_dialog_msg));
		dialogLib.setOnNormalDialogButtonClickListener(mOnNormalDialogButtonClickListener);
		dialogLib.showDialog();
	}

	NormalDialogLib dialogLib = null;
	/**
	 * Created together with the activity, before onCreate runs, so it already exists when onCreate
	 * registers it on the dialog.
	 */
	NormalDialogLib.OnNormalDialogButtonClickListener mOnNormalDialogButtonClickListener = new NormalDialogLib.OnNormalDialogButtonClickListener() {
		@Override
		public void onPositiveButtonClicked() {
			try {
				// Sends the report as email through a chooser. If no app can take it,
				// startActivity throws, a toast says so, and the dialog is left open until the
				// exit.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "feedback@videoapp.example" });
				intent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, exception_msg);
				ExceptionActivity.this.startActivity(Intent.createChooser(
						intent, "MoboPlayer"));
				dialogLib.dismissDialog();
			} catch (Exception e) {
				Global.showToast(ExceptionActivity.this, R.string.no_email_app);
			}
			// Runs after both the success and the failure path, so the process ends either way.
			System.exit(0);
		}

		@Override
		public void onNegativeButtonClicked() {
			dialogLib.dismissDialog();
			System.exit(0);
		}

		@Override
		public void onCancel() {
			// Cancel ends the process without dismissing the dialog first.
			System.exit(0);
		}
	};
}
