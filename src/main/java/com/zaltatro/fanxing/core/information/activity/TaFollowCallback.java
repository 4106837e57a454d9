/*
 * Updates InformationTaInfoActivity after a follow request. On success it sets isFollowing to
 * true, switches the button text and icon to the followed state and shows a toast. On failure it
 * shows the server message. setFollowButtonEnabled is called with false on both outcomes.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.graphics.drawable.Drawable;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.protocol.follow.FollowActionCallback;

final class TaFollowCallback implements FollowActionCallback {
    private InformationTaInfoActivity activity;

    TaFollowCallback(InformationTaInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        // Same call as in the failure branch, so both outcomes leave the button in the same
        // enabled state.
        InformationTaInfoActivity.setFollowButtonEnabled(this.activity, false);
        // The flag and the button look are changed together so they stay in step.
        this.activity.isFollowing = true;
        this.activity.followButton.setText(R.string.fanxing_liveroom_followed);
        // Loads the followed icon and sets it on the button's left side at its intrinsic size.
        Drawable d = this.activity.getResources().getDrawable(R.drawable.fanxing_liveroom_followed_ic);
        this.activity.followButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        this.activity.toast = CommonUtils.showShortTextToast(this.activity.context, "关注成功");
    }

    @Override
    public final void onFailure(String msg) {
        InformationTaInfoActivity.setFollowButtonEnabled(this.activity, false);
        // msg comes straight from the follow request and is shown as is.
        this.activity.toast = CommonUtils.showShortTextToast(this.activity.context, msg);
    }
}
