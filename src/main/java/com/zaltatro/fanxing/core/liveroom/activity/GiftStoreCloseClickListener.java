/*
 * Click handler that closes the gift store by calling the fragment's close on each click.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

final class GiftStoreCloseClickListener implements View.OnClickListener {
	private LiveRoomGiftStoreFragment fragment;

	GiftStoreCloseClickListener(LiveRoomGiftStoreFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View view) {
		this.fragment.close();
	}
}
