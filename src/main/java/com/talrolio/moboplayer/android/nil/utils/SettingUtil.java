package com.talrolio.moboplayer.android.nil.utils;

import android.content.Context;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.UpgradeInfo;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.SettingInterface;
import com.talrolio.moboplayer.android.nil.view.UpgradeDialogCreateLib;

/**
 * Upgrade check. It shows a dialog, so it is made for the Activity that asks each time.
 */
public class SettingUtil {
	private Context mContext;

	private SettingUtil(Context con) {
		mContext = con;
	}

	public static SettingUtil getInstance(Context con) {
		return new SettingUtil(con);
	}

	/**
	 * A server version above the installed one opens the upgrade dialog. Otherwise only a check
	 * asked for by hand (showTips) says that this is the latest version.
	 */
	public void checkUpgrade(final boolean showTips) {
		SettingInterface.getVersionInfo(new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {
				UpgradeInfo info = (UpgradeInfo) objDeserialized;
				if (info.versionCode > getVersionCode()) {
					new UpgradeDialogCreateLib(mContext, info).show();
				} else if (showTips) {
					Global.showToast(mContext, R.string.setting_upgrade_latest);
				}
			}
		}, showTips);
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
