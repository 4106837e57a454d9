/*
 * Requests one page of a photo's comments and lets PhotoCommentListListener parse the list.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.index.PhotoCommentCallback;

import org.json.JSONObject;

/**
 * 图片评论列表Protocol: one page of a photo's comments, newest first.
 */
public final class PhotoCommentListProtocol extends BaseProtocol {
    public PhotoCommentListProtocol(Context context) {
        super(context);
    }

    public final void request(String photoId, int pageNo, int pageSize, PhotoCommentCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("photoId", photoId);
            // The parameter is named pageNo here but goes to the server under the key page, the
            // same key the message and follow lists use; neither value is range-checked.
            json.put("page", pageNo);
            json.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.PhotoService.getCommentList", json, null, new PhotoCommentListListener(callback));
    }
}
