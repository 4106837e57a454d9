/*
 * Turns the recharge endpoint's answer to a result query into a MobipayCallbackListener call on
 * the owning RechargeQueryRequest, logging the raw body first.
 */
package com.zaltatro.fanxing.core.protocol.recharge;

import com.zaltatro.fanxing.core.common.log.AppLogger;
import com.zaltatro.fanxing.core.common.http.ResponseListener;

import org.json.JSONObject;

final class RechargeQueryListener extends ResponseListener {
	private RechargeQueryRequest owner = null;

	RechargeQueryListener(RechargeQueryRequest request) {
		owner = request;
	}
	
	@Override
	public final void onSuccess(String data) {
		AppLogger.debug("手机卡充值查询：" + data);
		JSONObject object = null;
		try {
			object = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Status 1 alone means success, with no payload passed on. Other statuses forward the
		// server's error field, which is empty when absent, and unparsable data fails with a fixed
		// message.
		if (object != null) {
			int status = object.optInt("status");
			if (status == 1) {
                if (owner.callback != null) {
                	owner.callback.onSuccess();
                }
			} else {
        		ReportFailure(object.optString("error"));
			}
		} else {
    		ReportFailure("no dada");
		}
	}

	@Override
	public final void onFailure(String message) {
		ReportFailure(message);
	}
	
	private void ReportFailure(String message) {
		if (owner.callback != null) {
			owner.callback.onFailure(message);
		}
	}
}
