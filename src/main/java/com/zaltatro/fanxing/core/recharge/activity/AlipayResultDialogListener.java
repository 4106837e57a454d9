/*
 * Button handler for the Alipay success dialog: pressing the button finishes the activity held by
 * the result handler, which closes the recharge screen.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.content.DialogInterface;

/**
 * 支付宝充值结果监听对象
 */
final class AlipayResultDialogListener implements DialogInterface.OnClickListener {
	private AlipayResultHandler handler;

	AlipayResultDialogListener(AlipayResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.activity.finish();
	}
}
