/*
 * Retry button handler: hides the soft keyboard tied to the activity's input view, then asks the
 * activity to start the Alipay payment again.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.view.View;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

/**
 * 支付失败时重跳按钮
 */
final class AlipayRetryListener implements View.OnClickListener {
	private AlipayActivity activity;

	AlipayRetryListener(AlipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		CommonUtils.hideKeyboard(activity.context, activity.inputView);
		this.activity.retryAlipay();
	}
}
