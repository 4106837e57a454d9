/*
 * Item click handler for the warehouse gift list. The gift at the tapped position becomes the
 * fragment's selectedGift and is passed to the adapter. notifyDataSetChanged then redraws the list
 * so the selection shows.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.fanxing.core.protocol.room.entity.GiftWarehouseEntity;

final class GiftStoreItemClickListener implements AdapterView.OnItemClickListener {
	private LiveRoomGiftStoreFragment fragment;

	GiftStoreItemClickListener(LiveRoomGiftStoreFragment fragment) {
		this.fragment = fragment;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.fragment.selectedGift = this.fragment.warehouseAdapter.getItem(position);
		this.fragment.warehouseAdapter.setSelectedGift(this.fragment.selectedGift);
		this.fragment.warehouseAdapter.notifyDataSetChanged();
	}
}
