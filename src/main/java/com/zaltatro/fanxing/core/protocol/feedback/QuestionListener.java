/*
 * Adapts the generic protocol listener to a QuestionCallback: success calls onSuccess without the
 * key, failure passes the key string on as-is, and a null callback makes both calls do nothing.
 */
package com.zaltatro.fanxing.core.protocol.feedback;

import com.zaltatro.fanxing.core.protocol.ProtocolListener;

final class QuestionListener implements ProtocolListener {
	private QuestionCallback callback = null;
	
	QuestionListener(QuestionProtocol feedback, QuestionCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onSuccess(String key) {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	@Override
	public final void onFailure(String key) {
		if (callback != null) {
			callback.onFailure(key);
		}
	}
}
