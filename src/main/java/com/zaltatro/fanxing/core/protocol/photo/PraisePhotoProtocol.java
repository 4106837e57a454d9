/*
 * Sends the praise call for one photo; CancelPraiseProtocol sends the reverse call with the same
 * single photoId parameter.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 赞图片Protocol
 */
public final class PraisePhotoProtocol extends BaseProtocol {
    public PraisePhotoProtocol(Context context) {
        super(context);
    }

    /**
     * The outcome arrives through PhotoRequestListener, so a success carries no updated praise
     * count; a null photoId is omitted by putOpt.
     */
    public final void request(String photoId, PhotoRequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("photoId", photoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.PhotoService.praise", json, null, new PhotoRequestListener(callback));
    }
}
