/*
 * Asks the recharge endpoint for the result of an earlier order by its order number, logging the
 * full URL and routing the reply through RechargeQueryListener to the stored callback. Each call
 * overwrites the package-visible callback, and with no network it fails at once with "no network".
 */
package com.zaltatro.fanxing.core.protocol.recharge;

import android.content.Context;

import com.zaltatro.fanxing.core.common.config.ApiConfig;
import com.zaltatro.fanxing.core.common.log.AppLogger;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.http.ResponseListener;
import com.zaltatro.fanxing.core.liveroom.http.HttpClient;

public final class RechargeQueryRequest {
    private Context context = null;
    private HttpClient httpClient = null;
    MobipayCallbackListener callback = null;

    private ResponseListener listener = new RechargeQueryListener(this);

	public RechargeQueryRequest(Context context) {
		this.context = context;
        httpClient = new HttpClient();
	}

    public final void queryRechargeResult(String orderNum, MobipayCallbackListener callback) {
        if (!CommonUtils.isNetworkAvailable(context)) {
        	callback.onFailure("no network");
        	return;
        }
        this.callback = callback;

		String orderParam = "orderNum=" + CommonUtils.urlEncode(orderNum);
		// The query holds only the action and the URL-encoded orderNum, with no user or timestamp
		// fields.
		String path = "action=getRechargeResult&" + orderParam;
        String url = ApiConfig.RECHARGE_URL + "?" + path;
        AppLogger.debug("手机卡充值查询：" + url);
        httpClient.get(url, listener);
    }
}
