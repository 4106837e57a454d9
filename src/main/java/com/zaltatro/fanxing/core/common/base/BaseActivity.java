/*
 * Base activity for screens: onCreate fills its context, activity and fragment-manager fields,
 * sets up SDKs and analytics, and joins the EventBus. Attached BaseFragments add themselves to a
 * callback list that key presses walk before the activity's own handling, and the list is cleared
 * on destroy. Each resume starts login while no user is logged in, and runAfterLogin holds work
 * back until one is. A UserInfoChangedEvent posted on the bus reaches onUserInfoChanged on the
 * main thread.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.zaltatro.fanxing.core.common.app.AppManager;
import com.zaltatro.fanxing.core.common.base.entity.CallbackEntry;
import com.zaltatro.fanxing.core.common.base.entity.UserInfoChangedEvent;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomCallbackList;
import com.zaltatro.fanxing.core.common.login.LoginCallback;
import com.zaltatro.fanxing.core.common.login.LoginManager;

import de.greenrobot.event.EventBus;

import java.util.ListIterator;

/**
 * Base activity that stays registered on the default EventBus from onCreate to onDestroy, and
 * offers key events to attached BaseFragment instances before its own handling.
 */
public class BaseActivity extends FragmentActivity {
	
	/**
	 * Set to this in onCreate; null before it.
	 */
	public Context context = null;
	
	public FragmentActivity activity = null;
	
	public FragmentManager fragmentManager = null;
	
	private LiveRoomCallbackList callbackList = new LiveRoomCallbackList();
	
	/**
	 * Null fragments are ignored. Each BaseFragment adds itself here from onAttach and removes
	 * itself in onDetach.
	 */
	public final void addCallback(BaseFragment fragment) {
		if(fragment != null) {
			callbackList.add(fragment);
		}
	}
	
	protected final void bindAppManager() {
		AppManager.getInstance().bind(context);
	}
	
	protected final void login(LoginCallback callback) {
		LoginManager.login(context, callback);
	}
	
	protected final void runAfterLogin(final Runnable runnable, Activity activity) {
    	// When a user is already logged in, the runnable runs at once on the calling thread;
    	// otherwise it is wrapped in a CommonUtils callback handed to the login flow.
    	if(!LoginManager.isLoggedIn()) {
    		login(new CommonUtils(this, runnable, activity));
    	}
    	else {
    		runnable.run();
    	}
    }
	
	// Offers the key event to the attached fragments, the most recently added first.
	protected boolean handleKeyEvent(final int keyCode, final KeyEvent event) {
		boolean result = false;
		int size = callbackList.size();
		if(size > 0) {
			ListIterator<CallbackEntry> iterator = callbackList.iterator();
			while(iterator != null && iterator.hasPrevious()) {
				CallbackEntry entry = iterator.previous();
				if(entry != null && entry.fragment != null) {
					// Each non-null fragment's answer replaces result, and the loop stops at the
					// first true, so fragments added earlier never see an event that a later one
					// consumed.
					result = entry.fragment.handleKeyEvent(keyCode, event);
				}
				if(result) {
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Empty catch-all EventBus handlers; subclasses override the ones they need.
	 */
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
	
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The framework's handling runs only when no fragment consumed the key.
		return handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
	}
	
	protected void onUserInfoChanged() {
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        fragmentManager = getSupportFragmentManager();
        // context must be assigned above before these calls use it.
        CommonUtils.initSdks(context.getApplicationContext());
        EventBus.getDefault().register(this);
        AppInitializer.init(context);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!LoginManager.isLoggedIn()) {
			// Every resume while logged out starts the login flow again, with no callback.
			LoginManager.login(context, null);
		}
	}
	
	@Override
	public void onDestroy() {
		// Leaving the bus here pairs with the register in onCreate, and clearing the list drops
		// any fragments still in it.
		EventBus.getDefault().unregister(this);
		callbackList.clear();
		super.onDestroy();
	}
	
	public final void removeCallback(BaseFragment fragment) {
		if(fragment != null) {
			callbackList.remove(fragment);
		}
	}
}
