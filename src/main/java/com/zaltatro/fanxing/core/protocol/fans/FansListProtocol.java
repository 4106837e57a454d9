/*
 * Requests one fans ranking of a star. The subclass's constructor fixes the op name under
 * FansService. request sends starUserId as both the parameter and the user tag, and reads the
 * reply data as a list of FansEntity before calling the callback.
 */
package com.zaltatro.fanxing.core.protocol.fans;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.fans.entity.FansEntity;

import java.util.List;

/**
 * A star's fans ranking, highest spender first; the subclass names the ranking.
 */
abstract class FansListProtocol extends BaseProtocol {
    private final String method;

    FansListProtocol(Context context, String method) {
        super(context);
        this.method = method;
    }

    public final void request(String starUserId, final FansCallback callback) {
        request("MobileService.FansService." + method, ProtocolData.params("starUserId", starUserId), starUserId,
                new ProtocolListener() {
                    @Override
                    public void onSuccess(String data) {
                        // Data that Gson cannot read, or an empty data string (read as null),
                        // turns the server's success into a data-error failure.
                        List<FansEntity> list = ProtocolData.parse(data, new TypeToken<List<FansEntity>>() {}.getType());
                        if (list != null) {
                            callback.onSuccess(list);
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
