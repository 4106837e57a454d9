package com.zaltatro.fanxing.core.livehall.adapter;

/**
 * The three cells of one row, left to right for item offsets 0, 1 and 2.
 */
final class RowViewHolder {
    private LiveHallAdapter adapter;
    public ItemViewHolder left;
    public ItemViewHolder center;
    public ItemViewHolder right;

    RowViewHolder(LiveHallAdapter localLiveHallAdapter) {
        this.adapter = localLiveHallAdapter;
        this.left = new ItemViewHolder(localLiveHallAdapter);
        this.center = new ItemViewHolder(localLiveHallAdapter);
        this.right = new ItemViewHolder(localLiveHallAdapter);
    }
}
