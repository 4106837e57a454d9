/*
 * Lets a logged-in user choose an amount and pay it through the Alipay SDK's PayTask.
 * payInProgress blocks a second order request until setPayInProgress clears it. progressDialog
 * covers the order fetch and loadingDialog the wait for the wallet, and each is dismissed and
 * nulled before a new one replaces it. The package-private methods can be reached by the helper
 * listeners and handlers, each built with this activity. onDestroy closes every dialog, toast and
 * queued timer message that could outlive the window.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.protocol.recharge.PayUrlRequest;
import com.zaltatro.fanxing.core.recharge.helper.RechargePreferences;

/**
 * 钱包充值界面: a preset or custom amount, the signed order from the server (AlipayOrderCallback),
 * then the wallet SDK off the main thread; its result string reaches AlipayResultHandler as message
 * 1. After a payment attempt the retry button opens the wallet again with the same order.
 */
public class AlipayActivity extends BaseTitleActivity {
	private TextView accountText;
	private TextView coinText;
	private EditText customMoneyEdit;
	private Button moneyChooseButton;
	private Button retryButton;

	/**
	 * 键盘所在的输入框
	 */
	View inputView;
	/**
	 * The last toast shown, cancelled in onDestroy so it does not linger after the screen closes.
	 */
	Toast toast = null;
	/**
	 * 流水号
	 */
	String tradeNo = null;
	/**
	 * The amount sent with the order; the statistics value and the RechargeEvent's order id.
	 */
	String orderId = null;
	Dialog resultDialog = null;
	RechargePreferences rechargeStore;
	/**
	 * Index into moneyLabels. It names a preset only while below moneyValues.length, and onSubmit
	 * resets it to 0 when it is out of range.
	 */
	int selectedMoneyIndex = 0;
	/**
	 * 自定义充值金额
	 */
	int selectedMoney = 0;

	/**
	 * Parallel to moneyValues, both from resources; any label past the end of moneyValues stands
	 * for the custom amount.
	 */
	private String[] moneyLabels;
	private String[] moneyValues;
	private Dialog moneyChooseDialog = null;
	private ProgressDialog progressDialog = null;
	private ProgressDialog loadingDialog = null;
	/**
	 * When true, onSubmit reads the amount from customMoneyEdit and ignores selectedMoneyIndex.
	 */
	private boolean customMoneyMode = false;
	/**
	 * Set by requestOrder and cleared only through setPayInProgress, so taps while an order is
	 * pending send nothing.
	 */
	private boolean payInProgress = false;
	/**
	 * The signed order last handed to the wallet.
	 */
	private String payOrder = null;

	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new AlipayResultHandler(this);

	@SuppressLint("HandlerLeak")
	private Handler timerHandler = new AlipayTimerHandler(this);

	final void setPayInProgress(boolean payInProgress) {
		this.payInProgress = payInProgress;
	}

	/**
	 * Exceptions from dismiss are caught and printed, and the field is nulled so a later call does
	 * nothing.
	 */
	final void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order's trade number: the value of out_trade_no="..." in the signed order, or null.
	 */
	final String parseTradeNo(String orderString) {
		// Example: for an order containing out_trade_no="A1"&..., the value starts after the key's
		// opening quote and ends at the next quote, giving A1. A missing key or a missing closing
		// quote gives null. orderString must not be null.
		String key = "out_trade_no=\"";
		int start = orderString.indexOf(key);
		if (start < 0) {
			return null;
		}
		start += key.length();
		int end = orderString.indexOf('"', start);
		return end < 0 ? null : orderString.substring(start, end);
	}

