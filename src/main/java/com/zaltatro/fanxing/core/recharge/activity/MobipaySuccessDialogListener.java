package com.zaltatro.fanxing.core.recharge.activity;

import android.content.DialogInterface;

/**
 * 充值成功对话框监听: OK on the success dialog closes the phone-card screen.
 */
final class MobipaySuccessDialogListener implements DialogInterface.OnClickListener {
	private MobipayCallback callback;

	MobipaySuccessDialogListener(MobipayCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		callback.activity.finish();
	}
}
