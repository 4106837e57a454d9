package com.zaltatro.fanxing.core.information.activity;

import android.content.Intent;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.mainframe.FanxingActivity;

/**
 * Opens the live show: its own app when that is installed, otherwise the module's front page.
 */
final class TaOpenFanxingClickListener implements View.OnClickListener {
    private InformationTaInfoActivity activity;

    TaOpenFanxingClickListener(InformationTaInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = CommonUtils.getLaunchIntent(activity);
        if (intent == null) {
            intent = new Intent(activity, FanxingActivity.class);
        }
        activity.startActivity(intent);
    }
}
