/*
 * Toggles RegisterActivity's confirm-password field between input types 129 and 144, flipping the
 * shared confirmVisible flag and the button label on each tap. The flag starts false in
 * RegisterActivity, so the first tap takes the else branch.
 */
package com.zaltatro.fanxing.user.activity;

import android.text.Editable;
import android.text.Selection;
import android.view.View;

import com.zaltatro.fanxing.core.R;

final class ConfirmPasswordToggleClickListener implements View.OnClickListener {

    private RegisterActivity registerActivity;

    ConfirmPasswordToggleClickListener(RegisterActivity activity) {
        registerActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (registerActivity.confirmVisible) {
            registerActivity.confirmPasswordEdit.setInputType(129);
            Editable etext = registerActivity.confirmPasswordEdit.getText();
            // Puts the cursor after the last character so that typing continues at the end of the
            // text after the input type changes.
            Selection.setSelection(etext, etext.length());
            registerActivity.confirmToggleButton.setText(R.string.fanxing_register_show_password);
            registerActivity.confirmVisible = false;
        } else {
            registerActivity.confirmPasswordEdit.setInputType(144);
            Editable etext = registerActivity.confirmPasswordEdit.getText();
            Selection.setSelection(etext, etext.length());
            registerActivity.confirmToggleButton.setText(R.string.fanxing_register_hidden_password);
            registerActivity.confirmVisible = true;
        }
    }
}
