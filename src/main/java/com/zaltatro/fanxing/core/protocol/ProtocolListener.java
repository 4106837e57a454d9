package com.zaltatro.fanxing.core.protocol;

/**
 * Result of one protocol call, on the main thread: the reply's data as JSON text, or the server's
 * message.
 */
public interface ProtocolListener {

    void onSuccess(String data);

    void onFailure(String message);
}
