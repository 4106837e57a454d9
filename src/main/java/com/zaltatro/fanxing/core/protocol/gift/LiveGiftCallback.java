/*
 * Result of a received-gifts request, on the main thread: the gifts or the failure message.
 */
package com.zaltatro.fanxing.core.protocol.gift;

import com.zaltatro.fanxing.core.protocol.gift.entity.LiveGiftItemEntity;

import java.util.List;

public interface LiveGiftCallback {

    void onSuccess(List<LiveGiftItemEntity> list);

    void onFailure(String message);
}
