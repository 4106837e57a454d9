/*
 * Requests a user's full album in one call, with no paging parameters, and hands the response to
 * PhotoListListener.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 相册Protocol: all photos of userId, each with the logged-in viewer's praise.
 */
public final class PhotoListProtocol extends BaseProtocol {
    public PhotoListProtocol(Context context) {
        super(context);
    }

    public final void request(String userId, PhotoListCallback callback) {
        JSONObject json = new JSONObject();
        try {
            // A null userId is omitted by putOpt; the request is sent either way.
            json.putOpt("userId", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.PhotoService.getPhotoList", json, null, new PhotoListListener(callback));
    }
}
