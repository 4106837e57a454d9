/*
 * Ends a broadcast send on the send fragment. The wait dialog closes either way. On success a
 * toast shows, the text is cleared, the coin balance is refreshed and the page closes; on failure
 * only the message is toasted.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.user.UserCoinSync;

/**
 * What a broadcast or fly-screen send ends with on the page.
 */
final class SendBroadcastResult {

    static void sent(LiveRoomSendBroadcastFragment fragment, String text) {
        // The dialog closes before the isAdded check, so it goes away even after the fragment has
        // left its activity; the remaining steps need the activity and the fragment manager.
        dismiss(fragment);
        if (fragment.isAdded()) {
            fragment.toast = CommonUtils.showShortTextToast(fragment.activity, text);
            fragment.broadcastEdit.setText("");
            UserCoinSync.getInstance().refresh(fragment.activity);
            fragment.getFragmentManager().popBackStack();
        }
    }

    static void failed(LiveRoomSendBroadcastFragment fragment, String message) {
        dismiss(fragment);
        if (fragment.isAdded()) {
            fragment.toast = CommonUtils.showShortTextToast(fragment.activity, message);
        }
    }

    private static void dismiss(LiveRoomSendBroadcastFragment fragment) {
        if (fragment.waitDialog != null && fragment.waitDialog.isShowing()) {
            fragment.waitDialog.dismiss();
        }
    }
}
