/*
 * Forwards a click on one grid cell to the adapter's item callback, passing the flat item index
 * fixed when the listener was made. Nothing happens while no callback is set.
 */
package com.zaltatro.fanxing.core.livehall.adapter;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    private LiveHallAdapter owner;
    private int row;
    private int itemIndex;


    ItemClickListener(LiveHallAdapter owner, int row, int itemIndex) {
        this.owner = owner;
        this.row = row;
        this.itemIndex = itemIndex;
    }

    @Override
    public final void onClick(View view) {
        if (this.owner.itemClickListener != null) {
            this.owner.itemClickListener.onItemClick(this.itemIndex);
        }
    }
}
