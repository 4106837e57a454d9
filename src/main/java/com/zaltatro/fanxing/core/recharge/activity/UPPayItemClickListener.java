/*
 * Applies a choice from the UnionPay amount dialog: it closes the dialog and shows the chosen
 * label on the amount button.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 充值选择面值后事件监听
 */
final class UPPayItemClickListener implements AdapterView.OnItemClickListener {
	private UPPayActivity activity;

	UPPayItemClickListener(UPPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.activity.moneyChooseDialog.dismiss();
		this.activity.moneyChooseButton.setText(this.activity.moneyLabels[position]);
		// A position past the last value is the custom amount entry. It shows the input field and
		// leaves selectedMoneyIndex at its previous value.
		if (position < this.activity.moneyValues.length) {
			this.activity.selectedMoneyIndex = position;
			this.activity.customMoneyEdit.setVisibility(View.GONE);
			this.activity.customMoneyMode = false;
		} else {
			this.activity.customMoneyEdit.setVisibility(View.VISIBLE);
			this.activity.customMoneyMode = true;
		}
	}
}
