/*
 * Toggles the gift store between the warehouse tab (giftType 1) and the mall tab (giftType 2) on
 * each click. It updates the label and chooses which view is shown. After any click exactly one of
 * warehouseView, mallView and mallEmptyView is visible. The mall shows its empty view when
 * hasMallGifts is false.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

import com.zaltatro.fanxing.core.R;

final class GiftStoreTabSwitchListener implements android.view.View.OnClickListener {
	private LiveRoomGiftStoreFragment fragment;

	GiftStoreTabSwitchListener(LiveRoomGiftStoreFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View view) {
		if (this.fragment.giftType == 1) {
			this.fragment.giftTypeText.setText(this.fragment.activity.getResources().getString(R.string.fanxing_gift_type_mall));
			if (this.fragment.hasMallGifts()) {
				this.fragment.warehouseView.setVisibility(View.GONE);
				this.fragment.mallView.setVisibility(View.VISIBLE);
				this.fragment.mallEmptyView.setVisibility(View.GONE);
			} else {
				this.fragment.warehouseView.setVisibility(View.GONE);
				this.fragment.mallView.setVisibility(View.GONE);
				this.fragment.mallEmptyView.setVisibility(View.VISIBLE);
			}

			this.fragment.giftType = 2;
		} else {
			// Any giftType other than 1, not only 2, lands here and switches to the warehouse.
			this.fragment.giftTypeText.setText(this.fragment.activity.getResources().getString(R.string.fanxing_gift_type_warehouse));
			this.fragment.warehouseView.setVisibility(View.VISIBLE);
			this.fragment.mallView.setVisibility(View.GONE);
			this.fragment.mallEmptyView.setVisibility(View.GONE);
			this.fragment.giftType = 1;
		}
	}
}
