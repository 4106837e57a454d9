/*
 * Stand-in for the bank-card payment plugin's entry point (com.unionpay.UPPayAssistEx). It opens
 * the plugin's pay screen for a result with the order's trade number; that screen (the stand-in
 * uppay.PayActivity) answers unpaid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** The caller's onActivityResult gets the answer as the extra "pay_result". */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tradeNo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tradeNo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
	}
}
