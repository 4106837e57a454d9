/*
 * Adapts a ProtocolListener to MessageActionCallback: success ignores the response data, and
 * failure passes the server's message through unchanged.
 */
package com.zaltatro.fanxing.core.protocol.message;

import com.zaltatro.fanxing.core.protocol.ProtocolListener;

final class MessageActionListener implements ProtocolListener {
    private MessageActionCallback callback;

    MessageActionListener(MessageActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        callback.onSuccess();
    }

    @Override
    public final void onFailure(String message) {
        callback.onFailure(message);
    }
}
