/*
 * Parses the HTTP reply to a card pay-URL request and reports the result to the current callback
 * of the owning CardPayRequest.
 */
package com.zaltatro.fanxing.core.protocol.recharge;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.http.ResponseListener;

import org.json.JSONObject;

final class CardPayListener extends ResponseListener {
	private CardPayRequest owner = null;

	CardPayListener(CardPayRequest request) {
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
		// A reply counts as success only when it parses as JSON, status is 1 and tn is non-empty;
		// e.g. {"status":1,"tn":""} and {"status":0} both end in onFailure.
		if (object != null) {
			int status = object.optInt("status");
			if (status == 1) {
                String tn = object.optString("tn");
                if (!TextUtils.isEmpty(tn)) {
                	if (owner.callback != null) {
                		owner.callback.onSuccess(tn);
                	}
                } else {
            		ReportFailure("no dada");
                }
			} else {
        		ReportFailure("" + object.optString("error"));
			}
		} else {
    		ReportFailure("no dada");
		}
	}

	@Override
	public final void onFailure(String message) {
		ReportFailure(message);
	}
	
	/**
	 * Reads owner.callback at call time, so it reports to whichever callback the most recent
	 * request stored; a null callback makes the failure silent.
	 */
	private void ReportFailure(String message) {
		if (owner.callback != null) {
			owner.callback.onFailure();
		}
	}
}
