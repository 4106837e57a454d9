/*
 * Runnable that calls showGifts on the fragment held by its GiftStoreFragmentCallback host.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

final class GiftStoreRefreshRunnable implements Runnable {
	private GiftStoreFragmentCallback host;

	GiftStoreRefreshRunnable(GiftStoreFragmentCallback host) {
		this.host = host;
	}

	public final void run() {
		this.host.fragment.showGifts();
	}
}
