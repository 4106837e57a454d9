/*
 * Drives the carrier recharge countdown with message 1. Each tick reschedules itself one second
 * later while the progress dialog is showing and the timeout is above zero.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.util.DialogUtil;

/**
 * 充值倒计时
 */
final class MobipayCountdownHandler extends Handler {
	private MobipayActivity activity;

	MobipayCountdownHandler(MobipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				if (activity.progressDialog != null
						&& activity.progressDialog.isShowing()) {
					// Closing the progress dialog ends the loop. The next tick finds it gone and
					// neither reschedules nor shows the timeout dialog.
					if (activity.timeout > 0) {
						// 每隔10秒提交一次查询支付结果
						if (activity.timeout % 10 == 0) {
							MobipayActivity.queryRechargeResult(activity, activity.selectedValue);
						}

						String message = String.format("正在为您充值,请稍后...%d(s)",
								activity.timeout);
						activity.progressDialog.setMessage(message);
						activity.timeout--;
						sendEmptyMessageDelayed(1, 1000);
					} else {
						// 关闭进度对话框
						MobipayActivity.resetSubmitting(activity, false);
						activity.dismissProgress();
						MobipayActivity.dismissAlertDialog(activity);

						String tmpTitleString = activity
								.getString(R.string.fanxing_hint);
						String messsageString = "很抱歉，查询不到运营商的充值结果，请联系客服处理。";
						String okButtonString = activity
								.getString(R.string.fanxing_ok);

						// Reached only when the counter has hit zero and the progress dialog is
						// still open; the submitting flag and dialogs were cleared just above.
						activity.alertDialog = DialogUtil
								.showDialog(activity.context,
										tmpTitleString, messsageString, okButtonString,
										null, null, null);
					}
				}
				break;
		}
	}
}
