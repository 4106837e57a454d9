/*
 * Receives the result of the UnionPay order request. Both outcomes clear payInProgress and the
 * progress dialog, so another submit is accepted.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.protocol.recharge.PayCallback;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 银联订单回调
 */
final class UPPayOrderCallback implements PayCallback {
	private UPPayActivity activity;

	UPPayOrderCallback(UPPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFailure() {
		this.activity.payInProgress = false;
		this.activity.dismissProgress();
		this.activity.toast = CommonUtils.showShortTextToast(this.activity.context,"获取订单失败，请稍候再试~");
	}

	@Override
	public final void onSuccess(String tradeNo) {
		this.activity.payInProgress = false;
		this.activity.dismissProgress();
		// The returned trade number is kept for the success event and handed to the UnionPay
		// plugin, whose result comes back in UPPayActivity.onActivityResult.
		this.activity.tradeNo = tradeNo;
		// 成功启动插件
		UPPayAssistEx.startPayByJAR(this.activity, PayActivity.class, null, null, tradeNo, "00");
	}
}
