/*
 * Keeps UPPayActivity's custom-amount hint in step with the field: the before and during hooks do
 * nothing, and afterTextChanged asks the activity to refresh the hint once each edit is applied.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 自定义金额输入监听: each change of the custom amount updates the star-coin hint.
 */
final class UPPayMoneyTextWatcher implements TextWatcher {
	private UPPayActivity activity;

	UPPayMoneyTextWatcher(UPPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		activity.updateCustomHint();
	}
}
