/*
 * Fetches the gifts a star received. request sends starId as both the starUserId parameter and the
 * user tag, and reads the reply data as a list of LiveGiftItemEntity for the LiveGiftCallback.
 */
package com.zaltatro.fanxing.core.protocol.gift;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.gift.entity.LiveGiftItemEntity;

import java.util.List;

/**
 * 礼物动态Protocol: the gifts a star received lately, newest first.
 */
public final class GiftDynamicProtocol extends BaseProtocol {
    public GiftDynamicProtocol(Context context) {
        super(context);
    }

    public final void request(String starId, final LiveGiftCallback callback) {
        request("MobileService.GiftService.getGiftDynamic", ProtocolData.params("starUserId", starId), starId,
                new ProtocolListener() {
                    @Override
                    public void onSuccess(String data) {
                        // A null parse result, from unreadable data or an empty data string,
                        // reports a data-error failure instead of passing null on.
                        List<LiveGiftItemEntity> list = ProtocolData.parse(data,
                                new TypeToken<List<LiveGiftItemEntity>>() {}.getType());
                        if (list != null) {
                            callback.onSuccess(list);
                        } else {
                            callback.onFailure("数据错误");
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // Transport, server and reply-format failures all arrive here, each with
                        // its message from BaseProtocol.
                        callback.onFailure(message);
                    }
                });
    }
}
