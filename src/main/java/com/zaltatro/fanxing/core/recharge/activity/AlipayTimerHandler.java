/*
 * Handler whose message 1 makes the activity refresh the user's information; any other message
 * code is ignored, so senders must use code 1.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 用户信息更新定时器
 */
final class AlipayTimerHandler extends Handler {
	private AlipayActivity activity;

	AlipayTimerHandler(AlipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				activity.updateUserInfo();
				break;
			default:
				break;
		}
	}
}
