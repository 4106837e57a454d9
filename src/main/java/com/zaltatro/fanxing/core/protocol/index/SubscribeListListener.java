/*
 * Turns the subscription list reply into a StarNoticeListCallback: the data is parsed as a list of
 * UserStarNoticeEntity, and failures pass their message through.
 */
package com.zaltatro.fanxing.core.protocol.index;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.index.entity.UserStarNoticeEntity;

import java.util.List;

final class SubscribeListListener implements ProtocolListener {
    private StarNoticeListCallback callback;

    SubscribeListListener(StarNoticeListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        List<UserStarNoticeEntity> stars = null;
        // Parse errors are caught and logged, so that they, like an empty data string, end in the
        // data-error failure below instead of an exception on the main thread.
        try {
            stars = new Gson().fromJson(data, new TypeToken<List<UserStarNoticeEntity>>() { }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (stars != null) {
            callback.onSuccess(stars);
        } else {
            callback.onFailure("数据错误");
        }
    }

    @Override
    public final void onFailure(String message) {
        callback.onFailure(message);
    }
}
