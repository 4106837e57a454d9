package com.talrolio.moboplayer.android.nil.utils.net;

import android.app.Activity;

import com.google.gson.Gson;
import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;

import java.util.Map;

/**
 * A JSON request of the player's server interfaces, built by its setters: the reply is read with
 * Gson into the class given and handed to the listener on the UI thread. Unless told otherwise it
 * shows the main screen's loading dialog while it runs (or the progress of the activity given),
 * warns once when there is no network or only mobile data, tells a failure with a tip and lets
 * the main screen's fragment show its "network failed" page.
 */
public class HttpJsonProxy extends HttpProxy implements IHttpProxy {
	private Action action = Action.POST;
	private String url;
	private Class<?> classOfT;
	private OnJsonSuccessReturnListener listener;
	private Map<String, String> requestParams;
	private boolean showLoadingProgress = true;
	private boolean show3GTips = true;
	private boolean disableAllTips = false;
	private boolean showNetFailInBaseFragment = true;
	private Activity loadingProgressActivity;

	public static HttpJsonProxy getProxyBuilder_2() {
		return new HttpJsonProxy();
	}

	public HttpJsonProxy setAction(Action action) {
		this.action = action;
		return this;
	}

	public HttpJsonProxy setURL(String url) {
		this.url = url;
		return this;
	}

	public HttpJsonProxy setClassOfT(Class<?> classOfT) {
		this.classOfT = classOfT;
		return this;
	}

	public HttpJsonProxy setOnSuccessListener(OnJsonSuccessReturnListener listener) {
		this.listener = listener;
		return this;
	}

	public HttpJsonProxy setRequestParams(Map<String, String> requestParams) {
		this.requestParams = requestParams;
		return this;
	}

	public HttpJsonProxy setShowLoadingProgress(boolean show) {
		this.showLoadingProgress = show;
		return this;
	}

	public HttpJsonProxy setShow3GTips(boolean show) {
		this.show3GTips = show;
		return this;
	}

	public HttpJsonProxy setDisableAllTips(boolean disable) {
		this.disableAllTips = disable;
		return this;
	}

	public HttpJsonProxy setShowNetFailInBaseFragment(boolean show) {
		this.showNetFailInBaseFragment = show;
		return this;
	}

	public HttpJsonProxy setLoadingProgressActivity(Activity activity) {
		this.loadingProgressActivity = activity;
		return this;
	}

	@Override
	public void execute() {
		if (!disableAllTips && appContext != null) {
			if (!Global.isNetworkAvailable(appContext)) {
				Global.showToast(appContext, R.string.http_tip_no_network);
			} else if (show3GTips && !Global.isWifiConnected(appContext)) {
				Global.showToast(appContext, R.string.http_tip_mobile_data);
			}
		}
		showProgress(true);
		request(action, url, requestParams, new ResponseCallback() {
			public void onResponse(int code, String body, Throwable error) {
				showProgress(false);
				if (error == null && code / 100 == 2) {
					Object obj;
					try {
						obj = new Gson().fromJson(body, classOfT);
					} catch (Exception e) {
						onFail(e, body);
						return;
					}
					if (listener != null) {
						listener.onSuccess(obj);
					}
				} else {
					onFail(error != null ? error : new Exception("HTTP " + code), body);
				}
			}
		});
	}

	private void onFail(Throwable error, String content) {
		if (!disableAllTips && appContext != null) {
			Global.showToast(appContext, R.string.http_tip_failed);
		}
		// a request of the main screen shows its failure in the fragment that made it
		if (showNetFailInBaseFragment && loadingProgressActivity == null && MainInterface.getInstance() != null) {
			MainInterface.getInstance().showFragmentNetworkFail();
		}
		if (listener != null) {
			listener.onNetworkFail(error, content);
		}
	}

	private void showProgress(boolean show) {
		if (!showLoadingProgress) {
			return;
		}
		if (loadingProgressActivity != null) {
			loadingProgressActivity.setProgressBarIndeterminateVisibility(show);
		} else if (MainInterface.getInstance() != null) {
			if (show) {
				MainInterface.getInstance().showLoading();
			} else {
				MainInterface.getInstance().hideLoading();
			}
		}
	}
}
