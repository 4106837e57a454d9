package com.zaltatro.fanxing.core.common.base.entity;

import com.zaltatro.fanxing.core.common.base.BaseFragment;

/**
 * One fragment in a BaseActivity's key-callback list.
 */
public final class CallbackEntry {

    public final BaseFragment fragment;

    public CallbackEntry(BaseFragment fragment) {
        this.fragment = fragment;
    }
}
