/*
 * Groups the holders for the left, center and right cells of one row. It is stored as the row
 * view's tag and read back when the row is recycled.
 */
package com.zaltatro.fanxing.core.livehall.adapter;

final class RowViewHolder {
    private LiveHallAdapter adapter;
    public ItemViewHolder left;
    public ItemViewHolder center;
    public ItemViewHolder right;

    RowViewHolder(LiveHallAdapter adapter) {
        this.adapter = adapter;
        this.left = new ItemViewHolder(adapter);
        this.center = new ItemViewHolder(adapter);
        this.right = new ItemViewHolder(adapter);
    }
}
