/*
 * Reloads RegisterActivity's captcha image whenever the image itself is tapped, giving the user a
 * new code to read.
 */
package com.zaltatro.fanxing.user.activity;

import android.view.View;

final class RegisterCodeClickListener implements View.OnClickListener {

    private RegisterActivity registerActivity;

    RegisterCodeClickListener(RegisterActivity activity) {
        registerActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        registerActivity.refreshCaptcha();
    }
}
