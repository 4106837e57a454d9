/*
 * Sends a follow request for one user as a JSON body with the target id under followUserId. The
 * caller's userTag goes unchanged as the third request argument, and the outcome reaches the
 * FollowCallback through a FollowListener.
 */
package com.zaltatro.fanxing.core.protocol.follow;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 关注Protocol
 *
 */
public final class FollowProtocol extends BaseProtocol {
	public FollowProtocol(Context context) {
		super(context);
	}

	/**
	 * 关注
	 * @param userId
	 * @param userTag
	 * @param callback
	 */
	public final void follow(String userId, String userTag, FollowCallback callback) {
		JSONObject json = new JSONObject();
        try {
            json.putOpt("followUserId", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request("MobileService.FollowService.follow", json, userTag, new FollowListener(this, callback));
	}
}
