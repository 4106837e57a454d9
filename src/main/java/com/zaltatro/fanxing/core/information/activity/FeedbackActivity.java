/*
 * Runs a feedback form with a content field capped at 140 characters and a contact field, and
 * sends both through QuestionProtocol. onCreate refills both fields from the drafts that onPause
 * saves to the "feedback_content" preferences. submit checks the input, blocks a resend of the
 * same contact and text, tags the text with device details and shows a waiting dialog. It then
 * hands the request to FeedbackSubmitCallback. onDestroy cancels any toast or dialog still
 * showing.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.util.DialogUtil;
import com.zaltatro.fanxing.core.common.util.TextLimitWatcher;
import com.zaltatro.fanxing.core.protocol.feedback.QuestionProtocol;

public class FeedbackActivity extends BaseTitleActivity {
    EditText contactEdit;
    EditText contentEdit;
    Dialog dialog;
    /**
     * Holds the saved drafts ("last_edit_qq", "last_edit_content") and the key read by the
     * duplicate check ("last_send_content").
     */
    SharedPreferences prefs;
    private Button submitButton;
    Toast toast;

    /**
     * Static helper that reads both fields from the given activity. Each failed check shows a
     * toast, keeps it in activity.toast and returns before any request is made.
     */
    static void submit(FeedbackActivity activity) {
        String text = activity.contentEdit.getText().toString().trim();
        String typeQqOrPhone = activity.contactEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            activity.toast = CommonUtils.showShortTextToast(activity.context, "内容不能为空");
            return;
        }
        if (TextUtils.isEmpty(typeQqOrPhone)) {
            activity.toast = CommonUtils.showShortTextToast(activity.context, "请先填写联系资料");
            return;
        }
        // Duplicate key is contact + ":" + content, both trimmed. Contact "12345" with text "hi"
        // gives "12345:hi", so sending that pair again when it matches the stored value is
        // rejected, even if only surrounding whitespace changed.
        String lastText = activity.prefs.getString("last_send_content", null);
        String sendingContent = typeQqOrPhone + ":" + text;
        if (sendingContent.equals(lastText)) {
            activity.toast = CommonUtils.showShortTextToast(activity.context, "请勿重复提交");
            return;
        }
        // Prefix the feedback with device model, OS release and app version
        String model = "";
        // An empty model or release is skipped, so the string can start with a space. For example,
        // model "X1", release "9" and version code 120 give "X1 9 120", and sign becomes
        // "Android:[X1 9 120]".
        if (!TextUtils.isEmpty(Build.MODEL)) {
            model = model + Build.MODEL;
        }
        if (!TextUtils.isEmpty(Build.VERSION.RELEASE)) {
            model = model + " " + Build.VERSION.RELEASE;
        }
        model = model + " " + CommonUtils.getVersionCode(activity);
        String sign = String.format("Android:[%1$s]", new Object[]{model});
        activity.dialog = DialogUtil.showWaitingDialog(activity.context, R.string.fanxing_waiting);
        // The sign is joined to the text with no separator, while the contact goes as its own
        // argument. The callback receives sendingContent, the duplicate key built above.
        new QuestionProtocol(activity.context).submitQuestion(sign + text, typeQqOrPhone, "", new FeedbackSubmitCallback(activity, sendingContent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanxing_feedback_activity);
        // Private preference file shared by the draft restore, the draft save and the duplicate
        // check.
        this.prefs = getSharedPreferences("feedback_content", MODE_PRIVATE);
        CommonTitleEntity entity = new CommonTitleEntity();
        entity.title = "意见反馈";
        applyTitleEntity(entity);
        this.contentEdit = (EditText) findViewById(R.id.edit_content);
        this.contactEdit = (EditText) findViewById(R.id.setting_contact_edit);
        this.submitButton = (Button) findViewById(R.id.btn_submit);
        // The watcher caps the content at 140 characters and shows the over-limit message when
        // that cap is passed.
        TextLimitWatcher watcher = new TextLimitWatcher(this, this.contentEdit);
        watcher.setMaxLength(140);
        watcher.setOverLimitMessage("意见反馈字数不能超过");
        this.contentEdit.addTextChangedListener(watcher);
        this.submitButton.setOnClickListener(new FeedbackSubmitClickListener(this));
        // Missing drafts default to "", so a first launch shows empty fields.
        String lastEditQq = this.prefs.getString("last_edit_qq", "");
        String lastEditContent = this.prefs.getString("last_edit_content", "");
        this.contactEdit.setText(lastEditQq);
        this.contentEdit.setText(lastEditContent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the toast and dialog so they do not stay on screen after the activity is gone.
        if (this.toast != null) {
            this.toast.cancel();
        }
        if (this.dialog != null) {
            this.dialog.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves both fields trimmed with commit(), which writes synchronously. Text restored in
        // onCreate therefore loses any leading or trailing whitespace.
        String content = this.contentEdit.getText().toString().trim();
        this.prefs.edit().putString("last_edit_qq", this.contactEdit.getText().toString().trim()).putString("last_edit_content", content).commit();
    }
}
