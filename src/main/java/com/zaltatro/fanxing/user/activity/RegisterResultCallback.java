/*
 * Receives the registration result for RegisterSubmitClickListener and reaches RegisterActivity
 * through that listener's registerActivity field. Success stores the entered credentials as
 * settings, installs the returned user in UserConfig, posts UserInfoChangedEvent and
 * LoginSuccessEvent on the default EventBus, and closes the form. Failure cancels the waiting
 * dialog, shows the message and loads a fresh captcha.
 */
package com.zaltatro.fanxing.user.activity;

import com.zaltatro.stats.agent.StatisticsAgent;
import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.UserInfoChangedEvent;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.login.LoginSuccessEvent;
import com.zaltatro.fanxing.core.protocol.user.entity.UserInfoEntity;
import com.zaltatro.fanxing.core.protocol.user.RegisterCallback;

import de.greenrobot.event.EventBus;

final class RegisterResultCallback implements RegisterCallback {

    private RegisterSubmitClickListener submitListener;

    RegisterResultCallback(RegisterSubmitClickListener listener) {
        submitListener = listener;
    }

    @Override
    public final void onSuccess(UserInfoEntity result) {
        submitListener.registerActivity.toast = CommonUtils.showShortToast(
                submitListener.registerActivity.context, R.string.fanxing_register_success);
        StatisticsAgent.onEvent(submitListener.registerActivity.context, "app_register");
        // LoginActivity later reads KEY_USERNAME to prefill its username field.
        CommonUtils.setSettingValue(submitListener.registerActivity.context, "KEY_USERNAME",
                submitListener.registerActivity.username);
        CommonUtils.setSettingValue(submitListener.registerActivity.context, "KEY_PASSWORD",
                submitListener.registerActivity.password);
        UserConfig.getInstance().setUserInfo(result);
        EventBus.getDefault().post(new UserInfoChangedEvent());
        EventBus.getDefault().post(new LoginSuccessEvent());
        // The waiting dialog is not cancelled here; finishing leads to RegisterActivity.onDestroy,
        // which cancels it.
        submitListener.registerActivity.finish();
    }

    @Override
    public final void onFail(String message) {
        if (submitListener.registerActivity.progressDialog != null) {
            submitListener.registerActivity.progressDialog.cancel();
        }
        submitListener.registerActivity.toast = CommonUtils.showShortTextToast(
                submitListener.registerActivity.context, message);
        // The next attempt is therefore made against a newly loaded captcha image.
        submitListener.registerActivity.refreshCaptcha();
    }
}
