/*
 * Searches shows by keyword on the main server with one POST carrying method "shows", func
 * "search", the keyword and paging values, and no user token.
 */
package com.talrolio.moboplayer.android.nil.utils.serverinterfaces;

import com.talrolio.moboplayer.android.nil.data.video.VideoBriefWraper;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy.Action;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;

import java.util.HashMap;
import java.util.Map;

public class OnlineSearchInterfaces {

	public static boolean DEBUG=true;
	/**
	 * A fixed filter label kept as a public constant, while getSearchVideos sends no filter at
	 * all.
	 */
	public static final String DEFAULT_FILTER_VALUE="默认";
	
	public static void getSearchVideos(String keyword,int page,int count, OnJsonSuccessReturnListener mOnJsonSuccessListener){
		Map<String,String> recquestParams=new HashMap<String, String>();
		recquestParams.put("method", "shows");
		recquestParams.put("func", "search");
		recquestParams.put("keyword", keyword);
		recquestParams.put("page", String.valueOf(page));
		// Page size goes out under the key "amount", not "count" as in the rank and topic calls.
		// Page 3 with count 20 sends page "3" and amount "20".
		recquestParams.put("amount", String.valueOf(count));
		HttpJsonProxy.getProxyBuilder_2()
		.setAction(Action.POST)
		.setOnSuccessListener(mOnJsonSuccessListener)
		.setURL(DataSource.SERVER_URL)
		.setClassOfT(VideoBriefWraper.class)
		.setRequestParams(recquestParams)
		.execute();
	}
}
