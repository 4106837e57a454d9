/*
 * Fetches a room's seats by roomId and parses the body into a map from seat key to SeatInfoEntity
 * before calling SeatCallback.
 */
package com.zaltatro.fanxing.core.protocol.room;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.room.entity.SeatInfoEntity;

import java.util.Map;

/**
 * 座位列表Protocol
 */
public final class SeatListRequest extends BaseProtocol {
    public SeatListRequest(Context context) {
        super(context);
    }

    public final void request(String roomId, final SeatCallback callback) {
        request("MobileService.RoomService.getSeatList", ProtocolData.params("roomId", roomId), null,
                new ProtocolListener() {
                    @Override
                    public void onSuccess(String data) {
                        // The anonymous TypeToken subclass passes the full generic Map type, which
                        // the erased Map class alone could not carry, so the values can be read as
                        // SeatInfoEntity.
                        Map<String, SeatInfoEntity> seats = ProtocolData.parse(data,
                                new TypeToken<Map<String, SeatInfoEntity>>() {}.getType());
                        // Only a null result fails; an empty map is passed on as success, so
                        // callers must handle missing seat keys.
                        if (seats != null) {
                            callback.onSuccess(seats);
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
