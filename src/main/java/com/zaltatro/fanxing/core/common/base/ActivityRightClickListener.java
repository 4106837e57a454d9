/*
 * Holds the activity it was built with and calls its onTitleReady on each click, whatever view was
 * tapped.
 */
package com.zaltatro.fanxing.core.common.base;

import android.view.View;

/**
 * Right-side title taps go to the activity's onTitleReady.
 */
final class ActivityRightClickListener implements View.OnClickListener {

    private BaseTitleActivity activity;

    ActivityRightClickListener(BaseTitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onTitleReady();
    }
}
