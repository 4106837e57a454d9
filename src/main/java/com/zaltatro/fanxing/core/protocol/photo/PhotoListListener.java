/*
 * Parses an album response into one PhotoListInfoEntity with Gson and passes it to
 * PhotoListCallback.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoListInfoEntity;

final class PhotoListListener implements ProtocolListener {
    private PhotoListCallback callback;

    PhotoListListener(PhotoListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        PhotoListInfoEntity entity = null;
        try {
            entity = new Gson().fromJson(data, PhotoListInfoEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success needs the list field too: a body such as {} parses to an entity whose list is
        // null and is reported as 数据错误, so callers never see a null list.
        if (entity != null && entity.list != null) {
            callback.onSuccess(entity);
        } else {
            callback.onFailure("数据错误");
        }
    }

    @Override
    public final void onFailure(String message) {
        callback.onFailure(message);
    }
}
