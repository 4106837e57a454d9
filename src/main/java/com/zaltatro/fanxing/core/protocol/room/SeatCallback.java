/*
 * Delivers the seat map that SeatListRequest parses, or the failure message.
 */
package com.zaltatro.fanxing.core.protocol.room;

import com.zaltatro.fanxing.core.protocol.room.entity.SeatInfoEntity;

import java.util.Map;

public interface SeatCallback {

    /** The seats by number, "1" to "4". */
    void onSuccess(Map<String, SeatInfoEntity> seats);

    void onFailure(String message);
}
