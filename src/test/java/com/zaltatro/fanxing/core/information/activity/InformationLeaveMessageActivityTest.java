/*
 * Tests the message board. Whose board it is sets the title. The reply dialog needs message text
 * and the captcha code. Each message's action dialog copies the text, fills in a reply or deletes
 * the message. send and act both work on the board field, so it must be set before either is
 * called. The captcha code is asked of FanxingApi with the device id and the purpose message.
 */
package com.zaltatro.fanxing.core.information.activity;

import static com.zaltatro.fanxing.user.activity.FxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.user.activity.FxTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.FanxingApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationLeaveMessageActivityTest {

    private InformationLeaveMessageActivity board;

    private InformationLeaveMessageActivity open(String uid) throws Exception {
        final InformationLeaveMessageActivity a = Robolectric.buildActivity(InformationLeaveMessageActivity.class,
                new Intent().putExtra("uid", uid)).setup().get();
        // The list becomes visible once the first load is done, so the counts read after it are
        // settled.
        waitFor(() -> a.listView.getVisibility() == View.VISIBLE);
        return a;
    }

    /** Opens the reply dialog from the title and sends the text with the code its captcha shows (plus extra to spoil it). */
    private void send(String text, String spoil) throws Exception {
        board.findViewById(R.id.common_title_right_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ImageView code = (ImageView) dialog.findViewById(R.id.leavemessage_code_image);
        // The code image arrives later. Waiting for it means this device's captcha has been issued
        // before its code is read.
        waitFor(() -> code.getDrawable() != null);
        String device = CommonUtils.getDeviceId(board);
        ((EditText) dialog.findViewById(R.id.leavemessage_message_edit)).setText(text);
        ((EditText) dialog.findViewById(R.id.leavemessage_code_edit)).setText(FanxingApi.captcha(device, "message") + spoil);
        dialog.findViewById(R.id.leavemessage_send_btn).performClick();
    }

    /** Taps the first message and then one entry of its action dialog. */
    private void act(int entry) {
        ((ListView) board.listView.getChildAt(0)).performItemClick(null, 1, 0);
        // alertDialog is the action dialog that the item click opened, and entry is the id of one
        // of its views.
        board.alertDialog.findViewById(entry).performClick();
    }

    @Test
    public void boardSendsWithCaptchaRepliesCopiesAndDeletes() throws Exception {
        Context context = FxTestSupport.loggedIn("fxdemo", "demo123");
        // As the logged-in user, uid 100001 gives the own-board title and 100002 the other-user
        // title.
        assertEquals("我的留言板", ((TextView) open("100001").findViewById(R.id.common_title_text)).getText().toString());
        board = open("100002");
        assertEquals("TA的留言板", ((TextView) board.findViewById(R.id.common_title_text)).getText().toString());
        assertEquals(1, board.messageAdapter.getCount());

        // Empty text is refused before anything is sent: a toast appears and the dialog stays
        // open.
        send("", "");
        assertEquals(board.getString(R.string.fanxing_my_information_leavemessage_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The appended 9 makes the code wrong, so the server refuses the message.
        send("你好", "9");
        waitFor(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        send("你好", "");
        // With the right code the board reloads with the new message first, 2 in all.
        waitFor(() -> board.messageAdapter.getCount() == 2);
        assertEquals("留言成功 小明 你好", ShadowToast.getTextOfLatestToast() + " " + board.messageAdapter.getItem(0).nickName
                + " " + board.messageAdapter.getItem(0).content);

        act(R.id.leavemessage_alertdialog_copy);
        assertEquals("你好", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString());
        act(R.id.leavemessage_alertdialog_reply);
        // Reply puts the author's name into the message field.
        assertEquals("回复小明:", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.leavemessage_message_edit))
                .getText().toString());
        // Cancel closes the reply dialog, so the next act opens its own dialogs.
        ShadowDialog.getLatestDialog().findViewById(R.id.leavemessage_cancle_btn).performClick();
        act(R.id.leavemessage_alertdialog_delete);
        // Deleting the first message leaves only the one that was there before.
        waitFor(() -> board.messageAdapter.getCount() == 1);
        assertEquals("小美今天唱得真好！", board.messageAdapter.getItem(0).content);
    }
}
