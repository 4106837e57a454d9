/*
 * Runs a prepaid mobile card recharge screen: the user picks a card type and an amount from list
 * dialogs, types the card serial and password, and submits. The choices are held as two indexes,
 * selectedType and selectedMoney, into parallel name and value string arrays loaded in onCreate;
 * type 0, 1 and 2 select the cmcc, cucc and ctcc amount arrays. submitCard checks login, the
 * amount index and the field lengths, then submitRecharge sends a CardRechargeRequest, and the
 * submitting flag blocks further requests until resetSubmitting clears it. Static helpers take the
 * activity as their first argument and change its fields directly. The progress and alert dialogs
 * are dismissed and nulled through helpers, and onDestroy closes anything still showing.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.protocol.recharge.CardRechargeRequest;
import com.zaltatro.fanxing.core.protocol.recharge.RechargeQueryRequest;

public class MobipayActivity extends BaseTitleActivity {
	private TextView accountText;
	private TextView coinText;

	private EditText cardSerialEdit;
	private EditText cardPwdEdit;

	private Button submitButton;

	Button mobiTypeButton;
	Button moneyButton;

	/**
	 * Names and values are parallel arrays: entry i of a names array is the label for entry i of
	 * the matching values array, so both must keep the same order and length.
	 */
	String[] mobiTypeNames;
	String[] mobiTypeValues;

	String[] cmccMoneyNames;
	private String[] cmccMoneyValues;

	String[] cuccMoneyNames;
	private String[] cuccMoneyValues;

	String[] ctccMoneyNames;
	private String[] ctccMoneyValues;

	Dialog mobiTypeDialog = null;

	Dialog moneyDialog = null;

	Toast toast = null;

	ProgressDialog progressDialog = null;

	AlertDialog alertDialog = null;

	/**
	 * selectedType indexes mobiTypeNames and mobiTypeValues, and selectedMoney indexes the amount
	 * arrays of that type, so the two must be changed together.
	 */
	int selectedType = 0;
	int selectedMoney = 0;

	/**
	 * Set by submitRecharge before a request goes out and cleared only by resetSubmitting; while
	 * it is true, further submissions return at once.
	 */
	boolean submitting = false;

	String cardTypeValue = null;
	String selectedValue = null;

	/**
	 * Starts at 300, and resetTimeout puts it back to 300.
	 */
	int timeout = 300;

	@SuppressLint("HandlerLeak")
	Handler handler = new MobipayCountdownHandler(this);

	/**
	 * Builds a cancelable dialog that shows a title and the items as rows, and passes row taps to
	 * listener.
	 */
	private Dialog createChooseDialog(int titleResId, String[] items,
			AdapterView.OnItemClickListener listener) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.fanxing_recharge_money_choose_dialog, null);

		TextView titleText = (TextView) contentView
				.findViewById(R.id.title_text);
		ListView itemsListView = (ListView) contentView
				.findViewById(R.id.option_list);

		titleText.setText(titleResId);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.fanxing_recharge_spinner_item, items);

		itemsListView.setAdapter(arrayAdapter);
		itemsListView.setOnItemClickListener(listener);

		Dialog dialog = new Dialog(context, R.style.Fanxing_Dialog2);
		dialog.setContentView(contentView);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// Four fifths of the screen width: shifting left by 2 multiplies by 4, so a 1080-pixel
		// screen gives 4320 / 5 = 864.
		int width = (CommonUtils.getScreenWidth(context) << 2) / 5;
		p.width = width;

		return dialog;
	}

	/**
	 * Any typeIndex other than 1 or 2 falls back to the cmcc arrays, so an unknown index still
	 * shows valid amount labels.
	 */
	private void selectMobiType(int typeIndex, int moneyIndex) {
		mobiTypeButton.setText(mobiTypeNames[typeIndex]);

		String[] moneyValues;
		String[] moneyNames;

		switch (typeIndex) {
		case 1:
			moneyValues = cuccMoneyValues;
			moneyNames = cuccMoneyNames;
			break;
		case 2:
			moneyValues = ctccMoneyValues;
			moneyNames = ctccMoneyNames;
			break;
		case 0:
		default:
			moneyValues = cmccMoneyValues;
			moneyNames = cmccMoneyNames;
			break;
		}

		// Preselect the "100" amount, or the first one if it is missing
		String moneyValue = "100";
		// The moneyIndex argument is replaced here, so the preselected amount depends only on the
		// array: with values {"50","100","300"} the loop stops at i = 1.
		moneyIndex = 0;
		for (int i = 0; i < moneyValues.length; i++) {
			String value = moneyValues[i];

			if (moneyValue.equals(value)) {
				moneyIndex = i;
				break;
			}
		}

		moneyButton.setText(moneyNames[moneyIndex]);

		// Stored only after both labels are set, so submitCard checks the same type and amount
		// that the buttons show.
		selectedType = typeIndex;
		selectedMoney = moneyIndex;
	}

	/**
	 * Requires moneyDialog to have been built by showMoneyDialog. The label comes from the names
	 * array of the current selectedType; for an unknown type, selectedMoney still changes but the
	 * label does not.
	 */
	static void onMoneySelected(MobipayActivity activity, int moneyIndex) {
		activity.selectedMoney = moneyIndex;
		activity.moneyDialog.dismiss();

		switch (activity.selectedType) {
		case 0:
			activity.moneyButton.setText(activity.cmccMoneyNames[moneyIndex]);
			break;
		case 1:
			activity.moneyButton.setText(activity.cuccMoneyNames[moneyIndex]);
			break;
		case 2:
			activity.moneyButton.setText(activity.ctccMoneyNames[moneyIndex]);
			break;
		default:
			break;
		}
	}

	/**
	 * cardType is the type value string and cardValue the amount value string; rechargeByCard
	 * takes the amount first. The check-and-set below makes a second tap return before any field
	 * is read.
	 */
	private void submitRecharge(String cardType, String cardValue) {
		if (submitting != true) {
			submitting = true;
		} else {
			return;
		}

		String cardNo = cardSerialEdit.getText().toString().trim();
		String cardPwd = cardPwdEdit.getText().toString().trim();

		cardTypeValue = cardValue;

		// Closes any earlier progress dialog first, so progressDialog refers to at most one open
		// dialog.
		dismissProgress();

		progressDialog = CommonUtils.showProgressDialog(this, null,
				"正在充值...", false);

		cardTypeValue = cardValue;
		// The outcome is handled by a MobipayQueryCallback created with this activity.
		new CardRechargeRequest(context).rechargeByCard(cardValue, cardType,
				cardNo, cardPwd, new MobipayQueryCallback(this));
	}

	/**
	 * Required lengths of the trimmed serial: 17 for type 0, 15 for type 1, and 19 or 20 for type
	 * 2. Empty input or any other type gives false, so a 16-character serial fails for every type.
	 */
	private boolean checkCardNo(int selectedType) {
		boolean isValid = false;
		String cardNo = cardSerialEdit.getText().toString().trim();

		if (!TextUtils.isEmpty(cardNo)) {
			switch (selectedType) {
			case 0:
				if (cardNo.length() == 17) {
					isValid = true;
				}
				break;
			case 1:
				if (cardNo.length() == 15) {
					isValid = true;
				}
				break;
			case 2:
				if (cardNo.length() == 19 || cardNo.length() == 20) {
					isValid = true;
				}
				break;
			default:
				break;
			}
		}

		return isValid;
	}

	// Always clears the flag and returns false, whatever is passed in
	static boolean resetSubmitting(MobipayActivity activity, boolean submitting) {
		activity.submitting = false;
		return false;
	}

	/**
	 * An index within mobiTypeValues goes through selectMobiType, which also reselects the default
	 * amount and ignores the 100 passed in. An index past that array resets both indexes to 0 and
	 * shows the first type name.
	 */
	static void onMobiTypeSelected(MobipayActivity activity, int typeIndex) {
		activity.mobiTypeDialog.dismiss();
		activity.mobiTypeButton.setText(activity.mobiTypeNames[typeIndex]);

		if (typeIndex < activity.mobiTypeValues.length) {
			activity.selectMobiType(typeIndex, 100);
		} else {
			activity.selectedType = 0;
			activity.selectedMoney = 0;
			activity.mobiTypeButton.setText(activity.mobiTypeNames[0]);
		}
	}

	/**
	 * Sends a RechargeQueryRequest for rechargeId using the activity's context, and hands the
	 * reply to a MobipayCallback created with the activity.
	 */
	static void queryRechargeResult(MobipayActivity activity, String rechargeId) {
		new RechargeQueryRequest(activity.context).queryRechargeResult(rechargeId,
				new MobipayCallback(activity));
	}

	/**
	 * Nulling the field after dismiss makes later calls skip the dismiss. An exception thrown
	 * while dismissing is printed and not rethrown.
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
	 * Required lengths of the trimmed password: 18 for types 0 and 2, and 19 for type 1. Empty
	 * input or an unknown type gives false.
	 */
	private boolean checkCardPwd(int selectedType) {
		boolean isValid = false;
		String cardPwd = cardPwdEdit.getText().toString().trim();

		if (!TextUtils.isEmpty(cardPwd)) {
			switch (selectedType) {
			case 0:
				if (cardPwd.length() == 18) {
					isValid = true;
				}
				break;
			case 1:
				if (cardPwd.length() == 19) {
					isValid = true;
				}
				break;
			case 2:
				if (cardPwd.length() == 18) {
					isValid = true;
				}
				break;
			default:
				break;
			}
		}

		return isValid;
	}

	// Always restores the default of 300, whatever is passed in
	static int resetTimeout(MobipayActivity activity, int timeout) {
		activity.timeout = 300;
		return 300;
	}

	/**
	 * Reads the name and coin balance from the UserConfig singleton, and shows "0" when the coin
	 * value is null or empty.
	 */
	private void refreshUserInfo() {
		UserConfig userConfig = UserConfig.getInstance();

		String userName = userConfig.getUserName();
		accountText.setText(userName);

		String coin = userConfig.getCoin();
		if (coin == null || TextUtils.isEmpty(coin)) {
			coinText.setText("0");
		} else {
			coinText.setText(coin);
		}
	}

	/**
	 * Same pattern as dismissProgress, for the alert dialog: dismiss, null the field, and print
	 * any exception.
	 */
	static void dismissAlertDialog(MobipayActivity activity) {
		try {
			if (activity.alertDialog != null) {
				activity.alertDialog.dismiss();
				activity.alertDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void onUserInfoChanged() {
		refreshUserInfo();
	}

	/**
	 * A new dialog is built on each call, since the amount list depends on selectedType; each type
	 * passes its own listener class. If selectedType is outside 0 to 2, moneyDialog keeps its
	 * earlier value.
	 */
	protected final void showMoneyDialog() {
		switch (selectedType) {
		case 1:
			moneyDialog = createChooseDialog(
					R.string.fanxing_recharge_hint_select_recharge_money,
					cuccMoneyNames, new MobipayDialogItemClickListener(this));
			break;
		case 2:
			moneyDialog = createChooseDialog(
					R.string.fanxing_recharge_hint_select_recharge_money,
					ctccMoneyNames, new MobipayOptionItemClickListener(this));
			break;
		case 0:
			moneyDialog = createChooseDialog(
					R.string.fanxing_recharge_hint_select_recharge_money,
					cmccMoneyNames, new MobipayChannelItemClickListener(this));
			break;
		default:
			break;
		}

		moneyDialog.show();
	}

	/**
	 * Built on first use and then reused, since mobiTypeNames does not change after onCreate.
	 */
	protected final void showMobiTypeDialog() {
		if (mobiTypeDialog == null) {
			mobiTypeDialog = createChooseDialog(
					R.string.fanxing_recharge_hint_select_mobile_card_type,
					mobiTypeNames, new MobipayChannelSelectListener(this));
		}

		mobiTypeDialog.show();
	}

	/**
	 * A user who is not logged in is sent to login and nothing else happens. For the selected
	 * type, the checks run in order: the amount index lies within the values array, the serial
	 * length fits, and the password length fits. The first failure shows a toast and stops; only
	 * when all three pass is submitRecharge called with the value strings at those indexes.
	 */
	protected final void submitCard() {
		if (!LoginManager.isLoggedIn()) {
			LoginManager.login(activity);

			return;
		}

		int cmobiType = selectedType;
		int cmoney = selectedMoney;

		switch (cmobiType) {
		case 1:
			// An out-of-range amount resets the type to 0 and its label, but leaves selectedMoney
			// and the amount label as they were.
			if (cmoney < 0 || cmoney >= cuccMoneyValues.length) {
				selectedType = 0;
				mobiTypeButton.setText(mobiTypeNames[0]);
				toast = CommonUtils.showShortToast(context,
						R.string.fanxing_recharge_hint_invalid_choose_money);
			} else if (!checkCardNo(1)) {
				toast = CommonUtils.showShortToast(context,
						R.string.fanxing_recharge_hint_invalid_cardno);
			} else if (!checkCardPwd(1)) {
				toast = CommonUtils.showShortToast(context,
						R.string.fanxing_recharge_hint_invalid_cardpwd);
			} else {
				submitRecharge(mobiTypeValues[1], cuccMoneyValues[cmoney]);
			}
			break;
		case 2:
			if (cmoney < 0 || cmoney >= ctccMoneyValues.length) {
				selectedType = 0;
				mobiTypeButton.setText(mobiTypeNames[0]);
				toast = CommonUtils.showShortToast(context,
						R.string.fanxing_recharge_hint_invalid_choose_money);
			} else if (!checkCardNo(2)) {
				toast = CommonUtils.showShortToast(context,
						R.string.fanxing_recharge_hint_invalid_cardno);
			} else if (!checkCardPwd(2)) {
				toast = CommonUtils.showShortToast(context,
						R.string.fanxing_recharge_hint_invalid_cardpwd);
			} else {
				submitRecharge(mobiTypeValues[2], ctccMoneyValues[cmoney]);
			}
			break;
		case 0:
			if (cmoney < 0 || cmoney >= cmccMoneyValues.length) {
				selectedType = 0;
				mobiTypeButton.setText(mobiTypeNames[0]);
				toast = CommonUtils.showShortToast(context,
						R.string.fanxing_recharge_hint_invalid_choose_money);
			} else if (!checkCardNo(0)) {
				toast = CommonUtils.showShortToast(context,
						R.string.fanxing_recharge_hint_invalid_cardno);
			} else if (!checkCardPwd(0)) {
				toast = CommonUtils.showShortToast(context,
						R.string.fanxing_recharge_hint_invalid_cardpwd);
			} else {
				submitRecharge(mobiTypeValues[0], cmccMoneyValues[cmoney]);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All views must be bound and all arrays loaded before selectMobiType runs, because it
		// reads both.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fanxing_recharge_mobipay_activity);

		CommonTitleEntity e = new CommonTitleEntity();
		e.title = getString(R.string.fanxing_recharge_hint_mobile_card);
		applyTitleEntity(e);

		accountText = (TextView) findViewById(R.id.user_account_text);
		coinText = (TextView) findViewById(R.id.user_coin_text);

		cardSerialEdit = (EditText) findViewById(R.id.card_serialno_edittext);
		cardPwdEdit = (EditText) findViewById(R.id.card_passwd_edittext);

		submitButton = (Button) findViewById(R.id.btn_submit);
		mobiTypeButton = (Button) findViewById(R.id.mobi_type_choose_btn);
		moneyButton = (Button) findViewById(R.id.mobi_money_choose_btn);

		// Each button gets its own listener object, created with this activity.
		submitButton.setOnClickListener(new MobipayPayClickListener(this));
		mobiTypeButton.setOnClickListener(new MobipaySubmitListener(this));
		moneyButton.setOnClickListener(new MobipayHintListener(this));

		Resources res = context.getResources();

		// The names arrays fill the dialogs and button labels, and the values arrays supply the
		// strings sent in the recharge request.
		mobiTypeNames = res
				.getStringArray(R.array.fanxing_recharge_mobi_type_spinner);
		mobiTypeValues = res
				.getStringArray(R.array.fanxing_recharge_mobi_type_spinner_values);

		cmccMoneyNames = res
				.getStringArray(R.array.fanxing_recharge_mobipay_cmcc_spinner);
		cmccMoneyValues = res
				.getStringArray(R.array.fanxing_recharge_mobipay_cmcc_spinner_values);

		cuccMoneyNames = res
				.getStringArray(R.array.fanxing_recharge_mobipay_cucc_spinner);
		cuccMoneyValues = res
				.getStringArray(R.array.fanxing_recharge_mobipay_cucc_spinner_values);

		ctccMoneyNames = res
				.getStringArray(R.array.fanxing_recharge_mobipay_ctcc_spinner);
		ctccMoneyValues = res
				.getStringArray(R.array.fanxing_recharge_mobipay_ctcc_spinner_values);

		int selectedIndex = 0;
		// Starts on type 0, with the amount whose value is "100" or else the first amount.
		selectMobiType(selectedIndex, 100);

		refreshUserInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mobiTypeDialog != null && mobiTypeDialog.isShowing()) {
			mobiTypeDialog.dismiss();
		}

		if (moneyDialog != null && moneyDialog.isShowing()) {
			moneyDialog.dismiss();
		}

		if (toast != null) {
			toast.cancel();
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}
}
