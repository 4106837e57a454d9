/*
 * Shows the UnionPay recharge screen for a savings card or a credit card, as chosen by the
 * CARD_TYPE extra. The user picks a preset amount from a dialog or types a custom amount. onSubmit
 * checks login and the input, and startPay asks the server for an order, guarded by payInProgress.
 * UPPayOrderCallback then launches the UnionPay plugin, and onActivityResult reads its pay_result.
 * On success it saves the choice, logs statistics, posts a RechargeEvent and refreshes coins. A
 * label index at or past moneyValues.length stands for the custom amount.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.zaltatro.stats.agent.StatisticsAgent;
import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.user.UserCoinSync;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.protocol.recharge.CardPayRequest;
import com.zaltatro.fanxing.core.recharge.activity.entity.RechargeEvent;
import com.zaltatro.fanxing.core.recharge.helper.RechargePreferences;

import de.greenrobot.event.EventBus;

/**
 * 银联充值界面;
 */
public class UPPayActivity extends BaseTitleActivity {
	private TextView accountText;
	private TextView coinText;
	EditText customMoneyEdit;
	private TextView customStarcoinText;
	private Button submitButton;
	Button moneyChooseButton;

	/**
	 * 充值信息及设置对象;
	 */
	private RechargePreferences rechargeStore;
	/**
	 * 充值面值选项
	 */
	String[] moneyLabels;
	/**
	 * Server amounts paired by index with moneyLabels; startPay sends the chosen entry as the
	 * amount.
	 */
	String[] moneyValues;
	/**
	 * 选择支付面值弹窗
	 */
	Dialog moneyChooseDialog = null;
	/**
	 * 进度条
	 */
	private ProgressDialog progressDialog = null;

	private AlertDialog resultDialog = null;
	/**
	 * Toast 消息提示
	 */
	Toast toast = null;
	/**
	 * "01" selects the savings-card title and channel name; any other value, including a missing
	 * extra, gives the credit-card ones.
	 */
	private String cardType = "01";

	/**
	 * Star coins passed in as STAR_COIN; a positive value opens the screen in custom mode, with an
	 * amount derived from it.
	 */
	private int starCoin = 0;

	/**
	 * 是否自定义充值金额模式
	 */
	boolean customMoneyMode = false;
	/**
	 * 当前已选择的充值选项
	 */
	int selectedMoneyIndex = 0;

	/**
	 * 自定义充值金额
	 */
	private int customMoney = 0;

	/**
	 * Set by startPay and cleared by UPPayOrderCallback and onActivityResult; while it is true,
	 * further submits are ignored.
	 */
	boolean payInProgress = false;
	/**
	 * Holds the amount string passed to startPay. It is later reported to statistics and to the
	 * RechargeEvent as the order id.
	 */
	private String orderId = null;
	/**
	 * 流水号
	 */
	String tradeNo = null;

	/**
	 * 支付结果通知对象
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new UPPayResultHandler(this);

	/**
	 * 请求支付订单
	 */
	private void startPay(String money) {
		// Ignored while a request is outstanding, so repeated taps send only one order request.
		if (!payInProgress) {
			payInProgress = true;
			// Any earlier progress dialog is dismissed before a new one is shown, so the field
			// never loses track of a dialog that is still on screen.
			dismissProgress();
			progressDialog = CommonUtils.showProgressDialog(context, null, "正在支付", false);
			orderId = money;
			new CardPayRequest(context).requestCardPayUrl(cardType, money, new UPPayOrderCallback(this));
		}
	}

	/**
	 * Shows the user name and coin balance from UserConfig, falling back to "0" when the coin
	 * value is null or empty; onUserInfoChanged calls it again.
	 */
	private void showBalance() {
		UserConfig usercfg = UserConfig.getInstance();
		this.accountText.setText(usercfg.getUserName());
		String coin = usercfg.getCoin();
		if (coin != null && !TextUtils.isEmpty(coin)) {
			this.coinText.setText(coin);
		} else {
			this.coinText.setText("0");
		}
	}

