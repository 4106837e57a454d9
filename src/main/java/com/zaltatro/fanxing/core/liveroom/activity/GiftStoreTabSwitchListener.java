package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;

import com.zaltatro.fanxing.core.R;

/**
 * Toggles giftType between 1 (warehouse) and 2 (mall), leaving exactly one of the three views
 * visible.
 */
final class GiftStoreTabSwitchListener implements android.view.View.OnClickListener {
	private LiveRoomGiftStoreFragment fragment;

	GiftStoreTabSwitchListener(LiveRoomGiftStoreFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View view) {
		if (this.fragment.giftType == 1) {
			this.fragment.giftTypeText.setText(this.fragment.activity.getResources().getString(R.string.fanxing_gift_type_mall));
			// In the mall tab, the fragment's check chooses between the mall list and its empty
			// view.
			if (this.fragment.hasMallGifts()) {
				this.fragment.warehouseView.setVisibility(8);
				this.fragment.mallView.setVisibility(0);
				this.fragment.mallEmptyView.setVisibility(8);
			} else {
				this.fragment.warehouseView.setVisibility(8);
				this.fragment.mallView.setVisibility(8);
				this.fragment.mallEmptyView.setVisibility(0);
			}

			this.fragment.giftType = 2;
		} else {
			this.fragment.giftTypeText.setText(this.fragment.activity.getResources().getString(R.string.fanxing_gift_type_warehouse));
			this.fragment.warehouseView.setVisibility(0);
			this.fragment.mallView.setVisibility(8);
			this.fragment.mallEmptyView.setVisibility(8);
			this.fragment.giftType = 1;
		}
	}
}
