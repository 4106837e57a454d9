/*
 * Fetches one page of the live hall. page and pageSize go out as parameters with no user tag, and
 * the reply data is read as a list of LiveHallInfoEntity for the callback.
 */
package com.zaltatro.fanxing.core.protocol.index;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.index.entity.LiveHallInfoEntity;

import java.util.List;

/**
 * 直播大厅Protocol: one page of the stars, live ones first.
 */
public final class LiveHallProtocol extends BaseProtocol {
    public LiveHallProtocol(Context context) {
        super(context);
    }

    public final void request(int page, int pageSize, final LiveHallCallback callback) {
        request("MobileService.IndexService.getLiveHallList", ProtocolData.params("page", page, "pageSize", pageSize),
                null, new ProtocolListener() {
                    @Override
                    public void onSuccess(String data) {
                        // Data that does not parse, or an empty data string, becomes a data-error
                        // failure rather than an empty page.
                        List<LiveHallInfoEntity> list = ProtocolData.parse(data,
                                new TypeToken<List<LiveHallInfoEntity>>() {}.getType());
                        if (list != null) {
                            callback.onSuccess(list);
                        } else {
                            callback.onFailure("数据错误");
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // Failures from BaseProtocol keep their own message.
                        callback.onFailure(message);
                    }
                });
    }
}
