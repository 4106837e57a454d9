/*
 * Sends a fly-screen message through BaseProtocol, with the room, star, content and sender as
 * parameters and the sender's id as user tag. The callback learns only success or the failure
 * message.
 */
package com.zaltatro.fanxing.core.protocol.flyscreen;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;

/**
 * 飞屏Protocol: a paid message that flies across the room's video.
 */
public final class FlyScreenProtocol extends BaseProtocol {
    public FlyScreenProtocol(Context context) {
        super(context);
    }

    public final void sendFlyScreen(String roomId, String starUserId, String content, String userId,
            final FlyScreenCallback callback) {
        request("MobileService.FlyScreenService.sendFlyScreen", ProtocolData.params("roomId", roomId,
                "starUserId", starUserId, "content", content, "userId", userId), userId, new ProtocolListener() {
            @Override
            public void onSuccess(String data) {
                // The reply's data is ignored; any status-1 reply counts as sent.
                callback.onSuccess();
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }
}
