/*
 * Fetches one page of a star's weekly gift ranks and hands the caller a typed list through
 * GiftRankCallback. The paging values go into the params as given, and starUserId is passed again
 * as request's third argument. The listener parses the data with a Gson TypeToken for a list of
 * UserGiftRankEntity. A null parse and a request failure both end in onFailure, so the server's
 * failure message is dropped.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.user.entity.UserGiftRankEntity;

import java.util.List;

/**
 * 礼物周榜Protocol: one page (from 1) of the star's places on this week's gift charts.
 */
public final class GiftRankProtocol extends BaseProtocol {
    public GiftRankProtocol(Context context) {
        super(context);
    }

    public final void request(String starUserId, int page, int pageSize, final GiftRankCallback callback) {
        request("MobileService.UserService.getWeekGiftRank", ProtocolData.params("starUserId", starUserId,
                "page", page, "pageSize", pageSize), starUserId, new ProtocolListener() {
            @Override
            public void onSuccess(String data) {
                List<UserGiftRankEntity> list = ProtocolData.parse(data,
                        new TypeToken<List<UserGiftRankEntity>>() {}.getType());
                // An empty parsed list is not null and still counts as success.
                if (list != null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure();
            }
        });
    }
}