	/**
	 * Hands the signed order to the wallet on a worker thread, with a loading dialog until its
	 * result comes back.
	 */
	final void startPay(final String orderString) {
		// Kept so retryAlipay can hand the same order to the wallet again.
		payOrder = orderString;
		retryButton.setVisibility(View.VISIBLE);
		// Any earlier loading dialog is closed first, so at most one is open.
		stopLoading();
		loadingDialog = CommonUtils.showProgressDialog(context, null, "正在等待支付结果...", true);
		new Thread() {
			@Override
			public void run() {
				// PayTask.pay blocks until the wallet answers, so it runs here off the main
				// thread, and the result goes back to resultHandler as message 1 instead of
				// touching views.
				String result = new PayTask(activity).pay(orderString);
				resultHandler.obtainMessage(1, result).sendToTarget();
			}
		}.start();
	}

	final void stopLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	final void retryAlipay() {
		// Does nothing until startPay has stored an order.
		if (payOrder != null) {
			startPay(payOrder);
		}
	}

	final void updateUserInfo() {
		UserConfig usercfg = UserConfig.getInstance();
		accountText.setText(usercfg.getUserName());
		String coin = usercfg.getCoin();
		// A null or empty coin value shows as 0.
		coinText.setText(TextUtils.isEmpty(coin) ? "0" : coin);
	}

	/**
	 * A position past moneyValues is the custom amount entry.
	 */
	final void onItemSelected(int position) {
		moneyChooseDialog.dismiss();
		moneyChooseButton.setText(moneyLabels[position]);
		// Preset positions update selectedMoneyIndex. The custom entry leaves it as it was, which
		// onSubmit ignores while customMoneyMode is set.
		if (position < moneyValues.length) {
			selectedMoneyIndex = position;
			customMoneyEdit.setVisibility(View.GONE);
			customMoneyMode = false;
		} else {
			customMoneyEdit.setVisibility(View.VISIBLE);
			customMoneyMode = true;
		}
	}

	@Override
	protected final void onUserInfoChanged() {
		// Hands the change to timerHandler as message 1; onDestroy removes it if it is still
		// queued.
		timerHandler.sendEmptyMessage(1);
	}

	/**
	 * Not logged in: opens login and sends nothing; the user submits again afterwards.
	 */
	protected final void onSubmit() {
		if (!LoginManager.isLoggedIn()) {
			LoginManager.login(activity);
			return;
		}

		if (customMoneyMode) {
			int inputCount = CommonUtils.parseIntSafe(customMoneyEdit.getText().toString().trim());
			// Only whole amounts from 1 to 999999 are sent. For example, 0 or 1000000 keeps the
			// field focused and shows the invalid-amount toast instead.
			if (inputCount > 0 && inputCount <= 999999) {
				selectedMoney = inputCount;
				requestOrder(String.valueOf(inputCount));
			} else {
				customMoneyEdit.requestFocus();
				toast = CommonUtils.showShortToast(context, R.string.fanxing_recharge_hint_invalid_input_money);
			}
		} else if (selectedMoneyIndex < 0 || selectedMoneyIndex >= moneyValues.length) {
			selectedMoneyIndex = 0;
			moneyChooseButton.setText(moneyLabels[selectedMoneyIndex]);
			toast = CommonUtils.showShortToast(context, R.string.fanxing_recharge_hint_invalid_choose_money);
		} else {
			requestOrder(moneyValues[selectedMoneyIndex]);
		}
	}

	private void requestOrder(String money) {
		// A second submit while payInProgress is set is dropped without any message.
		if (!payInProgress) {
			payInProgress = true;
			// Any earlier order dialog is closed before the new non-cancelable one opens.
			dismissProgress();
			progressDialog = CommonUtils.showProgressDialog(context, null, "正在获取订单", false);
			orderId = money;
			new PayUrlRequest(context).requestPayUrl(money, new AlipayOrderCallback(this));
		}
	}

