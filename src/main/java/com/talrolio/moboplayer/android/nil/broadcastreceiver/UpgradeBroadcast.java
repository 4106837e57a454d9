/*
 * Dispatches upgrade broadcasts by an int extra. START_SERVICE forwards the sent UpgradeInfo to
 * DownLoadService, and THROW_INSTALL_INTENT opens the installer on DOWNLOAD_APK_NAME in the public
 * Downloads folder.
 */
package com.talrolio.moboplayer.android.nil.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.talrolio.moboplayer.android.nil.data.UpgradeInfo;
import com.talrolio.moboplayer.android.nil.service.DownLoadService;

import java.io.File;

public class UpgradeBroadcast extends BroadcastReceiver {

	public static final String DOWNLOAD_APK_NAME = "mobo_new.apk";

	public static final String INTENT_FILTER = "upgrade_received";
	public static final String ACTION_TYPE = "action_type";
	public static final String UPGRADE_INFO = "upgrade_info";

	public static final int START_SERVICE = 0;
	public static final int THROW_INSTALL_INTENT = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra yields -2, which matches no case and falls through to default, so
		// nothing happens.
		int action_type = intent.getIntExtra(ACTION_TYPE, -2);
		switch (action_type) {
		// 开启服务
		case START_SERVICE:
			Intent pIntent = new Intent(context, DownLoadService.class);
			// The extra is passed on to the service under the same UPGRADE_INFO key.
			pIntent.putExtra(UPGRADE_INFO, (UpgradeInfo) intent
					.getSerializableExtra(UPGRADE_INFO));
			context.startService(pIntent);

			break;

		// 启动安装包
		case THROW_INSTALL_INTENT:
			installPackage(context);
			break;

		default:
			break;
		}
	}

	public void installPackage(Context pContext) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A new task is required when starting an activity from a receiver context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Points at the Downloads folder plus mobo_new.apk and sets the APK MIME type so the
		// system installer handles the view.
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_APK_NAME)),
				"application/vnd.android.package-archive");
		pContext.startActivity(intent);
	}
}
