package com.zaltatro.fanxing.core.protocol.recharge;

/**
 * Answer of a payment order request: the order for the payment SDK (the wallet's signed order
 * string, or the bank-card plugin's trade number), or a failure without a reason.
 */
public interface PayCallback {

	void onSuccess(String result);

	void onFailure();
}
