package com.zaltatro.fanxing.core.common.base;

import com.zaltatro.fanxing.core.common.login.LoginCallback;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.protocol.user.entity.UserInfoEntity;

/**
 * Runs the fragment's pending task after a successful login; on failure opens the login screen
 * for the fragment's activity.
 */
final class FragmentRunAfterLoginCallback implements LoginCallback {

    private BaseFragment fragment;

    private Runnable runnable;

    FragmentRunAfterLoginCallback(BaseFragment fragment, Runnable runnable) {
        this.fragment = fragment;
        this.runnable = runnable;
    }

    @Override
    public final void onLoginSuccess(UserInfoEntity entity) {
        runnable.run();
    }

    @Override
    public final void onLoginFailure(String errorMessage) {
        LoginManager.login(fragment.activity);
    }
}
