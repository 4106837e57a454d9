/*
 * One no-argument notification with no result, error or return value.
 */
package com.zaltatro.fanxing.core.common.callback;

public interface SimpleCallback {

    void onCallback();
}
