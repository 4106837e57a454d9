/*
 * Login screen whose package-visible fields are shared with the listener and callback classes
 * wired up in onCreate: LoginClickListener validates and submits, LoginResultCallback reacts to
 * the outcome, and the user-list button opens a popup of remembered names. Remembered names are
 * stored in preferences under LOGIN_USER_NAME_LIST as one '|'-separated string, newest first;
 * loadUserNames reads it and LoginClickListener rewrites it. The username field is prefilled from
 * the KEY_USERNAME setting, which RegisterResultCallback writes after a successful registration.
 */
package com.zaltatro.fanxing.user.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.storage.PreferenceStore;

import java.util.ArrayList;

public class LoginActivity extends BaseTitleActivity {

    EditText usernameEdit;

    EditText passwordEdit;

    private View loginButton;

    private View registerButton;

    private View userListButton;

    Toast toast;

    /**
     * Holds the list most recently loaded by LoginUserListClickListener before it built the popup;
     * UserNameListAdapter and UserNameItemClickListener both index into it.
     */
    ArrayList<String> userNames;

    PopupWindow userNamePopup;

    Dialog progressDialog;

    /**
     * LoginResultCallback calls this on both outcomes. It dismisses the dialog only if one exists
     * and is still showing, so repeated calls do nothing.
     */
    protected final void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns null rather than an empty list when nothing is stored or the split yields no names,
     * so callers must check for null. Otherwise the names keep their stored order.
     */
    final ArrayList<String> loadUserNames() {
        String userNameList = PreferenceStore.getInstance(getApplicationContext()).getString("LOGIN_USER_NAME_LIST");
        if (!TextUtils.isEmpty(userNameList)) {
            String[] strNames = CommonUtils.splitString(userNameList, "|");
            if (strNames.length != 0) {
                String[] arrayOfString;
                ArrayList<String> userNameLst = new ArrayList<String>();
                int i = 0;
                arrayOfString = strNames;
                int j = arrayOfString.length;
                for (i = 0; i < j; i++) {
                    String strName = arrayOfString[i];
                    userNameLst.add(strName);
                }
                return userNameLst;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanxing_login_activity);
        CommonTitleEntity titleEntity = new CommonTitleEntity();
        titleEntity.title = getString(R.string.fanxing_login);
        applyTitleEntity(titleEntity);
        usernameEdit = (EditText) findViewById(R.id.login_name_edit);
        passwordEdit = (EditText) findViewById(R.id.login_password_edit);
        loginButton = findViewById(R.id.login_btn);
        registerButton = findViewById(R.id.register_btn);
        userListButton = findViewById(R.id.login_list_btn);
        loginButton.setOnClickListener(new LoginClickListener(this));
        registerButton.setOnClickListener(new LoginRegisterClickListener(this));
        userListButton.setOnClickListener(new LoginUserListClickListener(this));

        String userName = CommonUtils.getSettingValue(activity, "KEY_USERNAME");
        if (!TextUtils.isEmpty(userName)) {
            usernameEdit.setText(userName);
        }
    }

    @Override
    public void onDestroy() {
        if (toast != null) {
            toast.cancel();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (userNamePopup != null && userNamePopup.isShowing()) {
            userNamePopup.dismiss();
        }
        super.onDestroy();
    }
}
