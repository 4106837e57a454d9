package com.zaltatro.fanxing.core.recharge.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last successful recharge: the amount option ("RECHARGE_SUCCESS_POSITION"), the custom
 * amount ("RECHARGE_SUCCESS_MONEY") and the channel ("RECHARGE_CHANNEL"), which the amount screens
 * preselect next time.
 */
public class RechargePreferences {

	private SharedPreferences preferences;

	public RechargePreferences(Context context) {
		preferences = context.getSharedPreferences("fanxing_recharge", Context.MODE_PRIVATE);
	}

	public void saveSuccessPosition(int position) {
		preferences.edit().putInt("RECHARGE_SUCCESS_POSITION", position).commit();
	}

	public void saveSuccessMoney(int money) {
		preferences.edit().putInt("RECHARGE_SUCCESS_MONEY", money).commit();
	}

	public void saveChannel(String channel) {
		preferences.edit().putString("RECHARGE_CHANNEL", channel).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}
}
