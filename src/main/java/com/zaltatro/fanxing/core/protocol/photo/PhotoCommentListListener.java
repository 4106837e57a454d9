/*
 * Parses a photo's comment page into PhotoCommentEntity objects with Gson and forwards them to the
 * index package's PhotoCommentCallback, which PhotoCommentListProtocol supplies.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;
import com.zaltatro.fanxing.core.protocol.index.PhotoCommentCallback;
import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoCommentEntity;

import java.util.List;

final class PhotoCommentListListener implements ProtocolListener {
    private PhotoCommentCallback callback;

    PhotoCommentListListener(PhotoCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        List<PhotoCommentEntity> comments = null;
        try {
            comments = new Gson().fromJson(data, new TypeToken<List<PhotoCommentEntity>>() { }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null list here means the body was null, empty, literally null or malformed (caught
        // above); all of these report the fixed 数据错误 message, while [] succeeds with an empty
        // list.
        if (comments != null) {
            callback.onSuccess(comments);
        } else {
            callback.onFailure("数据错误");
        }
    }

    @Override
    public final void onFailure(String message) {
        callback.onFailure(message);
    }
}
