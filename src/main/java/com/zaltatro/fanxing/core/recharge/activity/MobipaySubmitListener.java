/*
 * Submit button handler: hides the soft keyboard, then opens the carrier choice dialog instead of
 * submitting right away.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.view.View;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

/**
 * 提交按钮点击事件
 */
final class MobipaySubmitListener implements View.OnClickListener {
	private MobipayActivity activity;

	MobipaySubmitListener(MobipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		CommonUtils.hideKeyboard(activity.activity);
		// 显示运营商弹出框
		activity.showMobiTypeDialog();
	}
}
