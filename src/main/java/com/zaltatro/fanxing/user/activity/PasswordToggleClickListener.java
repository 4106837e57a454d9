/*
 * Applies the same toggle to RegisterActivity's password field, using its own passwordVisible flag
 * and button, so the two fields switch independently. While the flag is true a tap sets input type
 * 129 and the show-password label; otherwise it sets 144 and the hidden-password label.
 */
package com.zaltatro.fanxing.user.activity;

import android.text.Editable;
import android.text.Selection;
import android.view.View;

import com.zaltatro.fanxing.core.R;

final class PasswordToggleClickListener implements View.OnClickListener {

    private RegisterActivity registerActivity;

    PasswordToggleClickListener(RegisterActivity activity) {
        registerActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (registerActivity.passwordVisible) {
            registerActivity.passwordEdit.setInputType(129);
            Editable etext = registerActivity.passwordEdit.getText();
            // Moves the cursor to the end of the existing text once the input type has changed.
            Selection.setSelection(etext, etext.length());
            registerActivity.passwordToggleButton.setText(R.string.fanxing_register_show_password);
            registerActivity.passwordVisible = false;
        } else {
            registerActivity.passwordEdit.setInputType(144);
            Editable etext = registerActivity.passwordEdit.getText();
            Selection.setSelection(etext, etext.length());
            registerActivity.passwordToggleButton.setText(R.string.fanxing_register_hidden_password);
            registerActivity.passwordVisible = true;
        }
    }
}
