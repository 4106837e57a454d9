/*
 * Requests a payment URL for a given amount from the recharge endpoint using payType 30, with the
 * same query layout as the card pay-URL request minus the cardType field. The PayCallback lives in
 * a package-visible field read by PayUrlListener, so each call replaces it and a pending reply
 * reports to the newest callback. Without network the callback fails at once and no request is
 * made.
 */
package com.zaltatro.fanxing.core.protocol.recharge;

import android.content.Context;

import com.zaltatro.fanxing.core.common.config.ApiConfig;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.http.ResponseListener;
import com.zaltatro.fanxing.core.liveroom.http.HttpClient;

public final class PayUrlRequest {
    private Context context = null;
    private HttpClient httpClient = null;
    /**
     * Stays null until a request clears the network check.
     */
    PayCallback callback = null;

    private ResponseListener listener = new PayUrlListener(this);

	public PayUrlRequest(Context context) {
		this.context = context;
        httpClient = new HttpClient();
	}

    public final void requestPayUrl(String amount, PayCallback callback) {
        if (!CommonUtils.isNetworkAvailable(context)) {
        	callback.onFailure();
        	return;
        }
        this.callback = callback;
        String userId = UserConfig.getInstance().getUserId();
        String kugouId = UserConfig.getInstance().getKugouId();
		StringBuilder params = new StringBuilder();
		params.append("action=getMobilePayUrl").append("&");
		params.append("payType=30").append("&");
		params.append("alipayBankId=undefined").append("&");
		params.append("bankId=undefined").append("&");
		params.append("agentUserId=0").append("&");
		params.append("n=" + System.currentTimeMillis()).append("&");
		params.append("userId=" + CommonUtils.urlEncode(userId)).append("&");
		params.append("kugouId=").append(CommonUtils.urlEncode(kugouId)).append("&");
		params.append("amount=").append(CommonUtils.urlEncode(amount)).append("&");
		params.append("pid=1");
        // channelId is added only with a non-null context and a non-zero id; e.g. id 7 appends
        // "&channelId=7" after pid=1.
        if (context != null) {
            int channelId = CommonUtils.getChannelId(context);
            if (channelId != 0) {
        		params.append("&");
                params.append("channelId=").append(channelId);
            }
        }
        String p = params.toString();
        String url = ApiConfig.RECHARGE_URL + "?" + p;
        httpClient.get(url, listener);
    }
}
