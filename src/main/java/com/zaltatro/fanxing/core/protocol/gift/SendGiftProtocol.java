package com.zaltatro.fanxing.core.protocol.gift;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;

/**
 * 送礼Protocol: gives num of a gift to a user of the room, out of the warehouse or bought with
 * star coins; the room sees it through the chat socket.
 */
public final class SendGiftProtocol extends BaseProtocol {
    public SendGiftProtocol(Context context) {
        super(context);
    }

    public final void send(String roomId, String toUserId, int giftId, int num, boolean fromWarehouse,
            final SendGiftCallback callback) {
        request("MobileService.GiftService.sendGift", ProtocolData.params("roomId", roomId, "toUserId", toUserId,
                "giftId", giftId, "num", num, "fromWarehouse", fromWarehouse), null, new ProtocolListener() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }
}
