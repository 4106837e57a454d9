/*
 * Shows an upgrade prompt with the change log from an UpgradeInfo and three buttons, then carries
 * out the chosen upgrade path. show builds the dialog, and every button press runs the click
 * listener, which starts the chosen path and then cancels the dialog. The market path opens the
 * store page for this package and falls back to the server path when no activity handles it. The
 * server path sends a broadcast whose extras hold an action type and the UpgradeInfo.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.UpgradeInfo;
import com.talrolio.moboplayer.android.nil.lib.Global;

public class UpgradeDialogCreateLib {
    Context mContext = null;
    String passwordHintContent = null;
    String localPassword = null;
    LayoutInflater inflater = null;
    Dialog upgradeDialog = null;
    LinearLayout layout = null;
    Button marketUpgrade, serverUpgrade, cancel;
    TextView upgradeinfo;
    UpgradeInfo info;

    public UpgradeDialogCreateLib(Context context, UpgradeInfo info) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.info = info;
    }

    // 从服务器下载 升级文件
    private void sendDownloadFromServerBroadcast() {
        // The extras are action_type 0 and the UpgradeInfo stored as a Serializable under
        // upgrade_info, sent with the action upgrade_received.
        Bundle data = new Bundle();
        data.putInt("action_type", 0);
        data.putSerializable("upgrade_info", info);
        sendBraodcast("upgrade_received", data);
    }

    private void sendBraodcast(String brocastName, Bundle data) {
        // The given name becomes the intent action, so receivers have to match on that exact
        // string.
        Intent intent = new Intent(brocastName);
        intent.putExtras(data);
        mContext.sendBroadcast(intent);
    }

    public void show() {
        upgradeDialog = new Dialog(mContext, R.style.NoShadowDialogTheme);
        layout = (LinearLayout) inflater.inflate(R.layout.dialog_upgrade_version, null);
        marketUpgrade = (Button) layout.findViewById(R.id.set_p_upgrade_from_market);
        serverUpgrade = (Button) layout.findViewById(R.id.set_p_upgrade_from_server);
        cancel = (Button) layout.findViewById(R.id.set_p_cancel);
        marketUpgrade.setOnClickListener(mOnClickListener);
        serverUpgrade.setOnClickListener(mOnClickListener);
        cancel.setOnClickListener(mOnClickListener);
        upgradeinfo = (TextView) layout.findViewById(R.id.set_t_upgradeinfo);
        // info must be non-null by now, since its changeLog is read directly.
        upgradeinfo.setText(info.changeLog);

        upgradeDialog.setContentView(layout);

        Window window = upgradeDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Global.dialogWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        upgradeDialog.show();
        // Touching outside does not close this prompt, so the buttons are the way out.
        upgradeDialog.setCanceledOnTouchOutside(false);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.set_p_upgrade_from_market:
                    sendUpgradeFromMarketIntent();
                    break;
                case R.id.set_p_upgrade_from_server:
                    sendDownloadFromServerBroadcast();
                    break;

                default:
                    break;
            }
            // This runs for every button, including cancel, which only reaches the default branch;
            // the market intent or the broadcast is issued before the dialog closes.
            upgradeDialog.cancel();
        }
    };

    // 从google play升级
    public void sendUpgradeFromMarketIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No market app on this device; use the server download path instead.
            sendDownloadFromServerBroadcast();
        }
    }

}
