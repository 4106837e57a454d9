/*
 * Empties RegisterActivity's username field when the clear button that RegisterActivity.onCreate
 * attaches it to is tapped.
 */
package com.zaltatro.fanxing.user.activity;

import android.view.View;

final class ClearUsernameClickListener implements View.OnClickListener {

    private RegisterActivity registerActivity;

    ClearUsernameClickListener(RegisterActivity activity) {
        registerActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        registerActivity.usernameEdit.setText("");
    }
}
