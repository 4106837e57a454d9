/*
 * Handles Alipay payment results that reach the activity as message 1, carrying the raw result
 * string. The string is split on semicolons into JSON, and its resultStatus picks one of three
 * outcomes. On success it shows a dialog whose button closes the screen. It then stores the chosen
 * position, amount and channel in the activity's recharge store, logs a statistics event, posts a
 * RechargeEvent and refreshes the coin balance. Other message codes are ignored.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.user.UserCoinSync;
import com.zaltatro.fanxing.core.common.util.DialogUtil;
import com.zaltatro.fanxing.core.recharge.activity.entity.RechargeEvent;

import com.zaltatro.stats.agent.StatisticsAgent;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 支付宝充值结果消息处理对象
 */
final class AlipayResultHandler extends Handler {
	/**
	 * Package-visible so that AlipayResultDialogListener can finish this activity when the success
	 * dialog's button is pressed.
	 */
	final AlipayActivity activity;

	AlipayResultHandler(AlipayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String result = (String) msg.obj;
			JSONObject resultJson = CommonUtils.parseToJson(result, ";");
			String resultStatus = resultJson.optString("resultStatus");
			// "9000" is success; "6001" shows nothing and only stops loading; any other status
			// shows its code in a failure dialog.
			if ("9000".equals(resultStatus)) {
				// 关闭缓冲等待动画
				activity.stopLoading();
				// 充值成功提示
				String title = activity.getString(R.string.fanxing_hint);
				String message = activity
						.getString(R.string.fanxing_alipay_succeeded);
				String ok = activity.getString(R.string.fanxing_ok);
				AlipayResultDialogListener listener = new AlipayResultDialogListener(
						this);
				activity.resultDialog = DialogUtil.showDialog(
						activity.context, title, message, ok, null, listener,
						null);
				// 支付成功后更新充值相关信息;
				activity.rechargeStore
						.saveSuccessPosition(activity.selectedMoneyIndex);
				activity.rechargeStore
						.saveSuccessMoney(activity.selectedMoney);
				activity.rechargeStore
						.saveChannel("ALIPAY_CHANNEL");
				// 发送充值成功的事件统计
				StatisticsAgent.onEvent(activity.activity, "app_recharge",
						activity.orderId);
				// The event carries the trade number that AlipayOrderCallback parsed from the
				// signed order, together with the activity's order id.
				EventBus.getDefault().post(new RechargeEvent("ALIPAY", activity.tradeNo, activity.orderId));
				UserCoinSync.getInstance().refresh(activity.context);
			} else if (!"6001".equals(resultStatus)) {
				// 关闭缓冲等待动画
				activity.stopLoading();
				// 充值失败提示
				String title = activity.getString(R.string.fanxing_hint);
				String message = activity.getString(
						R.string.fanxing_alipay_recharge_failed, resultStatus);
				String ok = activity.getString(R.string.fanxing_ok);
				// This dialog has no button listener, so after a failure the screen stays open and
				// the user can try again.
				activity.resultDialog = DialogUtil.showDialog(
						activity.context, title, message, ok, null, null, null);
			} else {
				// 关闭缓冲等待动画
				activity.stopLoading();
			}
			break;
		}
	}
}
