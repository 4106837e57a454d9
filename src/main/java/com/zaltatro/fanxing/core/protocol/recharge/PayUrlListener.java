/*
 * Reads the reply to a pay-URL request and hands the actionUrl to the callback of the owning
 * PayUrlRequest.
 */
package com.zaltatro.fanxing.core.protocol.recharge;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.http.ResponseListener;

import org.json.JSONObject;

final class PayUrlListener extends ResponseListener {
	private PayUrlRequest owner = null;

	PayUrlListener(PayUrlRequest request) {
		owner = request;
	}
	
	@Override
	public final void onSuccess(String data) {
		JSONObject object = null;
		try {
			object = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only parsed JSON with status 1 and a non-empty actionUrl succeeds. Any other reply goes
		// to ReportFailure, and the callback's onFailure receives no message.
		if (object != null) {
			int status = object.optInt("status");
			if (status == 1) {
                String url = object.optString("actionUrl");
                if (!TextUtils.isEmpty(url)) {
                	if (owner.callback != null) {
                		owner.callback.onSuccess(url);
                	}
                } else {
            		ReportFailure("no dada");
                }
			} else {
        		ReportFailure("no dada");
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
			owner.callback.onFailure();
		}
	}
}
