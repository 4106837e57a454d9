/*
 * Submits a card recharge as a GET query to the recharge endpoint, carrying the amount, card type,
 * card number and card password, all URL-encoded. The MobipayQueryListener is stored in a
 * package-visible field that CardRechargeListener reads on reply, so only the latest caller's
 * callback receives results. A missing network fails at once with "no network" before anything is
 * stored.
 */
package com.zaltatro.fanxing.core.protocol.recharge;

import android.content.Context;

import com.zaltatro.fanxing.core.common.config.ApiConfig;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.http.ResponseListener;
import com.zaltatro.fanxing.core.liveroom.http.HttpClient;

public final class CardRechargeRequest {
    private Context context = null;
    private HttpClient httpClient = null;
    /**
     * Null until a request passes the network check; each later call overwrites it.
     */
    MobipayQueryListener callback = null;

    private ResponseListener listener = new CardRechargeListener(this);

	public CardRechargeRequest(Context context) {
		this.context = context;
        httpClient = new HttpClient();
	}

    public final void rechargeByCard(String amount, String cardType, String cardNo, String cardPwd, MobipayQueryListener callback) {
        if (!CommonUtils.isNetworkAvailable(context)) {
        	callback.onFailure("no network");
        	return;
        }
        this.callback = callback;

        String userId = UserConfig.getInstance().getUserId();
        String kugouId = UserConfig.getInstance().getKugouId();
        
		String timeParam = "n=" + System.currentTimeMillis();
		String userParam = "userId=" + CommonUtils.urlEncode(userId);
		String kugouParam = "kugouId=" + CommonUtils.urlEncode(kugouId);
		String amountParam = "amount=" + CommonUtils.urlEncode(amount);
		String cardTypeParam = "cardType=" + CommonUtils.urlEncode(cardType);
		String cardNoParam = "cardNo=" + CommonUtils.urlEncode(cardNo);
		String cardPwdParam = "cardPwd=" + CommonUtils.urlEncode(cardPwd);
		// Unlike the pay-URL requests, this query has no bank or channel fields; n holds the
		// current millisecond time so each URL differs.
		String path = "action=getMobilePayUrl&payType=28&agentUserId=0&"
				+ timeParam + "&" + userParam + "&" + kugouParam + "&"
				+ amountParam + "&" + cardTypeParam + "&" + cardNoParam + "&"
				+ cardPwdParam + "&pid=1";

        String url = ApiConfig.RECHARGE_URL + "?" + path;
        httpClient.get(url, listener);
    }
}
