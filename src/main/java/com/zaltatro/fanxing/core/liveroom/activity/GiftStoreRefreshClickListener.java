/*
 * Click handler for the refresh control; each click calls the fragment's reload.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

final class GiftStoreRefreshClickListener implements View.OnClickListener {
	private LiveRoomGiftStoreFragment fragment;

	GiftStoreRefreshClickListener(LiveRoomGiftStoreFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View view) {
		this.fragment.reload();
	}
}
