package com.zaltatro.fanxing.core.recharge.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 充值选项点击事件
 */
final class MobipayDialogItemClickListener implements AdapterView.OnItemClickListener {
	private MobipayActivity activity;

	MobipayDialogItemClickListener(MobipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Forwards the tapped position to onMoneySelected, like the other option lists.
		MobipayActivity.onMoneySelected(activity, position);
	}
}
