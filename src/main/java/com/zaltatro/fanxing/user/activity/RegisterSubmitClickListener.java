/*
 * Validates the registration form in a fixed order and stops at the first failure with a toast.
 * The checks are: username rules, empty password, whitespace in the password, password length,
 * confirm-field length, a mismatch between the two fields, and finally an empty captcha code. Only
 * when every check passes does it show a waiting dialog and send the request through
 * RegisterProtocol with a RegisterResultCallback.
 */
package com.zaltatro.fanxing.user.activity;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.util.DialogUtil;
import com.zaltatro.fanxing.core.protocol.user.RegisterProtocol;
import com.zaltatro.fanxing.user.validation.UserInputValidator;

final class RegisterSubmitClickListener implements View.OnClickListener {

    /**
     * Package-visible so that RegisterResultCallback can reach the activity through this listener.
     */
    final RegisterActivity registerActivity;

    RegisterSubmitClickListener(RegisterActivity activity) {
        registerActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        CommonUtils.hideKeyboard(registerActivity.context, registerActivity.usernameEdit);
        CommonUtils.hideKeyboard(registerActivity.context, registerActivity.passwordEdit);
        registerActivity.username = registerActivity.usernameEdit.getText().toString().trim();
        // validateUsername shows its own toast on failure, so this method only returns.
        if (!UserInputValidator.validateUsername(registerActivity.context, registerActivity.username)) {
            return;
        }
        registerActivity.password = registerActivity.passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(registerActivity.password)) {
            registerActivity.toast = CommonUtils.showShortTextToast(registerActivity.context, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        // hasWhitespace returns false when it finds whitespace, so the negation rejects a password
        // such as "ab cd12". Leading and trailing spaces have already been trimmed away and are
        // not rejected.
        if (!UserInputValidator.hasWhitespace(registerActivity.password)) {
            registerActivity.toast = CommonUtils.showShortTextToast(registerActivity.context, "\u5bc6\u7801\u4e0d\u80fd\u5305\u542b\u7a7a\u683c");
            return;
        }
        if (!UserInputValidator.validatePassword(registerActivity.context, registerActivity.password)) {
            return;
        }
        // The confirm field is checked against the same 6 to 16 character range before the
        // equality test, so a confirmation that is too short gets the length message rather than
        // the mismatch message.
        if (registerActivity.confirmPasswordEdit.getText().toString().trim().length() < 6
                || registerActivity.confirmPasswordEdit.getText().toString().trim().length() > 16) {
            registerActivity.toast = CommonUtils.showShortTextToast(registerActivity.context, "\u786e\u8ba4\u5bc6\u7801\u957f\u5ea6\u5e94\u4e3a6-16\u4f4d\u5b57\u7b26\uff01");
            return;
        }

        if (!registerActivity.password.equals(registerActivity.confirmPasswordEdit.getText()
                .toString().trim())) {
            registerActivity.toast = CommonUtils.showShortTextToast(registerActivity.context, "\u60a8\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff01");
            return;
        }
        registerActivity.code = registerActivity.codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(registerActivity.code)) {
            registerActivity.toast = CommonUtils.showShortTextToast(registerActivity.context, "\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
        } else {
            registerActivity.progressDialog = DialogUtil.showWaitingDialog(registerActivity.context,
                    R.string.fanxing_registing);
            // The trimmed username and password stored on the activity are what gets sent, and
            // RegisterResultCallback later reads those same fields.
            new RegisterProtocol(
                    registerActivity.context).register(registerActivity.username,
                    registerActivity.password, "", registerActivity.code, new RegisterResultCallback(
                            this));
        }
    }
}
