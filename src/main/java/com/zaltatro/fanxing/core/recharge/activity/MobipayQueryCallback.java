/*
 * Receives the reply to the carrier order request. Success starts the countdown polling in
 * MobipayCountdownHandler; failure ends the submission and shows the error in a toast.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.protocol.recharge.MobipayQueryListener;

/**
 * 运营商查询信息返回回调
 */
final class MobipayQueryCallback implements MobipayQueryListener {
	private MobipayActivity activity;

	MobipayQueryCallback(MobipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(String orderId) {
		activity.selectedValue = orderId;
		// Restarts the countdown at 300 one-second ticks. Any pending tick is removed before one
		// is sent, so only a single countdown loop runs.
		MobipayActivity.resetTimeout(activity, 300);
		activity.handler.removeMessages(1);
		activity.handler.sendEmptyMessage(1);
	}

	@Override
	public final void onFailure(String errorMessage) {
		MobipayActivity.resetSubmitting(activity, false);
		activity.dismissProgress();
		activity.toast = CommonUtils.showShortTextToast(
				activity.context, "充值失败：" + errorMessage);
	}
}
