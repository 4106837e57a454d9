/*
 * Adapts a protocol reply to a CancelSubscribeCallback that drops both the reply data and the
 * failure message, so the callback learns only whether the cancel went through.
 */
package com.zaltatro.fanxing.core.protocol.index;

import com.zaltatro.fanxing.core.protocol.ProtocolListener;

final class CancelSubscribeListener implements ProtocolListener {
    private CancelSubscribeCallback callback;

    CancelSubscribeListener(CancelSubscribeCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        callback.onSuccess();
    }

    @Override
    public final void onFailure(String message) {
        callback.onFailure();
    }
}
