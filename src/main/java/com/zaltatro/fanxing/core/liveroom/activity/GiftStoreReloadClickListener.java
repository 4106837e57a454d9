/*
 * Click handler for the reload control; each click calls reload, the same call
 * GiftStoreRefreshClickListener makes.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

final class GiftStoreReloadClickListener implements View.OnClickListener {
	private LiveRoomGiftStoreFragment fragment;

	GiftStoreReloadClickListener(LiveRoomGiftStoreFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View view) {
		this.fragment.reload();
	}
}
