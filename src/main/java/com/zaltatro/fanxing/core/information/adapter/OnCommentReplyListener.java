package com.zaltatro.fanxing.core.information.adapter;

/**
 * A comment row's reply button was tapped: comment on the photo, addressed to the user.
 */
public interface OnCommentReplyListener {
    void onReply(String photoId, String user);
}
