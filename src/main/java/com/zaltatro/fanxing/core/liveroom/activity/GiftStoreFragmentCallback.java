/*
 * Receives the gift store's two lists, stores them on the fragment and posts a
 * GiftStoreRefreshRunnable to its handler to show them; a failure goes straight to onLoadFailed.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.protocol.gift.GiftListCallback;
import com.zaltatro.fanxing.core.protocol.room.entity.GiftWarehouseEntity;

import java.util.List;

/**
 * The gift store's lists have loaded: they are kept and shown from the fragment's handler.
 */
final class GiftStoreFragmentCallback implements GiftListCallback {
    LiveRoomGiftStoreFragment fragment;

    GiftStoreFragmentCallback(LiveRoomGiftStoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(List<GiftWarehouseEntity> warehouse, List<GiftWarehouseEntity> mall) {
        // Both lists are set before the post, so the runnable reads the new ones.
        fragment.warehouseGifts = warehouse;
        fragment.mallGifts = mall;
        fragment.handler.post(new GiftStoreRefreshRunnable(this));
    }

    @Override
    public final void onFailure(String message) {
        fragment.onLoadFailed(message);
    }
}
