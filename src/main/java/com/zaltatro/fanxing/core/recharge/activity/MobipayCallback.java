/*
 * Receives the final result of a carrier-card recharge for MobipayActivity. Both outcomes first
 * clear the submitting flag, the progress dialog and any open alert dialog, so only one result
 * dialog is left on screen. On success it records the channel, logs a statistics event, posts a
 * RechargeEvent and refreshes the coin balance. On failure it shows the given message, or a fixed
 * text when none arrives.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.text.TextUtils;

import com.zaltatro.stats.agent.StatisticsAgent;
import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.user.UserCoinSync;
import com.zaltatro.fanxing.core.common.util.DialogUtil;
import com.zaltatro.fanxing.core.protocol.recharge.MobipayCallbackListener;
import com.zaltatro.fanxing.core.recharge.activity.entity.RechargeEvent;
import com.zaltatro.fanxing.core.recharge.helper.RechargePreferences;

import de.greenrobot.event.EventBus;

/**
 * 充值信息返回回调
 */
final class MobipayCallback implements MobipayCallbackListener {
	final MobipayActivity activity;

	MobipayCallback(MobipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess() {
		MobipayActivity.resetSubmitting(activity, false);

		activity.dismissProgress();
		MobipayActivity.dismissAlertDialog(activity);

		String title = activity.getString(R.string.fanxing_hint);
		String message = "恭喜，充值成功！";
		String ok = activity.getString(R.string.fanxing_ok);
		// The success dialog's listener is built from this callback, not from the activity, and it
		// is attached only to the OK button.
		MobipaySuccessDialogListener listener = new MobipaySuccessDialogListener(this);

		activity.alertDialog = DialogUtil
				.showDialog(activity.context, title,
						message, ok, null, listener, null);

		// 支付成功后更新充值相关信息;
		new RechargePreferences(activity.context)
				.saveChannel("MOBIPAY_CHANNEL");
		// 发送充值成功的事件统计
		StatisticsAgent.onEvent(activity.activity, "app_recharge",
				activity.cardTypeValue);
		// selectedValue is the order id that MobipayQueryCallback stored from the carrier order
		// reply, so the event pairs that order with the card type value.
		EventBus.getDefault().post(new RechargeEvent("MOBIPAY", activity.selectedValue, activity.cardTypeValue));
		UserCoinSync.getInstance().refresh(activity.context);
	}

	@Override
	public final void onFailure(String message) {
		// A null or empty message falls back to the same text that the countdown shows when it
		// runs out.
		if (TextUtils.isEmpty(message)) {
			message = "很抱歉，查询不到运营商的充值结果，请联系客服处理。";
		}
		
		MobipayActivity.resetSubmitting(activity, false);
		activity.dismissProgress();
		MobipayActivity.dismissAlertDialog(activity);

		String tmpTitleString = activity
				.getString(R.string.fanxing_hint);
		String messsageString = message;
		String okButtonString = activity
				.getString(R.string.fanxing_ok);

		activity.alertDialog = DialogUtil
				.showDialog(activity.context, tmpTitleString,
						messsageString, okButtonString, null,
						null, null);
	}
}
