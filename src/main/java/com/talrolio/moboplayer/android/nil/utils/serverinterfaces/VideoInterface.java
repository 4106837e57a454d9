/*
 * Sends requests about one show (video) to the server and hands each result to the caller's
 * listener. Each static method fills a string map whose "method" and "func" entries name the
 * server operation, adds the show id and its own arguments, and posts the map to
 * DataSource.SERVER_URL through the HttpJsonProxy builder. The class passed to setClassOfT names
 * the type the reply is read into. The methods keep no state. Each returns once the request is
 * started, so results come only through the OnJsonSuccessReturnListener.
 */
package com.talrolio.moboplayer.android.nil.utils.serverinterfaces;

import android.content.Context;

import com.talrolio.moboplayer.android.nil.data.comment.AddCommentResult;
import com.talrolio.moboplayer.android.nil.data.comment.GetCommentsResult;
import com.talrolio.moboplayer.android.nil.data.topic.GetTopicListByShowResult;
import com.talrolio.moboplayer.android.nil.data.video.VideoDetail;
import com.talrolio.moboplayer.android.nil.data.video.VideoUpOrDownResult;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;

import java.util.HashMap;
import java.util.Map;

public class VideoInterface {

	/**
	 * Asks for the detail of one show and types the reply as VideoDetail.
	 */
	public static void getVideoDetail(String showId,OnJsonSuccessReturnListener callBack,Context c){

		Map<String, String> requestParams = new HashMap<String,String>();
		requestParams.put("method", "shows");
		requestParams.put("func", "detail");
		requestParams.put("show_id", showId);
		// The token is read from the UserUtil instance for c each time a request is built, so it
		// carries whatever user key is current at that moment.
		requestParams.put("token", UserUtil.getInstance(c).getUserKey());

		// The request is configured step by step on the builder and is only started by the final
		// execute().
		HttpJsonProxy.getProxyBuilder_2().setAction(IHttpProxy.Action.POST).setOnSuccessListener(callBack).setURL(DataSource.SERVER_URL).setClassOfT(VideoDetail.class).setRequestParams(requestParams).execute();

	}
	/**
	 * page and amount are sent as decimal strings under "page" and "count". For example, page 2
	 * and amount 20 go out as "2" and "20".
	 */
	public static void getTopicOfVideo(String showId,int page,int amount,OnJsonSuccessReturnListener callBack,Context c){
		Map<String, String> requestParams = new HashMap<String,String>();
		requestParams.put("method", "topic");
		requestParams.put("func", "show_topic_by_show_id");
		requestParams.put("show_id", showId);
		requestParams.put("token", UserUtil.getInstance(c).getUserKey());
		requestParams.put("page", String.valueOf(page));
		requestParams.put("count", String.valueOf(amount));

		HttpJsonProxy.getProxyBuilder_2().setAction(IHttpProxy.Action.POST).setOnSuccessListener(callBack).setURL(DataSource.SERVER_URL).setClassOfT(GetTopicListByShowResult.class).setRequestParams(requestParams).execute();

	}
	/**
	 * operate is sent unchanged as the "upOrDown" value. Note that here the Context comes before
	 * the callback in the parameter list.
	 */
	public static void upOrDownVideo(String showId,int operate,Context c,OnJsonSuccessReturnListener callBack){
		Map<String, String> requestParams = new HashMap<String,String>();
		requestParams.put("method", "shows");
		requestParams.put("func", "vote");
		requestParams.put("show_id", showId);
		requestParams.put("token", UserUtil.getInstance(c).getUserKey());
		requestParams.put("upOrDown", String.valueOf(operate));

		HttpJsonProxy.getProxyBuilder_2().setAction(IHttpProxy.Action.POST).setOnSuccessListener(callBack).setURL(DataSource.SERVER_URL).setClassOfT(VideoUpOrDownResult.class).setRequestParams(requestParams).execute();

	}
	/**
	 * This method pages with the key "amount" rather than "count". Its map holds no token entry,
	 * so c is not read here.
	 */
	public static void getComments(String showId,int page,int amount, OnJsonSuccessReturnListener callBack,Context c){
		Map<String, String> requestParams = new HashMap<String,String>();
		requestParams.put("method", "comment");
		requestParams.put("func", "show");
		requestParams.put("show_id", showId);
		requestParams.put("page", String.valueOf(page));
		requestParams.put("amount", String.valueOf(amount));

		HttpJsonProxy.getProxyBuilder_2().setAction(IHttpProxy.Action.POST).setOnSuccessListener(callBack).setURL(DataSource.SERVER_URL).setClassOfT(GetCommentsResult.class).setRequestParams(requestParams).execute();

	}
	/**
	 * content goes into the map as given, next to the show id and token, and the reply is typed as
	 * AddCommentResult.
	 */
	public static void submitComment(String showId,String content, OnJsonSuccessReturnListener callBack,Context c){
		Map<String, String> requestParams = new HashMap<String,String>();
		requestParams.put("method", "comment");
		requestParams.put("func", "add");
		requestParams.put("show_id", showId);
		requestParams.put("content", content);
		requestParams.put("token", UserUtil.getInstance(c).getUserKey());

		HttpJsonProxy.getProxyBuilder_2().setAction(IHttpProxy.Action.POST).setOnSuccessListener(callBack).setURL(DataSource.SERVER_URL).setClassOfT(AddCommentResult.class).setRequestParams(requestParams).execute();

	}
}
