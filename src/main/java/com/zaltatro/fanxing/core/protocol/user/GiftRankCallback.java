/*
 * Receives a parsed weekly gift-rank list, or a failure with no message.
 */
package com.zaltatro.fanxing.core.protocol.user;

import com.zaltatro.fanxing.core.protocol.user.entity.UserGiftRankEntity;

import java.util.List;

public interface GiftRankCallback {

    void onSuccess(List<UserGiftRankEntity> list);

    void onFailure();
}
