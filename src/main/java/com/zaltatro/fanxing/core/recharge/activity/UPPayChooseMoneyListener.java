/*
 * Amount button handler: hides the keyboard tied to the custom amount field, then opens the amount
 * chooser dialog, which is built once and reused.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.view.View;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

/**
 * 充值面值下拉框选择
 */
final class UPPayChooseMoneyListener implements View.OnClickListener {
	private UPPayActivity activity;

	UPPayChooseMoneyListener(UPPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		CommonUtils.hideKeyboard(activity.context, activity.customMoneyEdit);
		this.activity.showMoneyChooser();
	}
}
