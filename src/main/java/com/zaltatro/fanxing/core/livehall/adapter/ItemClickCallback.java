package com.zaltatro.fanxing.core.livehall.adapter;

/**
 * Told which item of the live hall was tapped: its index in the adapter's items.
 */
public interface ItemClickCallback {

    void onItemClick(int index);
}
