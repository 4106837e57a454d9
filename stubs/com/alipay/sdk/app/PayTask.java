/*
 * Stand-in for the mobile wallet SDK's payment call (com.alipay.sdk.app.PayTask), which the
 * wallet recharge screen runs with the signed order off the main thread. Nothing is paid: it
 * answers in the SDK's result form "resultStatus={4000};memo={...};result={}" (4000: the payment
 * failed). Only a test's own call to answerForTest changes the status, for the next call only.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile String nextStatus;

	/** For tests only: the resultStatus of the next pay call, e.g. "9000" paid, "6001" cancelled. */
	public static void answerForTest(String resultStatus) {
		nextStatus = resultStatus;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		String status = nextStatus != null ? nextStatus : "4000";
		nextStatus = null;
		String memo = "4000".equals(status) ? "订单支付失败" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
