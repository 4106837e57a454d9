/*
 * Submit button handler: hides the soft keyboard tied to the activity's input view, then calls the
 * activity's onSubmit to start the recharge.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.view.View;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

/**
 * 提交按钮点击事件
 */
final class AlipaySubmitListener implements View.OnClickListener {
	private AlipayActivity activity;

	AlipaySubmitListener(AlipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		CommonUtils.hideKeyboard(activity.context, activity.inputView);
		this.activity.onSubmit();
	}
}
