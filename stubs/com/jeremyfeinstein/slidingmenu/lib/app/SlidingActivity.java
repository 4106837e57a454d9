/*
 * Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity.
 * It extends AppCompatActivity here, because MainInterface uses the support action bar and
 * fragment manager; its content view sits above a SlidingMenu that holds the behind view.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v7.app.AppCompatActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends AppCompatActivity {

	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			super.setContentView(mSlidingMenu);
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(layoutResID);
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(layoutResID);
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}
}
