/*
 * Pay button handler: hides the activity's soft keyboard, then calls submitCard to send the card
 * recharge request.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.view.View;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

/**
 * 支付按钮点击事件
 */
final class MobipayPayClickListener implements View.OnClickListener {
	private MobipayActivity activity;

	MobipayPayClickListener(MobipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		CommonUtils.hideKeyboard(activity.activity);
		activity.submitCard();
	}
}
