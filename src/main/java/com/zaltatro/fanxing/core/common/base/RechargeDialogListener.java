package com.zaltatro.fanxing.core.common.base;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The "recharge now" button of the low-balance dialog: opens the recharge screen. It is named by
 * class name because the recharge screens build apart from this base package.
 */
final class RechargeDialogListener implements DialogInterface.OnClickListener {

    private BaseFragment fragment;

    RechargeDialogListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClassName(fragment.activity, "com.zaltatro.fanxing.recharge.activity.RechargeActivity");
        fragment.activity.startActivity(intent);
    }
}
