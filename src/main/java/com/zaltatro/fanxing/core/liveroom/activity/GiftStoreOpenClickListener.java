package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

/**
 * Forwards each open click to the fragment. The clicked view is ignored.
 */
final class GiftStoreOpenClickListener implements View.OnClickListener {
	private LiveRoomGiftStoreFragment fragment;

	GiftStoreOpenClickListener(LiveRoomGiftStoreFragment paramLiveRoomGiftStoreFragment) {
		this.fragment = paramLiveRoomGiftStoreFragment;
	}

	public final void onClick(View paramView) {
		this.fragment.open();
	}
}
