/*
 * A lazily created singleton that shows a two-button dialog. Only the login button has a listener,
 * which opens the login screen; cancel just dismisses the dialog.
 */
package com.zaltatro.fanxing.core.common.login;

import android.app.Activity;
import android.content.DialogInterface;

import com.zaltatro.fanxing.core.common.util.DialogUtil;

/**
 * Asks the user to log in: a dialog whose button opens the login screen.
 */
public final class LoginPrompter {

    private static LoginPrompter instance;

    public static synchronized LoginPrompter getInstance() {
        if (instance == null) {
            instance = new LoginPrompter();
        }
        return instance;
    }

    public void prompt(final Activity activity) {
        DialogUtil.showDialog(activity, "提示", "请先登录", "登录", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The captured activity is an Activity, so LoginManager starts the login
                        // screen without adding FLAG_ACTIVITY_NEW_TASK.
                        LoginManager.login(activity);
                    }
                }, null);
    }
}
