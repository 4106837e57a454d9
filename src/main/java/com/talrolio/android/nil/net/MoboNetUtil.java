/*
 * Builds the JSON bodies for the app's server calls and runs each call on a SimpleNetAsyncTask or
 * UploadNetAsyncTask, whose listener receives the server's reply string. Each request method fills
 * a bean or a string map, often from the shared builders below that add device details and the id
 * from getUUID. It then serializes the result with the one static Gson and starts the task only
 * when Global.isNetworkAvailable returns true. Older endpoints are fixed paths under baseUrl,
 * which setBaseUrl rebuilds. Newer calls all post to baseUrl_new, and the m and f fields of the
 * body name the action.
 */
package com.talrolio.android.nil.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.talrolio.android.nil.net.SimpleNetAsyncTask.SimpleNetListener;
import com.talrolio.android.nil.net.UploadNetAsyncTask.UploadNetListener;
import com.talrolio.android.nil.net.bean.ActionInfoBean;
import com.talrolio.android.nil.net.bean.AppStartBean;
import com.talrolio.android.nil.net.bean.FeedbackBean;
import com.talrolio.android.nil.net.bean.MediaInfoBean;
import com.talrolio.android.nil.net.bean.PostSubtitleBean;
import com.talrolio.android.nil.net.bean.ScreenShotBean;
import com.talrolio.android.nil.net.bean.UserInfoBean;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class MoboNetUtil {
	/**
	 * Root for the path-style endpoints. It must end with "/" because setBaseUrl appends paths
	 * with no separator.
	 */
	public static String baseUrl = "http://www.server.example:8000/";
	/**
	 * Single endpoint for the newer calls. Methods read it at call time, so a new value takes
	 * effect at once, unlike the URLs derived from baseUrl.
	 */
	public static String baseUrl_new = "https://www.server.example/app/index.php";

	/**
	 * These five are derived from baseUrl by setBaseUrl. Assigning baseUrl directly leaves them
	 * pointing at the old root.
	 */
	public static String getSubtitleUrl;
	public static String postSubtitleUrl;
	public static String postFeedbackUrl;
	public static String mediaFilePlayedUrl;
	public static String appStartUrl;

	static {
		// Static initializers run in textual order, so both defaults above are already set here
		// and the derived URLs start from them.
		setBaseUrl(baseUrl, baseUrl_new);
	}

	public static void setBaseUrl(String url, String url_new) {
		MoboNetUtil.baseUrl = url;
		MoboNetUtil.baseUrl_new = url_new;
		getSubtitleUrl = baseUrl + "get_subtitle/";
		postSubtitleUrl = baseUrl + "post_subtitle";
		postFeedbackUrl = baseUrl + "post_feedback";
		mediaFilePlayedUrl = baseUrl + "media_file_played";
		appStartUrl = baseUrl + "app_start9";
	}

	/**
	 * One instance is shared by every request. With Gson's default settings, null fields are left
	 * out of the JSON.
	 */
	public static Gson gson = new Gson();

	/**
	 * Sends a GET with no body to the caller's url. As in every request method here, with no
	 * network nothing is sent and neither listener callback ever runs.
	 */
	public static void getServerAddress(Context context, String url,
			SimpleNetListener simpleNetListener) {

		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.get, url, null);
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	/**
	 * POST with a null body, so all request detail has to be carried in url.
	 */
	public static void getScreenShotListStatus(Context context, String url,
			SimpleNetListener simpleNetListener) {

		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, url, null);
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	/**
	 * Same request shape as getScreenShotListStatus: a POST with no body to the caller's url.
	 */
	public static void getScreenShotList(Context context, String url,
			SimpleNetListener simpleNetListener) {

		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, url, null);
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	public static void postScreenShot(Context context, String url,
			ScreenShotBean screenShotBean, SimpleNetListener simpleNetListener) {
		// Only the four image fields plus this device's id are copied into a fresh bean, so the
		// caller's bean is not modified and its other fields are not sent.
		ScreenShotBean sb = new ScreenShotBean();
		sb.uid = getUUID(context);
		sb.bytes = screenShotBean.bytes;
		sb.imageH = screenShotBean.imageH;
		sb.imageW = screenShotBean.imageW;
		sb.file_name = screenShotBean.file_name;
		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, url, gson.toJson(sb));
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	/**
	 * The body is null, so the vote details can only travel in url.
	 */
	public static void postUpOrDownVote(Context context, String url,
			SimpleNetListener simpleNetListener) {

		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, url, null);
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	public static void postFeedback(Context context, FeedbackBean feedbackBean,
			SimpleNetListener simpleNetListener) {
		// The caller's feedbackBean is modified in place. Device fields overwrite whatever it
		// held, and the package name goes into app_name.
		UserInfoBean userInfoBean = getUserInfoBean(context);

		feedbackBean.user_id = userInfoBean.user_id;
		feedbackBean.app_name = userInfoBean.package_name;
		feedbackBean.app_version = userInfoBean.app_version;
		feedbackBean.phone_os = userInfoBean.phone_os;
		feedbackBean.phone_version = userInfoBean.phone_version;
		feedbackBean.phone_model = userInfoBean.phone_model;
		feedbackBean.time_zone = userInfoBean.time_zone;

		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, postFeedbackUrl,
					gson.toJson(feedbackBean));
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	/**
	 * No listener is attached, so the reply is dropped; SimpleNetAsyncTask skips onPre and
	 * onFinish when the listener is null.
	 */
	public static void actionStart(Context context, String actionName) {
		ActionInfoBean actionInfoBean = MoboNetUtil.getActionInfoBean(context);
		actionInfoBean.action_name = actionName;
		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, baseUrl_new,
					gson.toJson(actionInfoBean));
			simpleNetAsyncTask.execute("");
		}
	}

	public static void getSubtitle(Context context, String fileMD5,
			SimpleNetListener simpleNetListener) {
		// getSubtitleUrl already ends with "/", so fileMD5 "abc" gives ".../get_subtitle/abc".
		String fullUrl = getSubtitleUrl + fileMD5;
		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.get, fullUrl, null);
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	public static void postSubtitle(Context context,
			PostSubtitleBean postSubtitleBean,
			SimpleNetListener simpleNetListener) {
		// A whole AppStartBean is built, but only its three phone fields are copied into the
		// caller's bean, which is changed in place.
		AppStartBean appStartBean = getAppStartBean(context);
		postSubtitleBean.phone_model = appStartBean.phone_model;
		postSubtitleBean.phone_os = appStartBean.phone_os;
		postSubtitleBean.phone_version = appStartBean.phone_version;

		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, postSubtitleUrl,
					gson.toJson(postSubtitleBean));
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	/**
	 * The bean is sent as the caller built it, with no device fields added, and it goes to
	 * baseUrl_new rather than mediaFilePlayedUrl.
	 */
	public static void mediaFilePlayed(Context context,
			MediaInfoBean mediaInfoBean, SimpleNetListener simpleNetListener) {
		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, baseUrl_new,
					gson.toJson(mediaInfoBean));
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	public static void appStart(Context context,
			SimpleNetListener simpleNetListener) {
		// start_time is taken fresh on each call, in whole seconds.
		AppStartBean appStartBean = getAppStartBean(context);
		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, baseUrl_new,
					gson.toJson(appStartBean));
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	public static void appInstall(Context context,
			SimpleNetListener simpleNetListener) {
		// Sends the full device profile from getUserInfoBean, including package_name and
		// start_time.
		UserInfoBean userInfoBean = getUserInfoBean(context);
		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, baseUrl_new,
					gson.toJson(userInfoBean));
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	public static void userRegister(Context context, String name,
			String nickName, String passwd, SimpleNetListener simpleNetListener) {
		// m and f select the register action on baseUrl_new. The password goes in the JSON body;
		// SimpleNetAsyncTask logs only the url and the reply.
		UserInfoBean userInfoBean = getRegisterUserInfoBean(context);
		userInfoBean.m = "users";
		userInfoBean.f = "register";
		userInfoBean.name = name;
		userInfoBean.nickname = nickName;
		userInfoBean.passwd = passwd;

		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, baseUrl_new,
					gson.toJson(userInfoBean));
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	public static void userCheck(Context context, String name,
			SimpleNetListener simpleNetListener) {
		// Same body as register, with f "check" and only the name filled in.
		UserInfoBean userInfoBean = getRegisterUserInfoBean(context);
		userInfoBean.m = "users";
		userInfoBean.f = "check";
		userInfoBean.name = name;

		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, baseUrl_new,
					gson.toJson(userInfoBean));
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	public static void userLogin(Context context, String name, String passwd,
			SimpleNetListener simpleNetListener) {
		// Login sends name and password with the register-style device fields.
		UserInfoBean userInfoBean = getRegisterUserInfoBean(context);
		userInfoBean.m = "users";
		userInfoBean.f = "login";
		userInfoBean.name = name;
		userInfoBean.passwd = passwd;

		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, baseUrl_new,
					gson.toJson(userInfoBean));
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	public static void userChangeNickname(Context context, String name,
			String nickName, SimpleNetListener simpleNetListener) {
		// Rename sends the name and the new nickname, with no password.
		UserInfoBean userInfoBean = getRegisterUserInfoBean(context);
		userInfoBean.m = "users";
		userInfoBean.f = "rename";
		userInfoBean.name = name;
		userInfoBean.nickname = nickName;

		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, baseUrl_new,
					gson.toJson(userInfoBean));
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	public static void actionAttention(Context context, String userId,
			String attentionId, boolean isAttention,
			SimpleNetListener simpleNetListener) {
		// m=attention, f(binding, cancel), user_id, attention_id
		HashMap<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("m", "attention");
		// true asks the server to bind userId to attentionId; false cancels it.
		if (isAttention) {
			jsonMap.put("f", "binding");
		} else {
			jsonMap.put("f", "cancel");
		}
		jsonMap.put("user_id", userId);
		jsonMap.put("attention_id", attentionId);
		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, baseUrl_new, gson.toJson(jsonMap));
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	public static void getAttention(Context context, String userId,
			SimpleNetListener simpleNetListener) {
		// f "me" asks for the attention list of userId.
		HashMap<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("m", "attention");
		jsonMap.put("f", "me");
		jsonMap.put("user_id", userId);
		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, baseUrl_new, gson.toJson(jsonMap));
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	public static void userUploadVideo(Context context,
			MediaInfoBean mediaInfoBean, String path,
			UploadNetListener uploadNetListener) {
		if (Global.isNetworkAvailable(context)) {
			// The reply arrives through uploadNetListener. The bean's JSON, baseUrl_new and the
			// local file path are passed in this order to the constructor.
			UploadNetAsyncTask uploadNetAsyncTask = new UploadNetAsyncTask(
					UploadNetAsyncTask.post, gson.toJson(mediaInfoBean),
					baseUrl_new, path);
			uploadNetAsyncTask.uploadNetListener = uploadNetListener;
			uploadNetAsyncTask.execute("");
		}
	}

	public static void actionComment(Context context, String videoId,
			String ownerId, String userId, String fileName, String str,
			SimpleNetListener simpleNetListener) {
		// With a HashMap, the key order in the JSON may not follow the order of the put calls.
		HashMap<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("m", "comment");
		jsonMap.put("f", "add");
		jsonMap.put("video_id", videoId);
		jsonMap.put("owner_id", ownerId);
		jsonMap.put("file_name", fileName);
		jsonMap.put("user_id", userId);
		jsonMap.put("comment", str);

		if (Global.isNetworkAvailable(context)) {
			SimpleNetAsyncTask simpleNetAsyncTask = new SimpleNetAsyncTask(
					SimpleNetAsyncTask.post, baseUrl_new, gson.toJson(jsonMap));
			simpleNetAsyncTask.simpleNetListener = simpleNetListener;
			simpleNetAsyncTask.execute("");
		}
	}

	/**
	 * Unlike getUserInfoBean, this builder puts the id in uuid rather than user_id and sets no
	 * start_time; the user calls then add m, f and credentials.
	 */
	private static UserInfoBean getRegisterUserInfoBean(Context context) {
		UserInfoBean userInfoBean = new UserInfoBean();
		userInfoBean.uuid = getUUID(context);
		userInfoBean.phone_os = "Android";
		userInfoBean.phone_version = Build.VERSION.SDK;
		userInfoBean.phone_model = Build.MODEL;

		userInfoBean.time_zone = TimeZone.getDefault().getID() + "";
		userInfoBean.os_language = Locale.getDefault().getLanguage();
		userInfoBean.app_version = getVersion(context);
		userInfoBean.package_name = context.getPackageName();

		return userInfoBean;
	}

	private static AppStartBean getAppStartBean(Context context) {
		AppStartBean appStartBean = new AppStartBean();
		appStartBean.user_id = getUUID(context);
		appStartBean.phone_os = "Android";
		appStartBean.phone_version = Build.VERSION.SDK;
		appStartBean.phone_model = Build.MODEL;
		appStartBean.start_time = (System.currentTimeMillis() / 1000) + "";
		appStartBean.time_zone = TimeZone.getDefault().getID() + "";
		appStartBean.os_language = Locale.getDefault().getLanguage();
		appStartBean.app_version = getVersion(context);
		return appStartBean;
	}

	/**
	 * app_star and media_file_played are set to null, so Gson's default settings leave them out of
	 * the JSON.
	 */
	private static UserInfoBean getUserInfoBean(Context context) {
		UserInfoBean userInfoBean = new UserInfoBean();
		userInfoBean.user_id = getUUID(context);
		userInfoBean.app_star = null;
		userInfoBean.media_file_played = null;
		userInfoBean.phone_os = "Android";
		userInfoBean.phone_version = Build.VERSION.SDK;
		userInfoBean.phone_model = Build.MODEL;
		userInfoBean.start_time = (System.currentTimeMillis() / 1000) + "";
		userInfoBean.time_zone = TimeZone.getDefault().getID() + "";
		userInfoBean.os_language = Locale.getDefault().getLanguage();
		userInfoBean.app_version = getVersion(context);
		userInfoBean.package_name = context.getPackageName();

		return userInfoBean;
	}

	/**
	 * action_name is left unset for the caller; actionStart fills it in.
	 */
	public static ActionInfoBean getActionInfoBean(Context context) {
		ActionInfoBean actionInfoBean = new ActionInfoBean();
		actionInfoBean.user_id = getUUID(context);
		actionInfoBean.phone_os = "Android";
		actionInfoBean.phone_version = Build.VERSION.SDK;
		actionInfoBean.phone_model = Build.MODEL;
		actionInfoBean.action_time = (System.currentTimeMillis() / 1000) + "";
		actionInfoBean.time_zone = TimeZone.getDefault().getID() + "";
		actionInfoBean.os_language = Locale.getDefault().getLanguage();
		actionInfoBean.app_version = getVersion(context);

		return actionInfoBean;
	}

	/**
	 * 当前版本号
	 * 
	 * @return String
	 */
	public static String getVersion(Context context) {
		// Stays "" if the package lookup throws, so callers always get a non-exception result.
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Shared cache used only by getUUID's last fallback. It is reloaded from preferences on every
	 * call that reaches that step.
	 */
	static SharedPreferences sp = null;
	static Editor edit = null;
	static String randomUUID = null;

	/**
	 * Tries sources in order and stops at the first non-empty one: device id, then Wi-Fi MAC, then
	 * ANDROID_ID, then a random UUID saved in the default SharedPreferences.
	 */
	public static String getUUID(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String user_id = null;
		try {
			// Any exception, including a missing permission or a null tm, leaves user_id null so
			// the next source is tried.
			user_id = tm.getDeviceId();
		} catch (Exception e) {
		}

		if (user_id == null || user_id == "" || user_id.equals("")) {
			user_id = getMacAddress(context);
			// This exact MAC string is treated as having no id.
			if ("02:00:00:00:00:00".equals(user_id)) {
				user_id = null;
			}
		}

		if (user_id == null || user_id == "" || user_id.equals("")) {
			String androidId = Secure.getString(
					context.getContentResolver(), Secure.ANDROID_ID);
			// This exact ANDROID_ID, or any value on SDK level 8, is discarded and the stored UUID
			// is used instead.
			if ("9774d56d682e549c".equals(androidId)
					|| Integer.valueOf(Build.VERSION.SDK).intValue() == 8) {
				androidId = null;
			}
			user_id = androidId;
		}

		if (user_id == null || user_id == "" || user_id.equals("")) {
			sp = PreferenceManager.getDefaultSharedPreferences(context);
			edit = sp.edit();
			randomUUID = sp.getString("randomUUID", "");
			// Saved values are already dash-free, so this normally changes nothing.
			randomUUID = randomUUID.replace("-", "");
			if (randomUUID == null || randomUUID == ""
					|| randomUUID.equals("")) {
				// A fresh 36-character UUID such as "123e4567-e89b-12d3-a456-426614174000" becomes
				// the 32-character "123e4567e89b12d3a456426614174000".
				randomUUID = UUID.randomUUID().toString();
				randomUUID = randomUUID.replace("-", "");
				edit.putString("randomUUID", randomUUID);
				// commit writes synchronously, so later calls read the same id back and the
				// fallback id stays stable across launches.
				edit.commit();
			}
			user_id = randomUUID;
		}
		return user_id;
	}

	/**
	 * Returns null when no WifiManager is available; getUUID then moves on to ANDROID_ID.
	 */
	public static String getMacAddress(Context context) {
		String macAddress = null;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = null;
		if (wifiManager != null) {
			wifiInfo = wifiManager.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
		}
		return macAddress;
	}
}
