package com.zaltatro.fanxing.core.protocol.recharge;

/**
 * Answer of a phone-card result query: paid, or the server's reason it is not.
 */
public interface MobipayCallbackListener {

	void onSuccess();

	void onFailure(String message);
}
