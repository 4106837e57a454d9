/*
 * Login callback built by BaseFragment.runAfterLoginIn: on success it runs the stored runnable,
 * and on failure it starts login again for the stored activity with no callback, so the runnable
 * is not run on that path.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.login.LoginCallback;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.protocol.user.entity.UserInfoEntity;

final class RunAfterLoginCallback implements LoginCallback {

	private Runnable pendingRunnable = null;
	private Activity activity;
	
	RunAfterLoginCallback(BaseFragment fragment, final Runnable runnable, final Activity inActivity) {
		this.pendingRunnable = runnable;
		this.activity = inActivity;
	}
	
	@Override
	public final void onLoginSuccess(UserInfoEntity entity) {
		pendingRunnable.run();
	}

	@Override
	public final void onLoginFailure(String errorMessage) {
		LoginManager.login(activity);
	}

}
