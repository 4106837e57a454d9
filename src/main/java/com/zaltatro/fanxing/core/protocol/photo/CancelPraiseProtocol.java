/*
 * Sends the cancel-praise call for one photo; PhotoRequestListener reports only success or the
 * server's failure message.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 取消赞Protocol
 */
public final class CancelPraiseProtocol extends BaseProtocol {
    public CancelPraiseProtocol(Context context) {
        super(context);
    }

    /**
     * Overloads the inherited four-argument request; a null photoId is omitted by putOpt, and JSON
     * errors are only logged.
     */
    public final void request(String photoId, PhotoRequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("photoId", photoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.PhotoService.cancelPraise", json, null, new PhotoRequestListener(callback));
    }
}
