/*
 * Account calls to the main server, all POST under method "user". register, login and qqLogin send
 * credentials plus a device description. getUserInfo fetches the profile with func "profile" and
 * the token. The three sign-in calls repeat one block that adds a fixed "canal" value,
 * device_type, os_version, platform "Android" and app_version. Those three also set
 * showLoadingProgress to false and cast context to Activity for the builder's loading-progress
 * activity. getUserInfo sends no device data and does no cast. Replies reach the caller only
 * through the listener passed in, since nothing is returned.
 */
package com.talrolio.moboplayer.android.nil.utils.serverinterfaces;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talrolio.moboplayer.android.nil.data.user.LoginResult;
import com.talrolio.moboplayer.android.nil.data.user.RegisterResult;
import com.talrolio.moboplayer.android.nil.data.user.UserInfo;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy.Action;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;

import java.util.HashMap;
import java.util.Map;

public class UserInterfaces {
	/**
	 * Precondition: context must be an Activity. The builder chain casts it, and a plain Context
	 * would throw ClassCastException before execute runs.
	 */
	public static void register(String username, String password,
			String nickname,
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			Context context) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "user");
		recquestParams.put("func", "register");
		recquestParams.put("username", username);
		recquestParams.put("password", password);
		recquestParams.put("nickname", nickname);
		// canal is the same fixed text in all three sign-in calls.
		recquestParams.put("canal", "test canal");
		// Two spaces separate manufacturer and model, for example "M  N". No version is appended
		// here, because the version is sent separately as app_version.
		recquestParams.put("device_type", Build.MANUFACTURER + "  "
				+ Build.MODEL);
		recquestParams.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
		recquestParams.put("platform", "Android");
		// Starts as "unknown" so that a failed package lookup still sends a value, and the empty
		// catch keeps that default.
		String versionStr = "unknown";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionStr = info.versionName;
		} catch (Exception e) {

		}
		recquestParams.put("app_version", versionStr);

		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL)
				.setClassOfT(RegisterResult.class).setShowLoadingProgress(false)
				.setRequestParams(recquestParams)
				.setLoadingProgressActivity((Activity) context).execute();

	}

	/**
	 * Signs in with username and password. The extra fields match register except that no nickname
	 * is sent, and the reply class is LoginResult.
	 */
	public static void login(String username, String password,
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			Context context) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "user");
		recquestParams.put("func", "login");
		recquestParams.put("username", username);
		recquestParams.put("password", password);
		recquestParams.put("canal", "test canal");
		recquestParams.put("device_type", Build.MANUFACTURER + "  "
				+ Build.MODEL);
		recquestParams.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
		recquestParams.put("platform", "Android");
		String versionStr = "unknown";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionStr = info.versionName;
		} catch (Exception e) {

		}
		recquestParams.put("app_version", versionStr);

		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL).setClassOfT(LoginResult.class)
				.setShowLoadingProgress(false)
				.setRequestParams(recquestParams)
				.setLoadingProgressActivity((Activity) context).execute();
	}

	/**
	 * Signs in under func "qqlogin", where openid, nickname and qqNum replace username and
	 * password and "type" is fixed to "qq". It names LoginResult like login does, so one handler
	 * shape can read both replies.
	 */
	public static void qqLogin(String openid, String nickname, String qqNum,
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			Context context) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "user");
		recquestParams.put("func", "qqlogin");
		recquestParams.put("openid", openid);
		recquestParams.put("nickname", nickname);
		recquestParams.put("qqNum", qqNum);
		recquestParams.put("type", "qq");
		recquestParams.put("canal", "test canal");
		recquestParams.put("device_type", Build.MANUFACTURER + "  "
				+ Build.MODEL);
		recquestParams.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
		recquestParams.put("platform", "Android");
		// Uses the same fallback as register: "unknown" stays if the package lookup throws.
		String versionStr = "unknown";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionStr = info.versionName;
		} catch (Exception e) {

		}
		recquestParams.put("app_version", versionStr);

		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL).setClassOfT(LoginResult.class)
				.setShowLoadingProgress(false)
				.setRequestParams(recquestParams)
				.setLoadingProgressActivity((Activity) context).execute();
	}

	/**
	 * Sends only the token, with no device fields and no Activity cast, so context need not be an
	 * Activity. The reply class is UserInfo.
	 */
	public static void getUserInfo(
			OnJsonSuccessReturnListener mOnJsonSuccessReturnListener,
			Context context) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "user");
		recquestParams.put("func", "profile");
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSuccessReturnListener)
				.setURL(DataSource.SERVER_URL).setClassOfT(UserInfo.class)
				.setRequestParams(recquestParams).execute();
	}
}
