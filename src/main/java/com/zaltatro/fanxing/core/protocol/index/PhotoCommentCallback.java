package com.zaltatro.fanxing.core.protocol.index;

import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoCommentEntity;

import java.util.List;

/**
 * One page of a photo's comments, on the main thread; an empty page is an empty list.
 */
public interface PhotoCommentCallback {

    void onSuccess(List<PhotoCommentEntity> comments);

    void onFailure(String message);
}
