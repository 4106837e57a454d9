/*
 * Receives a room's parsed viewer and manager lists, or a failure message.
 */
package com.zaltatro.fanxing.core.protocol.room;

import com.zaltatro.fanxing.core.protocol.room.entity.ViewerListInfoEntity;

public interface ViewerListCallback {

    void onSuccess(ViewerListInfoEntity entity);

    void onFailure(String message);
}
