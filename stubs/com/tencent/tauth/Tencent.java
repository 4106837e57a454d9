/*
 * Stand-in for the sign-in SDK's com.tencent.tauth.Tencent: no sign-in service is reachable, so a
 * sign-in attempt reports failure to the caller's listener (onError), no session ever becomes
 * valid, and an API request reports that the network is not available.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.NetworkUnavailableException;

public class Tencent {

	private static final int ERROR_UNAVAILABLE = -6;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(ERROR_UNAVAILABLE, "sign-in unavailable", null));
		return ERROR_UNAVAILABLE;
	}

	public boolean isSessionValid() {
		return false;
	}

	public String getOpenId() {
		return null;
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			IRequestListener listener, Object state) {
		listener.onNetworkUnavailableException(
				new NetworkUnavailableException("sign-in unavailable"), state);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
