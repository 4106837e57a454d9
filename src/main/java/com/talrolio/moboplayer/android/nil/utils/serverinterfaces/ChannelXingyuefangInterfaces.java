/*
 * Requests one page of the music-video feed by GET, with page and count as query parameters, and
 * has the JSON parsed into ChannelXingyuefangWraper for the success listener.
 */
package com.talrolio.moboplayer.android.nil.utils.serverinterfaces;

import com.talrolio.moboplayer.android.nil.data.channel.ChannelXingyuefangWraper;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy.Action;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;

/**
 * The partner's music-video feed, read page by page (from 1).
 */
public class ChannelXingyuefangInterfaces {
	public static final String MV_LIST_URL = "http://www.xingyuefang.example/api/mv_list.json";

	public static void getVideos(int page, int count, OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			boolean showLoadingProgress) {
		// Only integers are appended to the query, so they need no encoding; showLoadingProgress
		// goes to the builder as given.
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.GET)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(MV_LIST_URL + "?page=" + page + "&count=" + count)
				.setClassOfT(ChannelXingyuefangWraper.class)
				.setShowLoadingProgress(showLoadingProgress).execute();
	}
}
