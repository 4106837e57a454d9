package com.zaltatro.fanxing.core.recharge.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 充值选项点击事件
 */
final class MobipayChannelItemClickListener implements AdapterView.OnItemClickListener {
	private MobipayActivity activity;

	MobipayChannelItemClickListener(MobipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same handling as the dialog and option lists: the position goes to onMoneySelected.
		MobipayActivity.onMoneySelected(activity, position);
	}
}
