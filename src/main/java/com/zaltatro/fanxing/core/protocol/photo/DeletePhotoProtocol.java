/*
 * Sends the delete call for one photo by id and reports success or the server's message through
 * PhotoRequestListener.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 删除图片Protocol
 */
public final class DeletePhotoProtocol extends BaseProtocol {
    public DeletePhotoProtocol(Context context) {
        super(context);
    }

    /**
     * A null photoId is dropped by putOpt, so the request still goes out, with an empty parameter
     * object.
     */
    public final void request(String photoId, PhotoRequestCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("photoId", photoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.PhotoService.delete", json, null, new PhotoRequestListener(callback));
    }
}
