/*
 * Opens InformationMyInfoActivity from the held fragment, with the fragment's activity as the
 * intent's context and the fragment starting it.
 */
package com.zaltatro.fanxing.mainframe;

import android.content.Intent;

import com.zaltatro.fanxing.information.activity.InformationMyInfoActivity;

final class OpenMyInfoRunnable implements Runnable {
    private FanxingMainFragment fragment;

    OpenMyInfoRunnable(FanxingMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(fragment.activity, InformationMyInfoActivity.class);
        fragment.startActivity(intent);
    }
}
