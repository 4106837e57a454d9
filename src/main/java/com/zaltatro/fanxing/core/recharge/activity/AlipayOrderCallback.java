/*
 * Receives the result of the Alipay order signing request. Both outcomes first clear the
 * activity's pay-in-progress flag and dismiss the progress dialog, so the user can submit again.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.protocol.recharge.PayCallback;

/**
 * 支付宝签名回调
 */
final class AlipayOrderCallback implements PayCallback {
	private AlipayActivity activity;

	AlipayOrderCallback(AlipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFailure() {
		this.activity.setPayInProgress(false);
		this.activity.dismissProgress();
		this.activity.toast = CommonUtils.showShortToast(
				this.activity.context, R.string.fanxing_alipay_failed);
	}

	@Override
	public final void onSuccess(String result) {
		this.activity.setPayInProgress(false);
		this.activity.dismissProgress();

		// The trade number is parsed from the signed order string before startPay hands on that
		// same string, so the result handler can put it in the RechargeEvent.
		this.activity.tradeNo = this.activity.parseTradeNo(result);
		this.activity.startPay(result);
	}
}
