/*
 * Supplies the live room's four pager pages: public chat, private chat, audience and fans. The
 * fragments are created once in the constructor and kept in a fixed array, so getItem returns the
 * same instance for a given position every time. The two getters expose the chat fragments to
 * callers only while they are attached.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.liveroom.activity.LiveRoomAudienceFragment;
import com.zaltatro.fanxing.core.liveroom.activity.LiveRoomFansFragment;
import com.zaltatro.fanxing.core.liveroom.activity.LiveRoomPrivateChatFragment;
import com.zaltatro.fanxing.core.liveroom.activity.LiveRoomPublicChatFragment;

/**
 * 直播间公屏、悄悄话、观众、粉丝四个页面的 ViewPager 适配器
 */
public final class LiveRoomPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Array index is page order: 0 public chat, 1 private chat, 2 audience, 3 fans. getCount
	 * relies on exactly four entries.
	 */
	private BaseFragment[] fragments = new BaseFragment[4];

	public LiveRoomPagerAdapter(FragmentManager fm) {
		super(fm);
		fragments[0] = new LiveRoomPublicChatFragment();
		fragments[1] = new LiveRoomPrivateChatFragment();
		fragments[2] = new LiveRoomAudienceFragment();
		fragments[3] = new LiveRoomFansFragment();
	}

	/**
	 * 获取公屏消息聊天Fragment的对象(可能为null)
	 * 
	 * @return 公屏消息聊天Fragment
	 */
	public final LiveRoomPublicChatFragment getPublicChatFragment() {
		// Returns null while the fragment is detached, so callers must check for null before using
		// it.
		if (fragments[0] instanceof LiveRoomPublicChatFragment
				&& fragments[0].isAttached()) {
			return (LiveRoomPublicChatFragment) fragments[0];
		}
		return null;
	}

	/**
	 * 获取悄悄话消息聊天Fragment的对象(可能为null)
	 * 
	 * @return 悄悄话消息聊天Fragment
	 */
	public final LiveRoomPrivateChatFragment getPrivateChatFragment() {
		if (fragments[1] instanceof LiveRoomPrivateChatFragment
				&& fragments[1].isAttached()) {
			return (LiveRoomPrivateChatFragment) fragments[1];
		}
		return null;
	}

	public final int getCount() {
		return 4;
	}

	public final Fragment getItem(int position) {
		// A position outside 0..3 yields null instead of throwing.
		return (position >= 0 && position < fragments.length) ? fragments[position]
				: null;
	}

}
