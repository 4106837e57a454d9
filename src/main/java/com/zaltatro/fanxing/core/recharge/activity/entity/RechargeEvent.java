package com.zaltatro.fanxing.core.recharge.activity.entity;

/**
 * Posted on the EventBus after a paid recharge; the recharge hub then reloads the balance.
 */
public class RechargeEvent {

	public final String channel;

	public final String tradeNo;

	public final String orderId;

	public RechargeEvent(String channel, String tradeNo, String orderId) {
		this.channel = channel;
		this.tradeNo = tradeNo;
		this.orderId = orderId;
	}
}
