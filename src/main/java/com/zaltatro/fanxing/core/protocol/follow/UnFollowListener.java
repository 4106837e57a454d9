/*
 * Adapts a protocol reply to a FollowCallback for unfollow requests, dropping the reply data and
 * passing a failure's message through; a null callback makes both results no-ops.
 */
package com.zaltatro.fanxing.core.protocol.follow;

import com.zaltatro.fanxing.core.protocol.ProtocolListener;

final class UnFollowListener implements ProtocolListener {
	private FollowCallback callback = null;
	
	UnFollowListener(UnFollowProtocol unFollow, FollowCallback callback) {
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
