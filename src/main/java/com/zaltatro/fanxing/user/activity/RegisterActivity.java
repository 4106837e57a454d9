/*
 * Registration form whose package-visible fields are shared with the listener and callback classes
 * attached in onCreate. RegisterSubmitClickListener copies the trimmed inputs into username,
 * password and code, validates them and starts the request; RegisterResultCallback reads those
 * fields back on success. refreshCaptcha loads the captcha image on creation, on a tap and after a
 * failed registration. Each password field has a toggle whose state is a boolean flag kept here.
 */
package com.zaltatro.fanxing.user.activity;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;

public class RegisterActivity extends BaseTitleActivity {

    EditText usernameEdit;

    EditText passwordEdit;

    EditText confirmPasswordEdit;

    EditText codeEdit;

    Button passwordToggleButton;

    Button confirmToggleButton;

    private Button registerButton;

    private ImageButton clearUsernameButton;

    private ImageView codeImage;

    private TextView dealTextView;

    /**
     * Filled by RegisterSubmitClickListener before validation, so they hold the last submitted
     * values; on success RegisterResultCallback saves username and password as settings.
     */
    String username;

    String password;

    String code;

    Toast toast;

    Dialog progressDialog;

    /**
     * Both flags start false. PasswordToggleClickListener and ConfirmPasswordToggleClickListener
     * flip them on each tap and pick the input type from the current value.
     */
    boolean passwordVisible = false;

    boolean confirmVisible = false;

    /**
     * Loads a new captcha image into codeImage through CommonUtils.loadImage with the "register"
     * key. It is called from onCreate, RegisterCodeClickListener and
     * RegisterResultCallback.onFail.
     */
    final void refreshCaptcha() {
        CommonUtils.loadImage(context, codeImage, "register");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanxing_register_activity);
        CommonTitleEntity titleEntity = new CommonTitleEntity();
        titleEntity.title = getString(R.string.fanxing_register);
        applyTitleEntity(titleEntity);
        usernameEdit = (EditText) findViewById(R.id.register_username_edit);
        passwordEdit = (EditText) findViewById(R.id.register_password_edit);
        confirmPasswordEdit = (EditText) findViewById(R.id.register_password_edit_sure);
        codeEdit = (EditText) findViewById(R.id.register_code_edit);
        passwordToggleButton = (Button) findViewById(R.id.user_register_hidden_password_btn);
        confirmToggleButton = (Button) findViewById(R.id.user_register_hidden_password_btn_sure);
        registerButton = (Button) findViewById(R.id.user_register_btn);
        clearUsernameButton = (ImageButton) findViewById(R.id.register_clear_username);
        codeImage = (ImageView) findViewById(R.id.register_code_image);
        dealTextView = (TextView) findViewById(R.id.user_register_deal_text);
        // The agreement text is drawn underlined and anti-aliased; tapping it opens
        // RegisterDealActivity.
        dealTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dealTextView.getPaint().setAntiAlias(true);
        registerButton.setOnClickListener(new RegisterSubmitClickListener(this));
        codeImage.setOnClickListener(new RegisterCodeClickListener(this));
        dealTextView.setOnClickListener(new RegisterDealClickListener(this));
        clearUsernameButton.setOnClickListener(new ClearUsernameClickListener(this));
        passwordToggleButton.setOnClickListener(new PasswordToggleClickListener(this));
        confirmToggleButton.setOnClickListener(new ConfirmPasswordToggleClickListener(this));
        refreshCaptcha();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toast != null) {
            toast.cancel();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }
}
