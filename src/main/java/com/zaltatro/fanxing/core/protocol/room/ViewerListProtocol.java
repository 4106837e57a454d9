/*
 * Fetches a room's viewer list by roomId, parses it with ProtocolData into ViewerListInfoEntity,
 * and passes it to ViewerListCallback.
 */
package com.zaltatro.fanxing.core.protocol.room;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.room.entity.ViewerListInfoEntity;

/**
 * 观众列表Protocol
 */
public final class ViewerListProtocol extends BaseProtocol {
    public ViewerListProtocol(Context context) {
        super(context);
    }

    public final void request(String roomId, final ViewerListCallback callback) {
        request("MobileService.RoomService.getViewerList", ProtocolData.params("roomId", roomId), null,
                new ProtocolListener() {
                    @Override
                    public void onSuccess(String data) {
                        ViewerListInfoEntity entity = ProtocolData.parse(data, ViewerListInfoEntity.class);
                        // Only a null entity fails; unlike RoomInfoProtocol no field is checked,
                        // so audiences or managers may still be null when onSuccess runs.
                        if (entity != null) {
                            callback.onSuccess(entity);
                        } else {
                            // A null parse result, whatever its cause, reports the fixed 数据错误 text
                            // instead of a server message.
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
