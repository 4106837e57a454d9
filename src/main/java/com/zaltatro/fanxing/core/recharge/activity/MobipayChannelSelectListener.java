/*
 * Forwards a tap in the carrier drop-down list to MobipayActivity.onMobiTypeSelected with the
 * tapped position; the row view and id are not used.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 运营商下拉框点击事件
 */
final class MobipayChannelSelectListener implements AdapterView.OnItemClickListener {
	private MobipayActivity activity;

	MobipayChannelSelectListener(MobipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Carrier choice goes to onMobiTypeSelected, not onMoneySelected.
		MobipayActivity.onMobiTypeSelected(activity, position);
	}
}
