/*
 * Receives the outcome of the login started by LoginClickListener. Both paths close the waiting
 * dialog and store their toast on LoginActivity so that onDestroy can cancel it. Success closes
 * the login screen; failure shows the given message and leaves the form open for another try.
 */
package com.zaltatro.fanxing.user.activity;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.login.LoginCallback;
import com.zaltatro.fanxing.core.protocol.user.entity.UserInfoEntity;

class LoginResultCallback implements LoginCallback {

    private LoginActivity loginActivity;

    LoginResultCallback(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public final void onLoginSuccess(UserInfoEntity result) {
        loginActivity.dismissDialog();
        loginActivity.toast = CommonUtils.showLongToast(loginActivity.context, R.string.fanxing_login_success);
        loginActivity.finish();
    }

    @Override
    public final void onLoginFailure(String message) {
        loginActivity.dismissDialog();
        loginActivity.toast = CommonUtils.showLongTextToast(loginActivity.context, message);
    }
}
