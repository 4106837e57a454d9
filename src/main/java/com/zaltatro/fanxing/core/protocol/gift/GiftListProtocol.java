/*
 * Loads the user's gift warehouse and the gift mall in one call. No parameters are sent, userId is
 * only the user tag, and the reply data is read as a map of named gift lists.
 */
package com.zaltatro.fanxing.core.protocol.gift;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.room.entity.GiftWarehouseEntity;

import java.util.List;
import java.util.Map;

/**
 * 礼物列表Protocol: the logged-in user's gift warehouse and the gift mall.
 */
public final class GiftListProtocol extends BaseProtocol {
    public GiftListProtocol(Context context) {
        super(context);
    }

    public final void request(String userId, final GiftListCallback callback) {
        request("MobileService.GiftService.getGiftList", null, userId, new ProtocolListener() {
            @Override
            public void onSuccess(String data) {
                Map<String, List<GiftWarehouseEntity>> lists = ProtocolData.parse(data,
                        new TypeToken<Map<String, List<GiftWarehouseEntity>>>() {}.getType());
                // Only the mall list is required; a reply without a warehouse entry still succeeds
                // with warehouse as null, so {"mall":[...]} gives onSuccess(null, mall).
                if (lists != null && lists.get("mall") != null) {
                    callback.onSuccess(lists.get("warehouse"), lists.get("mall"));
                } else {
                    callback.onFailure("数据错误");
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }
}
