/*
 * Forwards a tap on a recharge amount list item to the activity's onItemSelected with the tapped
 * position; the row view and id are not used.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 充值面值选择事件
 */
final class AlipayItemClickListener implements AdapterView.OnItemClickListener {
	private AlipayActivity activity;

	AlipayItemClickListener(AlipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		activity.onItemSelected(position);
	}
}
