/*
 * Stand-in for the sign-in SDK's com.tencent.tauth.IUiListener: the result of a sign-in.
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
