/*
 * Base fragment that joins its host while attached: onAttach stores the activity, sets up SDKs,
 * adds itself to a BaseActivity host's key callback list and registers on the EventBus, and
 * onDetach undoes the list and bus steps. Helpers hold work back until login, running the runnable
 * at once when a user is logged in, and check the coin balance before a paid action. Key events
 * come through handleKeyEvent, which by default consumes nothing.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zaltatro.fanxing.core.common.app.AppManager;
import com.zaltatro.fanxing.core.common.base.entity.UserInfoChangedEvent;
import com.zaltatro.fanxing.core.common.crop.CropHost;
import com.zaltatro.fanxing.core.common.login.LoginCallback;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.login.LoginPrompter;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.util.DialogUtil;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment {
	
	/**
	 * Host activity, set in onAttach and not cleared on detach; the login, dialog and prompt
	 * helpers use it.
	 */
	public Activity activity = null;
	
	private boolean attached = false;
	
	private CropHost cropHost = null;
	
	protected final void login(LoginCallback callback) {
		LoginManager.login(activity, callback);
	}
	
	public final void runAfterLogin(final Runnable runnable) {
		// A null runnable is ignored; otherwise it runs now, or after login through
		// FragmentRunAfterLoginCallback.
		if(runnable != null) {
			if(!LoginManager.isLoggedIn()) {
				login(new FragmentRunAfterLoginCallback(this, runnable));
			}
			else {
				runnable.run();
			}
		}
	}
	
	protected final void runAfterLoginIn(final Runnable runnable, Activity activity) {
    	if(!LoginManager.isLoggedIn()) {
    		// Unlike runAfterLogin, this passes the given activity on to RunAfterLoginCallback,
    		// which uses it when login fails.
    		login(new RunAfterLoginCallback(this, runnable, activity));
    	}
    	else {
    		runnable.run();
    	}
    }
	
	/**
	 * True from onActivityCreated until onDetach.
	 */
	public final boolean isAttached() {
		return attached;
	}
	
	// Shows a recharge prompt when the balance is below the required amount.
	public final boolean hasEnoughCoins(final int coins) {
		boolean hasEnough = false;
		String userId = UserConfig.getInstance().getCoin();
		// The value compared with coins is the balance parsed as an int; an empty one counts as 0.
		int userIdNumber = !TextUtils.isEmpty(userId) ? CommonUtils.parseIntSafe(userId) : 0;
		// Example: a balance of "50" with coins 80 shows the dialog and returns false; a balance
		// equal to coins counts as enough.
		if(userIdNumber < coins) {
			RechargeDialogListener buttonClickListener = new RechargeDialogListener(this);
			DialogUtil.showDialog
				(activity, "星币不足", "您的星币不足，请先充值", 
				"马上充值", null, buttonClickListener, null).show();
		} else {
			hasEnough = true;
		}
		return hasEnough;
	}
	
	/**
	 * Return true to consume the key; BaseActivity then offers it to no earlier fragment and skips
	 * its own onKeyDown.
	 */
	public boolean handleKeyEvent(final int keyCode, final KeyEvent event) {
		return false;
	}
	
	public final void showLogin() {
		LoginPrompter.getInstance().prompt(activity);
	}
	
	public void onEvent(Object event) {
		
	}
	
	public void onEventAsync(Object event) {
		
	}
	
	public void onEventBackgroundThread(Object event) {
		
	}
	
	public void onEventMainThread(Object event) {
		
	}
	
	public void onEventMainThread(UserInfoChangedEvent event) {
		onUserInfoChanged();
	}
	
	protected void onUserInfoChanged() {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		attached = true;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any exception thrown in this block is caught and dropped, so the steps after it are
		// skipped for that attach.
		try {
			this.activity = activity;
			CommonUtils.initSdks(this.activity.getApplicationContext());
			if(this.activity != null && this.activity instanceof BaseActivity) {
				((BaseActivity) this.activity).addCallback(this);
			}
			EventBus.getDefault().register(this);
		}
		catch(Exception e) {
			
		}
	}
	
	@Override
	public void onDetach() {
		attached = false;
		// Both steps here pair with the EventBus registration and the callback add done in
		// onAttach.
		EventBus.getDefault().unregister(this);
		if(activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).removeCallback(this);
		}
		super.onDetach();
	}
	public final void bindAppManager() {
		AppManager.getInstance().bind(activity);
	}
}
