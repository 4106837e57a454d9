package com.zaltatro.fanxing.core.protocol.gift;

import com.zaltatro.fanxing.core.protocol.room.entity.GiftWarehouseEntity;

import java.util.List;

public interface GiftListCallback {

    /** The gifts the user owns (with their count) and the gifts the mall sells. */
    void onSuccess(List<GiftWarehouseEntity> warehouse, List<GiftWarehouseEntity> mall);

    void onFailure(String message);
}
