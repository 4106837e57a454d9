/*
 * Four static calls send favourite requests to the main server. Each is a POST with method
 * "favourite" and a func of add, remove, clear or show. Each call builds a fresh map of string
 * parameters and adds the user key from UserUtil as "token". It then hands that map,
 * DataSource.SERVER_URL, a reply class and the caller's listener to the builder from
 * HttpJsonProxy.getProxyBuilder_2 and calls execute. The methods share no state and need no call
 * order, and none returns a value, so a reply can reach the caller only through the listener.
 */
package com.talrolio.moboplayer.android.nil.utils.serverinterfaces;

import android.content.Context;

import com.talrolio.moboplayer.android.nil.data.favourite.AddFavouriteResult;
import com.talrolio.moboplayer.android.nil.data.favourite.ClearHistoryResult;
import com.talrolio.moboplayer.android.nil.data.favourite.DeleteFavouriteResult;
import com.talrolio.moboplayer.android.nil.data.favourite.GetFavouriteResult;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy.Action;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;

import java.util.HashMap;
import java.util.Map;

public class FavouriteInterfaces {

	/**
	 * Adds one show to the favourites, with show_id put into the map unchanged and
	 * AddFavouriteResult named as the reply class.
	 */
	public static void addFavourite(String show_id,Context context,OnJsonSuccessReturnListener mOnJsonSuccessReturnListener){
		Map<String,String> recquestParams=new HashMap<String, String>();
		recquestParams.put("method", "favourite");
		recquestParams.put("func", "add");
		recquestParams.put("show_id", show_id);
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		HttpJsonProxy.getProxyBuilder_2()
		.setAction(Action.POST)
		.setOnSuccessListener(mOnJsonSuccessReturnListener)
		.setURL(DataSource.SERVER_URL)
		.setClassOfT(AddFavouriteResult.class)
		.setRequestParams(recquestParams)
		.execute();
	}
	
	/**
	 * This is the same request as addFavourite except that func is "remove" and the reply class is
	 * DeleteFavouriteResult.
	 */
	public static void delFavourite(String show_id,Context context,OnJsonSuccessReturnListener mOnJsonSuccessReturnListener){
		Map<String,String> recquestParams=new HashMap<String, String>();
		recquestParams.put("method", "favourite");
		recquestParams.put("func", "remove");
		recquestParams.put("show_id", show_id);
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		HttpJsonProxy.getProxyBuilder_2()
		.setAction(Action.POST)
		.setOnSuccessListener(mOnJsonSuccessReturnListener)
		.setURL(DataSource.SERVER_URL)
		.setClassOfT(DeleteFavouriteResult.class)
		.setRequestParams(recquestParams)
		.execute();
	}
	
	/**
	 * Unlike add and remove, it sends no show_id, only method, func "clear" and the token, and it
	 * names ClearHistoryResult as the reply class.
	 */
	public static void clearFavourite(Context context,OnJsonSuccessReturnListener mOnJsonSuccessReturnListener){
		Map<String,String> recquestParams=new HashMap<String, String>();
		recquestParams.put("method", "favourite");
		recquestParams.put("func", "clear");
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		HttpJsonProxy.getProxyBuilder_2()
		.setAction(Action.POST)
		.setOnSuccessListener(mOnJsonSuccessReturnListener)
		.setURL(DataSource.SERVER_URL)
		.setClassOfT(ClearHistoryResult.class)
		.setRequestParams(recquestParams)
		.execute();
	}
	
	/**
	 * Fetches the list with func "show", sending only method, func and token, with
	 * GetFavouriteResult as the reply class.
	 */
	public static void getFavouriteList(Context context,OnJsonSuccessReturnListener mOnJsonSuccessReturnListener){
		Map<String,String> recquestParams=new HashMap<String, String>();
		recquestParams.put("method", "favourite");
		recquestParams.put("func", "show");
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		HttpJsonProxy.getProxyBuilder_2()
		.setAction(Action.POST)
		.setOnSuccessListener(mOnJsonSuccessReturnListener)
		.setURL(DataSource.SERVER_URL)
		.setClassOfT(GetFavouriteResult.class)
		.setRequestParams(recquestParams)
		.execute();
	}
}
