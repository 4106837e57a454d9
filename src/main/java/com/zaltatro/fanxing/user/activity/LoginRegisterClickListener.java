/*
 * Switches from the login screen to RegisterActivity, first logging a register_click statistics
 * event and hiding the keyboard for both fields.
 */
package com.zaltatro.fanxing.user.activity;

import android.content.Intent;
import android.view.View;

import com.zaltatro.stats.agent.StatisticsAgent;
import com.zaltatro.fanxing.core.common.base.CommonUtils;

final class LoginRegisterClickListener implements View.OnClickListener {

    private LoginActivity loginActivity;

    LoginRegisterClickListener(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        StatisticsAgent.onEvent(loginActivity.context, "register_click");
        CommonUtils.hideKeyboard(loginActivity.context, loginActivity.usernameEdit);
        CommonUtils.hideKeyboard(loginActivity.context, loginActivity.passwordEdit);
        Intent intent = new Intent(loginActivity.activity, RegisterActivity.class);
        loginActivity.startActivity(intent);
        // Finishing removes the login screen from the back stack, so backing out of registration
        // does not return to it.
        loginActivity.finish();
    }
}
