/*
 * Receives the gift list for LiveRoomGiftDynamicFragment, fills its adapter and sets the gift
 * state from the result.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.protocol.gift.LiveGiftCallback;
import com.zaltatro.fanxing.core.protocol.gift.entity.LiveGiftItemEntity;

import java.util.List;

final class GiftDynamicCallback implements LiveGiftCallback {
    private LiveRoomGiftDynamicFragment fragment;

    GiftDynamicCallback(LiveRoomGiftDynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(List<LiveGiftItemEntity> list) {
        fragment.giftAdapter.setItems(list);
        fragment.giftAdapter.notifyDataSetChanged();
        // An empty list shares state 2 with a failure; any item count above zero gives 3.
        fragment.setGiftState(list.isEmpty() ? 2 : 3);
    }

    @Override
    public final void onFailure(String message) {
        fragment.setGiftState(2);
    }
}
