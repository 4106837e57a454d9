/*
 * Toggles a drop-down of remembered usernames under the username field. Each tap reloads the names
 * into LoginActivity.userNames. With no names stored it only logs, and a popup that is already
 * showing is dismissed. Otherwise a new popup is built, with rows from UserNameListAdapter and
 * selection handled by UserNameItemClickListener.
 */
package com.zaltatro.fanxing.user.activity;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.log.AppLogger;

final class LoginUserListClickListener implements View.OnClickListener {

    private LoginActivity loginActivity;

    LoginUserListClickListener(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public final void onClick(View view) {

        loginActivity.userNames = loginActivity.loadUserNames();
        if (loginActivity.userNames == null || loginActivity.userNames.size() == 0) {
            AppLogger.debug("userNameLst is empty");
        } else if (loginActivity.userNamePopup != null && loginActivity.userNamePopup.isShowing()) {
            loginActivity.userNamePopup.dismiss();
        } else {
            loginActivity.userNamePopup = new PopupWindow(loginActivity.context);
            // The popup is focusable and accepts outside touches, and it has a transparent
            // background drawable, so touching outside it closes it.
            loginActivity.userNamePopup.setFocusable(true);
            loginActivity.userNamePopup.setTouchable(true);
            loginActivity.userNamePopup.setOutsideTouchable(true);
            Drawable background = loginActivity.context.getResources().getDrawable(R.color.fanxing_transparent);
            loginActivity.userNamePopup.setBackgroundDrawable(background);
            View contentView = LayoutInflater.from(loginActivity.context).inflate(
                    R.layout.fanxing_login_user_name_list, null);
            loginActivity.userNamePopup.setContentView(contentView);
            ListView listView = (ListView) contentView.findViewById(R.id.listview);
            UserNameListAdapter adapter = new UserNameListAdapter(loginActivity);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new UserNameItemClickListener(loginActivity));
            int width = loginActivity.usernameEdit.getWidth();
            // The row count is clamped to 2..5 and multiplied by the 40dp row height that
            // UserNameListAdapter uses. For example, 1 name gives 2 rows (80dp), 3 names give 3
            // rows, and 7 names give 5 rows (200dp), with the list scrolling for the rest.
            int size = loginActivity.userNames.size();
            if (size <= 2) {
                size = Math.max(2, loginActivity.userNames.size());
            } else if (size >= 5) {
                size = Math.min(5, loginActivity.userNames.size());
            } else {
                size = loginActivity.userNames.size();
            }
            int height = size * CommonUtils.dpToPx(loginActivity.context, 40.0F);
            loginActivity.userNamePopup.setWidth(width);
            loginActivity.userNamePopup.setHeight(height);
            // The popup matches the username field's width as measured at click time and sits 2
            // pixels below the field.
            loginActivity.userNamePopup.showAsDropDown(loginActivity.usernameEdit, 0, 2);
            CommonUtils.hideKeyboard(loginActivity);
        }
    }
}
