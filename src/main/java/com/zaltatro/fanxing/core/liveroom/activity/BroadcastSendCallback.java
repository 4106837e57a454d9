package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.protocol.room.SendBroadcastCallback;

/**
 * The broadcast is sent (the room shows it through the socket): the page closes. A refusal (too
 * few star coins) is shown as the server says it.
 */
final class BroadcastSendCallback implements SendBroadcastCallback {
    private LiveRoomSendBroadcastFragment fragment;

    BroadcastSendCallback(LiveRoomSendBroadcastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess() {
        SendBroadcastResult.sent(fragment, "广播发送成功");
    }

    @Override
    public final void onFailure(String message) {
        SendBroadcastResult.failed(fragment, message);
    }
}
