package com.zaltatro.fanxing.core.protocol.photo;

import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoListInfoEntity;

/**
 * A user's album, on the main thread.
 */
public interface PhotoListCallback {

    void onSuccess(PhotoListInfoEntity photos);

    void onFailure(String message);
}
