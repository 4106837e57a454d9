package com.zaltatro.fanxing.core.common.base.entity;

import com.zaltatro.fanxing.core.common.base.BaseFragment2;

/**
 * One fragment in a BaseActivity's key-callback list.
 */
public final class CallbackEntry {

    public final BaseFragment2 fragment;

    public CallbackEntry(BaseFragment2 fragment) {
        this.fragment = fragment;
    }
}
