/*
 * Handles the star card gift request started from InformationMyInfoActivity. On success it toasts
 * the tips and switches the button to its disabled, claimed state; on failure it toasts the
 * message.
 */
package com.zaltatro.fanxing.information.activity;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.protocol.starcard.StarCardGiftResultListener;
import com.zaltatro.fanxing.core.protocol.starcard.entity.StarCardGiftTipsEntity;

final class StarCardGiftCallback implements StarCardGiftResultListener {
    private InformationMyInfoActivity activity;

    StarCardGiftCallback(InformationMyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(StarCardGiftTipsEntity entity) {
        if (activity.isFinishing()) {
            return;
        }

        // Builds the toast text: the luck tip if present, a newline only when that tip is
        // non-empty, then giftTips. For example, "A" and "B" give "A\nB", and a null luck tip
        // gives just "B".
        String tips = "";
        tips += entity.luckGiftTip != null ? entity.luckGiftTip : "";
        if (!TextUtils.isEmpty(tips)) {
            tips += "\n";
        }
        tips += entity.giftTips;


        activity.toast = CommonUtils.showShortTextToast(activity.activity, tips);
        // Matches the already-claimed state that MyInfoUserCallback sets, so the screen looks the
        // same as it will after the next reload.
        activity.drawStarCardGiftButton.setVisibility(View.VISIBLE);
        activity.drawStarCardGiftButton.setEnabled(false);
        activity.drawStarCardGiftButton.setText("已领取星卡礼物");
    }

    @Override
    public final void onFail(String msg) {
        activity.toast = CommonUtils.showShortTextToast(activity.activity, msg);
    }
}
