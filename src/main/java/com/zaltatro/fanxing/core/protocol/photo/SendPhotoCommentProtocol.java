/*
 * Posts a comment with its captcha code on one photo and reports through PhotoRequestListener, so
 * success returns no comment id or entity.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 发表图片评论Protocol: the captcha code is the one shown for this device's "photodiscuss" image.
 */
public final class SendPhotoCommentProtocol extends BaseProtocol {
    public SendPhotoCommentProtocol(Context context) {
        super(context);
    }

    public final void request(String photoId, String content, String code, PhotoRequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            // A null photoId, content or code is left out by putOpt rather than sent as JSON null;
            // nothing is validated before the request.
            json.putOpt("photoId", photoId);
            json.putOpt("content", content);
            json.putOpt("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.PhotoService.addComment", json, null, new PhotoRequestListener(callback));
    }
}
