/*
 * Presents four recharge buttons, each opening a screen: AlipayActivity, MobipayActivity, or
 * UPPayActivity with a CARD_TYPE extra of "01" or "02". The STAR_COIN argument read in
 * onActivityCreated goes to the Alipay and both UPPay screens, but not to MobipayActivity. Each
 * click first checks that a network is available and shows a short toast instead when none is. The
 * toast is kept so onDetach can cancel it.
 */
package com.zaltatro.fanxing.core.recharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.CommonUtils;

public class RechargeEnterFragment extends BaseFragment implements
		View.OnClickListener {
	private View alipayButton;
	private View mobipayButton;

	private View uppaySavingsButton;
	private View uppayCreditButton;

	/**
	 * Stays 0 when the fragment has no arguments or no STAR_COIN entry.
	 */
	private int starCoin = 0;

	private Toast toast = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();

		if (args != null) {
			starCoin = args.getInt("STAR_COIN", 0);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		// Chooses the action by view id; a view with any other id does nothing.
		if (viewId == R.id.btn_alipay) {
			if (CommonUtils.isNetworkAvailable(activity)) {
				Intent i = new Intent();
				i.setClass(activity, AlipayActivity.class);
				i.putExtra("STAR_COIN", starCoin);

				startActivity(i);
			} else {
				toast = CommonUtils.showShortTextToast(activity, "网络连接不太通畅哦~~");
			}
		} else if (viewId == R.id.btn_mobipay) {
			if (CommonUtils.isNetworkAvailable(activity)) {
				Intent i = new Intent();
				i.setClass(activity, MobipayActivity.class);

				startActivity(i);
			} else {
				toast = CommonUtils.showShortTextToast(activity, "网络连接不太通畅哦~~");
			}
		} else if (viewId == R.id.btn_uppay_savings_card) {
			if (CommonUtils.isNetworkAvailable(activity)) {
				Intent i = new Intent();
				i.setClass(activity, UPPayActivity.class);
				i.putExtra("STAR_COIN", starCoin);
				// The savings-card and credit-card buttons differ only in this CARD_TYPE value.
				i.putExtra("CARD_TYPE", "01");

				startActivity(i);
			} else {
				toast = CommonUtils.showShortTextToast(activity, "网络连接不太通畅哦~~");
			}
		} else if (viewId == R.id.btn_uppay_credit_card) {
			if (CommonUtils.isNetworkAvailable(activity)) {
				Intent i = new Intent();
				i.setClass(activity, UPPayActivity.class);
				i.putExtra("STAR_COIN", starCoin);
				i.putExtra("CARD_TYPE", "02");

				startActivity(i);
			} else {
				toast = CommonUtils.showShortTextToast(activity, "网络连接不太通畅哦~~");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(R.layout.fanxing_recharge_enter_fragment,
				container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Cancels only the most recent toast, because each new toast replaces the field.
		if (toast != null) {
			toast.cancel();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// All four buttons share this fragment as their click listener, and onClick tells them
		// apart by id.
		alipayButton = view.findViewById(R.id.btn_alipay);
		mobipayButton = view.findViewById(R.id.btn_mobipay);
		uppaySavingsButton = view.findViewById(R.id.btn_uppay_savings_card);
		uppayCreditButton = view.findViewById(R.id.btn_uppay_credit_card);

		alipayButton.setOnClickListener(this);
		mobipayButton.setOnClickListener(this);
		uppaySavingsButton.setOnClickListener(this);
		uppayCreditButton.setOnClickListener(this);
	}
}
