/*
 * Refresh callback for the gift store. On the mall tab (giftType 2, as set by
 * GiftStoreTabSwitchListener) it refreshes the mall, and whenever needRefresh is set it also
 * reloads; both steps can run.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.common.callback.SimpleCallback;

final class GiftStoreCallback implements SimpleCallback {
	private LiveRoomGiftStoreFragment fragment;

	GiftStoreCallback(LiveRoomGiftStoreFragment fragment) {
		this.fragment = fragment;
	}

	public final void onCallback() {
		if (this.fragment.giftType == 2)
			this.fragment.refreshMall();
		if (this.fragment.needRefresh)
			this.fragment.reload();
	}
}
