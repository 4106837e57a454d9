/*
 * Plays the full gift effect for socket events with cmd 601. The event's gift id is looked up in
 * GiftResManager; when the gift is known, its type and adtEffect are passed with the count to the
 * GiftAnimationPlayer obtained through getInstance. The player is fetched in onActivityCreated and
 * attached to the play_gift_layout found in onViewCreated, which runs before it. The player is
 * released in onDestroy. LiveRoomPlayGiftInfoFragment shows the gift text for the same cmd 601
 * events.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.liveroom.GiftResManager;
import com.zaltatro.fanxing.core.common.log.AppLogger;
import com.zaltatro.fanxing.core.common.socket.entity.SocketMessageEvent;
import com.zaltatro.fanxing.core.liveroom.helper.GiftAnimationPlayer;
import com.zaltatro.fanxing.core.protocol.gift.entity.GiftResInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物动画
 */
public class LiveRoomPlayGiftAnimationFragment extends BaseFragment{
	private GiftAnimationPlayer animationView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout parameters on the layout's root are ignored.
		return inflater.inflate(R.layout.fanxing_liveroom_play_gift_fragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		animationView = GiftAnimationPlayer.getInstance(getActivity());
		animationView.attachView(playGiftLayout);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(animationView != null) {
			try {
				// Any exception thrown by release is caught and printed, so fragment destruction
				// still completes.
				animationView.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private View playGiftLayout;
	private View topLayout;
	private View downloadHintLayout;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		playGiftLayout = view.findViewById(R.id.play_gift_layout);
		topLayout = view.findViewById(R.id.play_gift_top_layout);
		downloadHintLayout = view.findViewById(R.id.liveroom_gift_download_hint_layout);
		// Only the play area starts visible; the top bar and the download hint are hidden.
		playGiftLayout.setVisibility(View.VISIBLE);
		topLayout.setVisibility(View.GONE);
		downloadHintLayout.setVisibility(View.GONE);
	}

	public void onEventBackgroundThread(SocketMessageEvent event) {
		if(event == null) {
			return;
		}
		int cmd = event.cmd;
		String msg = event.msg;
		if(TextUtils.isEmpty(msg)) {
			return;
		}
		// Example: content with giftid 12 and num 3 plays gift 12's effect with a count of 3. A
		// gift id that GiftResManager does not know is skipped without logging, while a JSON error
		// is logged.
		if(cmd == 601) {
			try {
				JSONObject json = new JSONObject(msg);
				JSONObject content = json.optJSONObject("content");
				if(content != null) {
					int giftId = content.optInt("giftid");
					int num = content.optInt("num");
					GiftResManager giftManager = GiftResManager.getInstance(activity);
					GiftResInfoEntity giftInfo = giftManager.getGiftResInfo(giftId);
					if(giftInfo != null) {
						AppLogger.debug("play gift: " + giftInfo.type + " url: " + giftInfo.adtEffect);
						animationView.playGift(giftInfo.type, giftInfo.adtEffect, num);
					}
				}
			} catch (JSONException e) {
				AppLogger.error(e.getMessage());
			}
		}
	}
}
