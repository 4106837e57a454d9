/*
 * Fetches upgrade information with one GET to DataSource.SERVER_UPDATE_URL, naming UpgradeInfo as
 * the reply class for the caller's listener.
 */
package com.talrolio.moboplayer.android.nil.utils.serverinterfaces;

import com.talrolio.moboplayer.android.nil.data.UpgradeInfo;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy.Action;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;

import java.util.Locale;

public class SettingInterface {
	public static void getVersionInfo(OnJsonSuccessReturnListener mOnJsonSuccessListener,boolean showLoadingProgress){
		Locale.getDefault().getLanguage();
		// One flag drives two settings. true shows the loading progress and leaves tips enabled,
		// while false hides the progress and disables all tips. The base-fragment net-failure flag
		// is off either way.
		HttpJsonProxy.getProxyBuilder_2()
		.setAction(Action.GET)
		.setOnSuccessListener(mOnJsonSuccessListener)
		.setURL(DataSource.SERVER_UPDATE_URL)
		.setClassOfT(UpgradeInfo.class)
		.setShowLoadingProgress(showLoadingProgress)
		.setDisableAllTips(!showLoadingProgress)
		.setShowNetFailInBaseFragment(false)
		.execute();
	}
}
