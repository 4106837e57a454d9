package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 关注列表Protocol: one page of the users userId follows. onlyLiving 1 asks for those now live
 * only; orderType picks the server's order (0 its default).
 */
public final class FollowingProtocol extends BaseProtocol {
    public FollowingProtocol(Context context) {
        super(context);
    }

    public final void requestFollowing(String userId, String myUserId, int page, int pageSize, int onlyLiving,
            int orderType, String userTag, FollowListCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("userId", userId);
            json.putOpt("myUserId", myUserId);
            json.put("page", page);
            json.put("pageSize", pageSize);
            json.put("onlyLiving", onlyLiving);
            json.put("orderType", orderType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.FollowService.getFollowList", json, userTag, new FollowListListener(callback));
    }
}
