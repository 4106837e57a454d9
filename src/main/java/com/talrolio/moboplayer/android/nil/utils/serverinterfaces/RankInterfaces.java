/*
 * Two POST calls under method "ad" fetch hot-rank data from the main server. getRankCategorys asks
 * for the category list with func "ad_list" and the user token. getRankTopics asks for one page of
 * topics in a given category. Both pass the caller's listener to the builder from
 * getProxyBuilder_2 and return nothing, so results reach the caller only through that listener.
 */
package com.talrolio.moboplayer.android.nil.utils.serverinterfaces;

import android.content.Context;

import com.talrolio.moboplayer.android.nil.data.hotrank.GetHotRankTopResult;
import com.talrolio.moboplayer.android.nil.data.hotrank.GetHotRankTopicListResult;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy.Action;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;

import java.util.HashMap;
import java.util.Map;

public class RankInterfaces {

	/**
	 * Sends no paging values, only method, func and token, and names GetHotRankTopResult as the
	 * reply class.
	 */
	public static void getRankCategorys(
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			Context context) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "ad");
		recquestParams.put("func", "ad_list");
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL)
				.setClassOfT(GetHotRankTopResult.class)
				.setRequestParams(recquestParams).execute();
	}

	/**
	 * Topics of one category: func "topic_list", keyed by "category", one page (from 1) of count
	 * topics. No token is sent, and the reply parses into GetHotRankTopicListResult.
	 */
	public static void getRankTopics(String category_id, int page, int count,
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			Context context) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "ad");
		recquestParams.put("func", "topic_list");
		recquestParams.put("category", category_id);
		recquestParams.put("page", String.valueOf(page));
		// Paging values are sent as text, so page 1 with count 10 sends "1" and "10".
		recquestParams.put("count", String.valueOf(count));
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL)
				.setClassOfT(GetHotRankTopicListResult.class)
				.setRequestParams(recquestParams).execute();
	}

}
