/*
 * Submit button handler: hides the keyboard tied to the custom amount field, then calls onSubmit,
 * which checks login and the input before paying.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.view.View;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

/**
 * 提交按钮点击事件
 */
final class UPPaySubmitListener implements View.OnClickListener {
	private UPPayActivity activity;

	UPPaySubmitListener(UPPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		CommonUtils.hideKeyboard(activity.context, activity.customMoneyEdit);
		this.activity.onSubmit();
	}
}
