/*
 * Result of a live hall page request, on the main thread: the page's stars or the failure message.
 */
package com.zaltatro.fanxing.core.protocol.index;

import com.zaltatro.fanxing.core.protocol.index.entity.LiveHallInfoEntity;

import java.util.List;

public interface LiveHallCallback {

    void onSuccess(List<LiveHallInfoEntity> list);

    void onFailure(String message);
}
