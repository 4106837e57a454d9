package com.zaltatro.fanxing.core.protocol.starcard;

import com.zaltatro.fanxing.core.protocol.starcard.entity.StarCardGiftTipsEntity;

/**
 * Result of claiming the star-card gift, on the main thread.
 */
public interface StarCardGiftResultListener {

    void onSuccess(StarCardGiftTipsEntity entity);

    void onFail(String message);
}
