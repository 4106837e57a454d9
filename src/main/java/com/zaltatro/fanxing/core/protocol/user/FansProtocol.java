/*
 * Requests one page of fans for userId and parses the list through FollowListListener, the same
 * parser the following list uses.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 粉丝列表Protocol: one page of the users who follow userId.
 */
public final class FansProtocol extends BaseProtocol {
    public FansProtocol(Context context) {
        super(context);
    }

    public final void requestFans(String userId, String myUserId, int page, int pageSize, String userTag,
            FollowListCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("userId", userId);
            json.putOpt("myUserId", myUserId);
            json.put("page", page);
            json.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // userTag is not put in the body; it goes as the third argument of request, and a null
        // myUserId is dropped by putOpt.
        request("MobileService.FollowService.getFansList", json, userTag, new FollowListListener(callback));
    }
}
