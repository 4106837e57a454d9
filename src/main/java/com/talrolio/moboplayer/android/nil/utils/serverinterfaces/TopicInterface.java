/*
 * Seven POST calls to the main server handle topics, each under method "topic" with its own func.
 * The funcs are add, vote, search, search_me, me, the value used in getTopicCreator, and
 * show_show_by_topic_id. Every call builds a new parameter map and adds the user token from
 * UserUtil. It then hands the map, DataSource.SERVER_URL, a reply class and the caller's listener
 * to the builder from getProxyBuilder_2 before execute. The methods keep no shared state and can
 * run in any order. Nothing is returned, so the caller's listener is the only path for a reply.
 */
package com.talrolio.moboplayer.android.nil.utils.serverinterfaces;

import android.content.Context;

import com.talrolio.moboplayer.android.nil.data.topic.AddNewTopicResult;
import com.talrolio.moboplayer.android.nil.data.topic.GetMyTopicListResult;
import com.talrolio.moboplayer.android.nil.data.topic.GetShowListByTopicResult;
import com.talrolio.moboplayer.android.nil.data.topic.GetTopicCreatorResult;
import com.talrolio.moboplayer.android.nil.data.topic.SearchTopicResult;
import com.talrolio.moboplayer.android.nil.data.topic.UpShowOrTopicResult;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy.Action;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;

import java.util.HashMap;
import java.util.Map;

public class TopicInterface {

	/**
	 * Creates a topic tied to a show. showIdStr goes out as "show_id" and the topic text as
	 * "topic", with AddNewTopicResult as the reply class.
	 */
	public static void addNewTopic(String showIdStr, String topic,
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			Context context) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "topic");
		recquestParams.put("func", "add");
		recquestParams.put("show_id", showIdStr);
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		recquestParams.put("topic", topic);
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL)
				.setClassOfT(AddNewTopicResult.class)
				.setRequestParams(recquestParams).execute();

	}

	/**
	 * topic_id comes first and show_id second in the parameters. Swapping the arguments would send
	 * each id under the other key, since both are plain strings and the compiler cannot catch it.
	 */
	public static void upTopicOrShow(String topic_id, String show_id,
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			Context context) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "topic");
		recquestParams.put("func", "vote");
		recquestParams.put("show_id", show_id);
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		recquestParams.put("topic_id", topic_id);
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL)
				.setClassOfT(UpShowOrTopicResult.class)
				.setRequestParams(recquestParams).execute();
	}

	/**
	 * Searches topics by keyword for one show. searchTopic and getMyTopicsBrief both name
	 * SearchTopicResult as the reply class.
	 */
	public static void searchTopic(String keyword, String show_id,
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			Context context) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "topic");
		recquestParams.put("func", "search");
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		recquestParams.put("keyword", keyword);
		recquestParams.put("show_id", show_id);
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL)
				.setClassOfT(SearchTopicResult.class)
				.setRequestParams(recquestParams).execute();
	}

	/**
	 * This has the same shape as searchTopic, but func is "search_me" and there is no keyword.
	 * Beyond method and func it sends only token and show_id.
	 */
	public static void getMyTopicsBrief(String show_id,
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			Context context) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "topic");
		recquestParams.put("func", "search_me");
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		recquestParams.put("show_id", show_id);
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL)
				.setClassOfT(SearchTopicResult.class)
				.setRequestParams(recquestParams).execute();
	}

	/**
	 * Unlike the other calls here, it takes context before the paging ints, so argument order
	 * differs from getTopicVideos. Page 2 with count 15 sends "2" and "15", with no show_id.
	 */
	public static void getMyTopicsTotal(
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			Context context, int page, int count) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "topic");
		recquestParams.put("func", "me");
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		recquestParams.put("page", String.valueOf(page));
		recquestParams.put("count", String.valueOf(count));
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL)
				.setClassOfT(GetMyTopicListResult.class)
				.setRequestParams(recquestParams).execute();
	}

	/**
	 * Sends topic_id and the token, naming GetTopicCreatorResult as the reply class.
	 */
	public static void getTopicCreator(String topic_id,
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			Context context) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "topic");
		recquestParams.put("func", "creato");
		recquestParams.put("topic_id", topic_id);
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL)
				.setClassOfT(GetTopicCreatorResult.class)
				.setRequestParams(recquestParams).execute();
	}

	/**
	 * Requests one page of shows for a topic. Page 1 with count 20 sends page "1" and count "20"
	 * alongside topic_id and token.
	 */
	public static void getTopicVideos(String topic_id, int page, int count,
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			Context context) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "topic");
		recquestParams.put("func", "show_show_by_topic_id");
		recquestParams.put("topic_id", topic_id);
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		recquestParams.put("page", String.valueOf(page));
		recquestParams.put("count", String.valueOf(count));
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL)
				.setClassOfT(GetShowListByTopicResult.class)
				.setRequestParams(recquestParams).execute();
	}
}
