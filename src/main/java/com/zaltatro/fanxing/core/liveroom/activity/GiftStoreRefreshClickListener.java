package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

/**
 * Forwards each refresh click to the fragment. The clicked view is ignored.
 */
final class GiftStoreRefreshClickListener implements View.OnClickListener {
	private LiveRoomGiftStoreFragment fragment;

	GiftStoreRefreshClickListener(LiveRoomGiftStoreFragment paramLiveRoomGiftStoreFragment) {
		this.fragment = paramLiveRoomGiftStoreFragment;
	}

	public final void onClick(View paramView) {
		this.fragment.reload();
	}
}
