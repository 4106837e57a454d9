package com.zaltatro.fanxing.core.recharge.activity;

import android.os.Handler;

/**
 * 支付结果通知对象. The plugin's answer comes back through UPPayActivity.onActivityResult, so no
 * message is sent here.
 */
final class UPPayResultHandler extends Handler {

	UPPayResultHandler(UPPayActivity activity) {
	}
}
