/*
 * Click handler: hides the soft keyboard for the whole activity, then opens the activity's amount
 * selection dialog through showMoneyDialog.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.view.View;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

/**
 * 充值面值下拉选择事件
 */
final class MobipayHintListener implements View.OnClickListener {
	private MobipayActivity activity;

	MobipayHintListener(MobipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		CommonUtils.hideKeyboard(activity.activity);
		activity.showMoneyDialog();
	}
}
