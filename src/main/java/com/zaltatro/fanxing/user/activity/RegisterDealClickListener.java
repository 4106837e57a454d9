/*
 * Opens RegisterDealActivity from the registration form without finishing the form, so going back
 * returns to the form with what was typed.
 */
package com.zaltatro.fanxing.user.activity;

import android.content.Intent;
import android.view.View;

final class RegisterDealClickListener implements View.OnClickListener {

    private RegisterActivity registerActivity;

    RegisterDealClickListener(RegisterActivity activity) {
        registerActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(registerActivity.context, RegisterDealActivity.class);
        registerActivity.startActivity(intent);
    }
}
