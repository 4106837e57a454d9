/*
 * Sends the delete-comment call for one comment id; the outcome reaches PhotoRequestCallback
 * through PhotoRequestListener without any response data.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 删除图片评论Protocol: the comment's writer or the photo's owner may delete it.
 */
public final class DeletePhotoCommentProtocol extends BaseProtocol {
    public DeletePhotoCommentProtocol(Context context) {
        super(context);
    }

    /**
     * The one-argument request overloads the inherited request, and a null commentId leaves the
     * parameter object empty.
     */
    public final void request(String commentId, PhotoRequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("commentId", commentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.PhotoService.deleteComment", json, null, new PhotoRequestListener(callback));
    }
}
