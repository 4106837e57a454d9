/*
 * Each public method picks a func name and, for the list and detail calls, builds its own params.
 * post() merges these into a fresh map with method=app and the func, then hands that map to an
 * HttpJsonProxy. The proxy parses the reply into the given class and calls the listener on the UI
 * thread.
 */
package com.talrolio.moboplayer.android.nil.utils.serverinterfaces;

import android.app.Activity;
import android.content.Context;

import com.talrolio.moboplayer.android.nil.data.app.AppDetail;
import com.talrolio.moboplayer.android.nil.data.app.GetAppListResult;
import com.talrolio.moboplayer.android.nil.data.app.GetHotAppListResult;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy.Action;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Recommended apps and games. Each POSTs to DataSource.SERVER_URL with method "app"; the context
 * is the screen that asks, which shows the progress.
 */
public class AppInterface {
	public static void getHotAppList(Context context, OnJsonSuccessReturnListener listener) {
		// No extra params; the hot apps and the hot games both parse into GetHotAppListResult.
		post(context, listener, GetHotAppListResult.class, "hot_app", null);
	}

	public static void getHotGameList(Context context, OnJsonSuccessReturnListener listener) {
		post(context, listener, GetHotAppListResult.class, "hot_game", null);
	}

	/** page counts from 1. */
	public static void getAppList(Context context, OnJsonSuccessReturnListener listener, int page, int amount) {
		// page(2, 20) sends page="2" and amount="20" alongside method and func.
		post(context, listener, GetAppListResult.class, "app_list", page(page, amount));
	}

	public static void getGameList(Context context, OnJsonSuccessReturnListener listener, int page, int amount) {
		post(context, listener, GetAppListResult.class, "game_list", page(page, amount));
	}

	/**
	 * Unlike the others, this takes the app id first, and sends it as "app_id".
	 */
	public static void getDetail(String appId, Context context, OnJsonSuccessReturnListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", appId);
		post(context, listener, AppDetail.class, "detail", params);
	}

	private static Map<String, String> page(int page, int amount) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("amount", String.valueOf(amount));
		return params;
	}

	private static void post(Context context, OnJsonSuccessReturnListener listener, Class<?> classOfT, String func,
			Map<String, String> params) {
		// The copy leaves the caller's map unchanged. Because method and func are put after
		// putAll, they replace any keys of those names in params.
		Map<String, String> recquestParams = new HashMap<String, String>();
		if (params != null) {
			recquestParams.putAll(params);
		}
		recquestParams.put("method", "app");
		recquestParams.put("func", func);
		// A context that is not an Activity, such as the application context, passes null here.
		// HttpJsonProxy then uses the main screen's loading dialog and, on failure, may show that
		// screen's network-fail page.
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(listener)
				.setURL(DataSource.SERVER_URL)
				.setClassOfT(classOfT)
				.setRequestParams(recquestParams)
				.setLoadingProgressActivity(context instanceof Activity ? (Activity) context : null).execute();
	}
}
