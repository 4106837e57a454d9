/*
 * Handles the boot-completed broadcast by reading saved settings and, when auto-play after boot is
 * enabled, launching MainInterface with a VIEW action and a data URI built from action_boot_start.
 */
package com.talrolio.moboplayer.android.nil.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.data.SettingItem;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;

public class BootReceiver extends BroadcastReceiver {
	/**
	 * Parsed as the launch intent's data URI; it has no scheme, so the receiving activity sees it
	 * as a bare string.
	 */
	public final static String action_boot_start = "action_boot_start";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only boot completion is acted on; any other action is ignored.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			DataSaveLib dataSaveLib = new DataSaveLib(context,
					"name_of_setting_item");

			// Null when nothing has been saved under this key, which leaves auto-play off.
			SettingItem mSettingItem = (SettingItem) dataSaveLib.readData();
			if (mSettingItem != null && mSettingItem.isAuto_play_after_boot()) {
				// 开机自动播放
				Intent mBootIntent = new Intent(context, MainInterface.class);
				// Needed because a receiver's context is not an activity, so starting one from it
				// requires a new task.
				mBootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mBootIntent.setAction(Intent.ACTION_VIEW);
				mBootIntent.setData(Uri.parse(action_boot_start));
				context.startActivity(mBootIntent);
			}
		}
	}

}
