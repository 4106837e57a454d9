/*
 * Shared by the praise, cancel-praise, delete and comment protocols: it drops the response body on
 * success and passes the failure message through.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import com.zaltatro.fanxing.core.protocol.ProtocolListener;

final class PhotoRequestListener implements ProtocolListener {
    private PhotoRequestCallback callback;

    PhotoRequestListener(PhotoRequestCallback callback) {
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
