package com.zaltatro.fanxing.core.information.adapter;

/**
 * A message row's reply button was tapped: reply to its writer.
 */
public interface ReplyListener {
    void onReply(String userId, String nickName);
}
