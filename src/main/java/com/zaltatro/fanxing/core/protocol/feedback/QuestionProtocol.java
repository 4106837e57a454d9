/*
 * Submits user feedback as a JSON request to the question-add service, tagging the text with the
 * device model and handing the reply to a QuestionListener that relays it to the caller's
 * callback.
 */
package com.zaltatro.fanxing.core.protocol.feedback;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuestionProtocol extends BaseProtocol {
	public QuestionProtocol(Context context) {
		super(context);
	}

	public final void submitQuestion(String content, String qq, String tel, QuestionCallback callback) {
		if (TextUtils.isEmpty(content)) {
			callback.onFailure("content is empty");
			return;
		}
		// Text that already carries either prefix is sent unchanged, so resubmitting a tagged
		// message does not stack prefixes; e.g. model "X1" turns "hi" into "Android[X1]:hi", which
		// a second pass leaves as it is.
		if (content.startsWith("Android:") || content.startsWith("Android[")) {
		} else {
			String model = Build.MODEL;
			if (TextUtils.isEmpty(model)) {
				content = "Android:" + content;
			} else {
				content = "Android[" + model + "]:" + content;
			}
		}
		if (qq == null) {
			qq = "";
		}
		JSONObject json = new JSONObject();
        try {
            json.putOpt("content", content);
            json.putOpt("qq", qq);
            json.putOpt("tel", tel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("MobileService.QuestionService.add", json, null, new QuestionListener(this, callback));
	}
}
