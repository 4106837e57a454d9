/*
 * Result of a fans ranking request, on the main thread: the ranked fans or the failure message.
 */
package com.zaltatro.fanxing.core.protocol.fans;

import com.zaltatro.fanxing.core.protocol.fans.entity.FansEntity;

import java.util.List;

public interface FansCallback {

    void onSuccess(List<FansEntity> list);

    void onFailure(String message);
}
