/*
 * Sends user feedback to the main server as one POST with method "feedback" and func "add". The
 * request carries the user token, the caller's three texts and a description of the device.
 * getVersionName reads the installed app's version name from the package manager and fills part of
 * that description.
 */
package com.talrolio.moboplayer.android.nil.utils.serverinterfaces;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talrolio.moboplayer.android.nil.data.feedback.FeedbackSubmitResult;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.UserUtil;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy.Action;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;

import java.util.HashMap;
import java.util.Map;

public class FeedbackInterfaces {

	public static void submitFeedback(String feedbackContent,
			String feedbackTitle, String connectingInfo,
			OnJsonSuccessReturnListener mOnJsonSucessReturnListener,
			Context context) {
		Map<String, String> recquestParams = new HashMap<String, String>();
		recquestParams.put("method", "feedback");
		recquestParams.put("func", "add");
		recquestParams.put("token", UserUtil.getInstance(context).getUserKey());
		recquestParams.put("connectingInfo", connectingInfo);
		recquestParams.put("feedbackTitle", feedbackTitle);
		recquestParams.put("feedbackContent", feedbackContent);
		// device_type joins manufacturer and model with two spaces, then "&&&", a fixed label and
		// the version name. With manufacturer "M", model "N" and version "1.2", it starts "M
		// N&&&" and ends with "1.2".
		recquestParams.put("device_type", Build.MANUFACTURER + "  "
				+ Build.MODEL + "&&&Mobo版本是：" + getVersionName(context));
		// os_version is the platform API level as text, so level 23 is sent as "23".
		recquestParams.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
		recquestParams.put("platform", "Android");

		HttpJsonProxy.getProxyBuilder_2()
				.setAction(Action.POST)
				.setOnSuccessListener(mOnJsonSucessReturnListener)
				.setURL(DataSource.SERVER_URL)
				.setClassOfT(FeedbackSubmitResult.class)
				.setRequestParams(recquestParams).execute();
	}

	/**
	 * Reads versionName from the PackageInfo of this app's own package. Any exception is printed
	 * and turned into an empty string, so no exception escapes to the caller.
	 */
	public static String getVersionName(Context context) {
		try {
			// 得到Manager的实例
			PackageManager manager = context.getPackageManager();
			// 获取包的信息，得到PackageInfo
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			// 获取版本名称，跟创建项目中的versionname 一致
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

}
