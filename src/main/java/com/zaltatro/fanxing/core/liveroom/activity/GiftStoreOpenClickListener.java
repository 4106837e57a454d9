/*
 * Click handler that opens the gift store by calling the fragment's open on each click.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

final class GiftStoreOpenClickListener implements View.OnClickListener {
	private LiveRoomGiftStoreFragment fragment;

	GiftStoreOpenClickListener(LiveRoomGiftStoreFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View view) {
		this.fragment.open();
	}
}
