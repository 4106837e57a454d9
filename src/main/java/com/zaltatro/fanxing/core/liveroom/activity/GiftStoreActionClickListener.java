/*
 * Click handler for the gift store's action button; each click calls the fragment's sendGift.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

final class GiftStoreActionClickListener implements View.OnClickListener {
	private LiveRoomGiftStoreFragment fragment;

	GiftStoreActionClickListener(LiveRoomGiftStoreFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View view) {
		this.fragment.sendGift();
	}
}