	private void showMoneyChooser() {
		// Built once and then reused, so the adapter and listener are set up a single time.
		if (moneyChooseDialog == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.fanxing_recharge_money_choose_dialog, null);
			((TextView) view.findViewById(R.id.title_text)).setText(R.string.fanxing_recharge_hint_select_recharge_money);
			ListView list = (ListView) view.findViewById(R.id.option_list);
			list.setAdapter(new ArrayAdapter<String>(context, R.layout.fanxing_recharge_spinner_item, moneyLabels));
			list.setOnItemClickListener(new AlipayItemClickListener(this));

			moneyChooseDialog = new Dialog(context, R.style.Fanxing_Dialog2);
			moneyChooseDialog.setContentView(view);
			moneyChooseDialog.setCanceledOnTouchOutside(true);
			// Multiplies before dividing in int math: a width of 1080 gives 864.
			moneyChooseDialog.getWindow().getAttributes().width = CommonUtils.getScreenWidth(context) * 4 / 5;
		}
		moneyChooseDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fanxing_recharge_alipay_activity);

		CommonTitleEntity titleEntity = new CommonTitleEntity();
		titleEntity.title = getString(R.string.fanxing_recharge_hint_alipay);
		applyTitleEntity(titleEntity);

		accountText = (TextView) findViewById(R.id.user_account_text);
		coinText = (TextView) findViewById(R.id.user_coin_text);
		customMoneyEdit = (EditText) findViewById(R.id.custom_money_edittext);
		moneyChooseButton = (Button) findViewById(R.id.money_choose_btn);
		retryButton = (Button) findViewById(R.id.btn_retry);
		// The keyboard is hidden from this field before the amount chooser opens.
		inputView = customMoneyEdit;
		customMoneyEdit.setVisibility(View.GONE);
		findViewById(R.id.custom_starcoin_text).setVisibility(View.GONE);
		findViewById(R.id.btn_submit).setOnClickListener(new AlipaySubmitListener(this));
		retryButton.setOnClickListener(new AlipayRetryListener(this));
		moneyChooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideKeyboard(context, inputView);
				showMoneyChooser();
			}
		});

		rechargeStore = new RechargePreferences(context);
		moneyLabels = getResources().getStringArray(R.array.fanxing_recharge_alipay_spinner);
		moneyValues = getResources().getStringArray(R.array.fanxing_recharge_alipay_spinner_values);
		// A star coin amount asked for (1 yuan = 100 coins, at least 10 yuan) is entered as a
		// custom amount; otherwise the option of the last successful recharge is restored.
		Intent intent = getIntent();
		int starCoin = intent == null ? 0 : intent.getIntExtra("STAR_COIN", 0);
		if (starCoin > 0) {
			// Rounds up to whole yuan with a floor of 10: 1550 coins give (1550 + 99) / 100 = 16,
			// 1500 give 15, and 500 give 10.
			selectedMoney = starCoin >= 1000 ? (starCoin + 99) / 100 : 10;
			// The last label is picked; custom mode follows below only if that index lies past
			// moneyValues.
			selectedMoneyIndex = moneyLabels.length - 1;
		} else {
			selectedMoneyIndex = rechargeStore.getInt("RECHARGE_SUCCESS_POSITION", 0);
			// With nothing saved, the first option and an amount of 3 are the defaults.
			selectedMoney = rechargeStore.getInt("RECHARGE_SUCCESS_MONEY", 3);
		}
		moneyChooseButton.setText(moneyLabels[selectedMoneyIndex]);
		if (selectedMoneyIndex >= moneyValues.length) {
			customMoneyMode = true;
			customMoneyEdit.setVisibility(View.VISIBLE);
			// A zero amount leaves the field empty rather than showing 0.
			if (selectedMoney > 0) {
				customMoneyEdit.setText(String.valueOf(selectedMoney));
			}
		}

		updateUserInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A queued timer message would otherwise still reach the handler after the screen is gone.
		timerHandler.removeMessages(1);
		if (moneyChooseDialog != null && moneyChooseDialog.isShowing()) {
			moneyChooseDialog.dismiss();
		}
		if (toast != null) {
			toast.cancel();
		}
		dismissProgress();
		stopLoading();
		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.dismiss();
		}
	}
}
