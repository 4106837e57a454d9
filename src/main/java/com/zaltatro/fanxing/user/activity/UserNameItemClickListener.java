/*
 * Fills LoginActivity's username field with the tapped remembered name, moves focus to the
 * password field and closes the popup. The position indexes userNames, the same list
 * UserNameListAdapter shows, so rows and names line up.
 */
package com.zaltatro.fanxing.user.activity;

import android.view.View;
import android.widget.AdapterView;

final class UserNameItemClickListener implements AdapterView.OnItemClickListener {

    private LoginActivity loginActivity;

    UserNameItemClickListener(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        if (loginActivity.userNames != null) {
            String username = loginActivity.userNames.get(position);
            loginActivity.usernameEdit.setText(username);
            loginActivity.passwordEdit.requestFocus();
            if (loginActivity.userNamePopup != null && loginActivity.userNamePopup.isShowing()) {
                loginActivity.userNamePopup.dismiss();
            }
        }
    }
}
