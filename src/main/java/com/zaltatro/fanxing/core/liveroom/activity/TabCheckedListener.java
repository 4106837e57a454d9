/*
 * Shows the fans layout that matches the checked tab, hides the other two and starts loading that
 * tab's list.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.zaltatro.fanxing.core.R;

/**
 * Shows the checked fans ranking (live, 30 days, super) and loads it.
 */
final class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private LiveRoomFansFragment fragment;

    TabCheckedListener(LiveRoomFansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each layout is compared with its own tab id, so an id matching none of the three hides
        // all of them and loads nothing.
        fragment.liveFansLayout.setVisibility(checkedId == R.id.fans_tab_live ? View.VISIBLE : View.GONE);
        fragment.thirtyFansLayout.setVisibility(checkedId == R.id.fans_tab_thirty ? View.VISIBLE : View.GONE);
        fragment.superFansLayout.setVisibility(checkedId == R.id.fans_tab_super ? View.VISIBLE : View.GONE);
        // A load starts every time a tab is checked, even one loaded before; nothing is cached
        // here.
        if (checkedId == R.id.fans_tab_live) {
            fragment.loadLiveFans();
        } else if (checkedId == R.id.fans_tab_thirty) {
            fragment.loadThirtyFans();
        } else if (checkedId == R.id.fans_tab_super) {
            fragment.loadSuperFans();
        }
    }
}
