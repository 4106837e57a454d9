/*
 * Stand-in for the bank-card payment plugin's pay screen (com.unionpay.uppay.PayActivity,
 * declared in the manifest). No card is asked for and nothing is paid: it returns at once with
 * the extra "pay_result" = "cancel". Only a test's own call to answerForTest changes the answer,
 * for the next pay screen only.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	private static String nextAnswer;

	/** For tests only: "success", "fail" or "cancel" for the next pay screen. */
	public static void answerForTest(String payResult) {
		nextAnswer = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String answer = nextAnswer != null ? nextAnswer : "cancel";
		nextAnswer = null;
		setResult(RESULT_OK, new Intent().putExtra("pay_result", answer));
		finish();
	}
}