	/**
	 * Dismisses the progress dialog and forgets it. An exception from dismiss is printed and
	 * swallowed, and the field then keeps its old dialog.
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

	@Override
	protected final void onUserInfoChanged() {
		showBalance();
	}

	/**
	 * Shows how many star coins the typed amount buys at 100 per unit, so 12 gives 1200; a parsed
	 * result of zero or less hides the hint.
	 */
	protected final void updateCustomHint() {
		int count = CommonUtils.parseIntSafe(customMoneyEdit.getText().toString().trim());
		if (count > 0) {
			String tmp = getString(R.string.fanxing_recharge_hint_custom_starcoin, count * 100);
			customStarcoinText.setText(tmp);
			customStarcoinText.setVisibility(View.VISIBLE);
		} else {
			customStarcoinText.setVisibility(View.GONE);
		}
	}

	protected final void onSubmit() {
		// When the user is not logged in, login starts and this submit is dropped, so the user has
		// to tap again.
		if (!LoginManager.isLoggedIn()) {
			LoginManager.login(activity);
			return;
		}

		// 校验用户的输入
		if (customMoneyMode) {
			boolean valid = false;
			String txt = customMoneyEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(txt)) {
				int inputCount = CommonUtils.parseIntSafe(txt);
				// 输入框限制最大999999
				if (inputCount > 0 && inputCount <= 999999) {
					valid = true;
					customMoney = inputCount;
				}
			}

			if (!valid) {
				customMoneyEdit.requestFocus();
				toast = CommonUtils.showShortToast(context, R.string.fanxing_recharge_hint_invalid_input_money);
			} else {
				// The trimmed text itself goes to startPay, not customMoney, so " 50 " is sent as
				// "50".
				startPay(customMoneyEdit.getText().toString().trim());
			}
		} else if (selectedMoneyIndex < 0 || selectedMoneyIndex >= moneyValues.length) {
			selectedMoneyIndex = 0;
			moneyChooseButton.setText(moneyLabels[selectedMoneyIndex]);
			toast = CommonUtils.showShortToast(context, R.string.fanxing_recharge_hint_invalid_choose_money);
		} else {
			startPay(moneyValues[selectedMoneyIndex]);
		}
	}

	protected final void showMoneyChooser() {
		// Built once on first use and reused after that; later calls only show it again, so its
		// list keeps the labels read in onCreate.
		if (moneyChooseDialog == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.fanxing_recharge_money_choose_dialog, null);
			TextView titleTV = (TextView) view.findViewById(R.id.title_text);
			ListView mylist = (ListView) view.findViewById(R.id.option_list);
			// 设置标题
			titleTV.setText(R.string.fanxing_recharge_hint_select_recharge_money);
			// 设置选项列表
			mylist.setAdapter(new ArrayAdapter<String>(context, R.layout.fanxing_recharge_spinner_item, moneyLabels));
			// 选项点击监听
			mylist.setOnItemClickListener(new UPPayItemClickListener(this));

			Dialog dialog = new Dialog(context, R.style.Fanxing_Dialog2);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			// The dialog width is four fifths of the screen width, so a screen 1080 px wide gives
			// 864 px.
			dialog.getWindow().getAttributes().width = CommonUtils.getScreenWidth(context) * 4 / 5;
			moneyChooseDialog = dialog;
		}
		moneyChooseDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cleared before the null check, so a return with no data still allows a new submit.
		payInProgress = false;
		/*************************************************
		 * 
		 * 处理银联手机支付控件返回的支付结果
		 * 
		 *************************************************/
		if (data == null) {
			return;
		}

		String str;
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		str = data.getExtras().getString("pay_result");
		// A result other than success, fail or cancel leaves msg empty, and the dialog then shows
		// no message text.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！星币1分钟内到账";
			// 支付成功后更新充值相关信息;
			rechargeStore.saveSuccessPosition(selectedMoneyIndex);
			rechargeStore.saveSuccessMoney(customMoney);
			String channel = "01".equals(cardType) ? "UPPAY_SAVINGSCARD_CHANNEL" : "UPPAY_CREDITCARD_CHANNEL";
			rechargeStore.saveChannel(channel);
			// 发送充值成功的事件统计
			StatisticsAgent.onEvent(activity, "app_recharge", orderId);
			EventBus.getDefault().post(new RechargeEvent("ALIPAY", tradeNo, orderId));
			UserCoinSync.getInstance().refresh(context);
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fanxing_recharge_alipay_activity);

		// 窗口初始化
		Intent intent = getIntent();
		if (intent != null) {
			this.starCoin = intent.getIntExtra("STAR_COIN", 0);
			this.cardType = intent.getStringExtra("CARD_TYPE");
		}

		CommonTitleEntity titleEntity = new CommonTitleEntity();
		if ("01".equals(cardType)) {
			titleEntity.title = getString(R.string.fanxing_recharge_hint_uppay_savings_card);
		} else {
			titleEntity.title = getString(R.string.fanxing_recharge_hint_uppay_credit_card);
		}

		applyTitleEntity(titleEntity);

		// 用户充值的信息显示
		accountText = (TextView) this.findViewById(R.id.user_account_text);
		coinText = (TextView) this.findViewById(R.id.user_coin_text);
		// 充值面值选项设置
		customMoneyEdit = (EditText) this.findViewById(R.id.custom_money_edittext);
		customStarcoinText = (TextView) this.findViewById(R.id.custom_starcoin_text);
		submitButton = (Button) this.findViewById(R.id.btn_submit);
		moneyChooseButton = (Button) this.findViewById(R.id.money_choose_btn);
		// 初始时隐藏自定义充值金额输入框和提示
		customMoneyEdit.setVisibility(View.GONE);
		customStarcoinText.setVisibility(View.GONE);
		submitButton.setOnClickListener(new UPPaySubmitListener(this));
		moneyChooseButton.setOnClickListener(new UPPayChooseMoneyListener(this));

		// 输入字符监听
		customMoneyEdit.addTextChangedListener(new UPPayMoneyTextWatcher(this));

		// 读取上次成功充值的面值
		rechargeStore = new RechargePreferences(context);
		moneyLabels = context.getResources().getStringArray(R.array.fanxing_recharge_alipay_spinner);
		moneyValues = context.getResources().getStringArray(R.array.fanxing_recharge_alipay_spinner_values);
		// A positive STAR_COIN opens custom mode on the last label, with an amount large enough to
		// cover the coins.
		if (starCoin > 0) {
			customMoneyMode = true;
			selectedMoneyIndex = moneyLabels.length - 1;
			customMoneyEdit.setVisibility(View.VISIBLE);
			moneyChooseButton.setText(moneyLabels[moneyLabels.length - 1]);
			// 不足1000星币时按10元充值,否则按星币数/100向上取整
			if (starCoin >= 1000) {
				// Rounds up to whole units: 1250 coins give 12 + 1 = 13, and 1300 coins give
				// exactly 13.
				customMoney = starCoin % 100 == 0 ? starCoin / 100 : (starCoin / 100 + 1);
			} else {
				customMoney = 10;
			}
			customMoneyEdit.setText("" + customMoney);

		} else {
			// Otherwise the last successful position is restored. Index 0 keeps the default preset
			// mode; an index at or past moneyValues.length reopens custom mode with the saved
			// amount, which defaults to 3.
			selectedMoneyIndex = rechargeStore.getInt("RECHARGE_SUCCESS_POSITION", 0);
			moneyChooseButton.setText(moneyLabels[selectedMoneyIndex]);
			if (selectedMoneyIndex > 0) {
				if (selectedMoneyIndex < moneyValues.length) {
					customMoneyEdit.setVisibility(View.GONE);
					customMoneyMode = false;
				} else {
					customMoneyEdit.setVisibility(View.VISIBLE);
					customMoneyMode = true;
					customMoney = rechargeStore.getInt("RECHARGE_SUCCESS_MONEY", 3);
					// A saved amount of zero or less leaves the input field empty.
					if (customMoney > 0) {
						customMoneyEdit.setText(String.valueOf(customMoney));
					}
				}
			}
		}

		showBalance();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes any dialog and toast still open, so none is left over from this activity.
		if (moneyChooseDialog != null && moneyChooseDialog.isShowing()) {
			moneyChooseDialog.dismiss();
		}

		if (toast != null) {
			toast.cancel();
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
