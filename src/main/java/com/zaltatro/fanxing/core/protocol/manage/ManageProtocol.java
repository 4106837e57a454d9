/*
 * Sends a room manager's mute or kick of a viewer. Both send roomId and userId with no user tag
 * and ignore the reply data; they differ only in the op and in the callback they report to.
 */
package com.zaltatro.fanxing.core.protocol.manage;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolData;
import com.zaltatro.fanxing.core.protocol.ProtocolListener;

/**
 * 房间管理Protocol: a room manager mutes a viewer's chat or kicks the viewer out of the room.
 */
public final class ManageProtocol extends BaseProtocol {
    public ManageProtocol(Context context) {
        super(context);
    }

    public final void mute(String roomId, String userId, final MuteCallback callback) {
        request("MobileService.ManageService.mute", ProtocolData.params("roomId", roomId, "userId", userId), null,
                new ProtocolListener() {
                    @Override
                    public void onSuccess(String data) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(String message) {
                        // The mute callback's failure takes no argument, so the server's message
                        // is dropped here.
                        callback.onFailure();
                    }
                });
    }

    public final void kick(String roomId, String userId, final KickCallback callback) {
        request("MobileService.ManageService.kick", ProtocolData.params("roomId", roomId, "userId", userId), null,
                new ProtocolListener() {
                    @Override
                    public void onSuccess(String data) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(String message) {
                        // Kick failures, unlike mute failures, pass the message on.
                        callback.onFailure(message);
                    }
                });
    }
}
