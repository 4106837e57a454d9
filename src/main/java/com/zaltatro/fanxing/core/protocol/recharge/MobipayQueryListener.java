package com.zaltatro.fanxing.core.protocol.recharge;

/**
 * Answer of a phone-card order: the order number to poll the result with, or the reason it was
 * refused.
 */
public interface MobipayQueryListener {

	void onSuccess(String orderNum);

	void onFailure(String message);
}
