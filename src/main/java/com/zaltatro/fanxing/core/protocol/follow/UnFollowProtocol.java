/*
 * Sends an unfollow request for one user in the same way as the follow request, with the same
 * followUserId body and userTag pass-through. It calls the unFollow service and wraps the
 * FollowCallback in an UnFollowListener.
 */
package com.zaltatro.fanxing.core.protocol.follow;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 取消关注Protocol
 *
 */
public final class UnFollowProtocol extends BaseProtocol {
	public UnFollowProtocol(Context context) {
		super(context);
	}

	/**
	 * 取消关注
	 * @param userId
	 * @param userTag
	 * @param callback
	 */
	public final void unFollow(String userId, String userTag, FollowCallback callback) {
		JSONObject json = new JSONObject();
        try {
            json.putOpt("followUserId", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.FollowService.unFollow", json, userTag, new UnFollowListener(this, callback));
	}
}
