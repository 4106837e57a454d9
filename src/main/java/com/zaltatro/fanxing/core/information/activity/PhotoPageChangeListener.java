package com.zaltatro.fanxing.core.information.activity;

import android.support.v4.view.ViewPager;

/**
 * A new page becomes the current photo: the title shows its n/total, the bottom bar its praise and
 * comments.
 */
final class PhotoPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private PhotoGalleryActivity activity;

    PhotoPageChangeListener(PhotoGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        activity.position = position;
        activity.setTitleText(activity.buildPageTitle());
        activity.updateActions();
    }
}
