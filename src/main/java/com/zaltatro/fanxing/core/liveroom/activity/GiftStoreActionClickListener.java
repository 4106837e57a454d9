package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

/**
 * Forwards every click to the fragment. The clicked view is ignored.
 */
final class GiftStoreActionClickListener implements View.OnClickListener {
	private LiveRoomGiftStoreFragment fragment;

	GiftStoreActionClickListener(LiveRoomGiftStoreFragment paramLiveRoomGiftStoreFragment) {
		this.fragment = paramLiveRoomGiftStoreFragment;
	}

	public final void onClick(View paramView) {
		this.fragment.sendGift();
	}
}
