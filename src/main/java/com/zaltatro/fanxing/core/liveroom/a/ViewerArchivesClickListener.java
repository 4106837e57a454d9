/*
 * Bound to one row position. A tap reads the viewer at that position at tap time and opens the
 * profile activity by class name, passing the viewer's userid as user_id.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.content.Intent;
import android.view.View;

/**
 * Opens the viewer's profile.
 */
final class ViewerArchivesClickListener implements View.OnClickListener {
    private ViewerListAdapter adapter;
    private int position;

    ViewerArchivesClickListener(ViewerListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClassName(view.getContext(), "com.zaltatro.fanxing.core.information.activity.InformationTaInfoActivity");
        intent.putExtra("user_id", adapter.getItem(position).userid);
        view.getContext().startActivity(intent);
    }
}
