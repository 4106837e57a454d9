package com.zaltatro.fanxing.core.liveroom.a;

import android.view.View;

/**
 * A tap on a viewer opens the row's buttons, or closes them when open.
 */
final class ViewerItemClickListener implements View.OnClickListener {
    private ViewerListAdapter adapter;
    private int position;

    ViewerItemClickListener(ViewerListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.expandedStates[position] = !(adapter.expandedStates[position] && adapter.selectedPosition == position);
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
    }
}
