package com.zaltatro.fanxing.core.protocol.feedback;

/**
 * Result of sending feedback, on the main thread.
 */
public interface QuestionCallback {

    void onSuccess();

    void onFailure(String message);
}
