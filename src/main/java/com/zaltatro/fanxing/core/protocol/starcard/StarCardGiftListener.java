/*
 * Parses the star-card gift response into StarCardGiftTipsEntity with Gson and forwards it to
 * StarCardGiftResultListener, whose failure method is onFail, not onFailure.
 */
package com.zaltatro.fanxing.core.protocol.starcard;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.starcard.entity.StarCardGiftTipsEntity;

final class StarCardGiftListener implements ProtocolListener {
    private StarCardGiftResultListener callback;

    StarCardGiftListener(StarCardGiftResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        StarCardGiftTipsEntity entity = null;
        try {
            entity = new Gson().fromJson(data, StarCardGiftTipsEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null, empty or malformed body gives null and the fixed 数据错误 message; an object missing
        // both tip fields still succeeds with null fields.
        if (entity != null) {
            callback.onSuccess(entity);
        } else {
            callback.onFail("数据错误");
        }
    }

    @Override
    public final void onFailure(String message) {
        callback.onFail(message);
    }
}
