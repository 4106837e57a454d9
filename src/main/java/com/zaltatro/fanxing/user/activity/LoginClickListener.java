/*
 * Handles the login button. It hides the keyboard for both fields, trims them and rejects an empty
 * username or password with a toast. Otherwise it shows a waiting dialog, starts
 * LoginManager.login with a LoginResultCallback, and moves the username to the front of the
 * remembered-name list in preferences.
 */
package com.zaltatro.fanxing.user.activity;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.stats.agent.StatisticsAgent;
import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.storage.PreferenceStore;
import com.zaltatro.fanxing.core.common.util.DialogUtil;
import com.zaltatro.fanxing.core.common.login.LoginManager;

import java.util.ArrayList;

final class LoginClickListener implements View.OnClickListener {

    private LoginActivity loginActivity;

    LoginClickListener(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        CommonUtils.hideKeyboard(loginActivity.context, loginActivity.usernameEdit);
        CommonUtils.hideKeyboard(loginActivity.context, loginActivity.passwordEdit);
        String username = loginActivity.usernameEdit.getText().toString().trim();
        String password = loginActivity.passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            loginActivity.toast = CommonUtils.showLongToast(loginActivity.context, R.string.fanxing_login_username_tip);
        } else if (TextUtils.isEmpty(password)) {
            loginActivity.toast = CommonUtils.showLongToast(loginActivity.context, R.string.fanxing_login_password_tip);
        } else {
            StatisticsAgent.onEvent(loginActivity.context, "login_normal");
            // The dialog is kept on the activity so that LoginResultCallback can dismiss it and
            // onDestroy can cancel it.
            loginActivity.progressDialog = DialogUtil.showWaitingDialog(loginActivity.context, R.string.fanxing_logining);
            // The name list is updated right after this call rather than in the callback, so a
            // name is remembered whichever result later arrives.
            LoginManager.login(loginActivity.context, username, password, new LoginResultCallback(loginActivity));
            if (!TextUtils.isEmpty(username)) {
                ArrayList<String> userNameList = loginActivity.loadUserNames();
                if (userNameList == null) {
                    userNameList = new ArrayList<String>();
                } else {
                    // Removing the existing entry before inserting at index 0 keeps a single copy
                    // and moves it to the front: a stored list of [bob, alice] and a login as
                    // alice give [alice, bob].
                    userNameList.remove(username);
                }
                userNameList.add(0, username);
                String userNames = CommonUtils.joinStrings(userNameList, "|");
                PreferenceStore.getInstance(loginActivity.getApplicationContext()).putString("LOGIN_USER_NAME_LIST", userNames);
            }
        }
    }
}
