package com.zaltatro.fanxing.core.common.widget.pulltorefresh;

/**
 * Why a list is loading: the first load, a pull-down refresh, or a pull-up for the next page.
 */
public enum LoadState {
    NORMAL, REFRESH, LOADMORE
}
