/*
 * Shows a titled page listing gift activity for the current star, with loading, no-data and list
 * states. onViewCreated builds the title, looks up the views, shows loading and attaches the
 * adapter. onActivityCreated then requests data when LiveRoomData.starId is set, passing a
 * callback that holds this fragment. Both the hardware back key and the title's back action pop
 * the fragment back stack.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleFragment;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.helper.ProtocolHelper;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomData;
import com.zaltatro.fanxing.core.liveroom.a.GiftDynamicAdapter;
import com.zaltatro.fanxing.core.protocol.gift.GiftDynamicProtocol;

/**
 * 礼物动态界面
 */
public class LiveRoomGiftDynamicFragment extends BaseTitleFragment {
	private View loadingLayout;
	private View nodataLayout;
	private ListView giftDynamicList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fanxing_liveroom_gift_dynamic_fragment,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		CommonTitleEntity entity = new CommonTitleEntity();
		entity.title = getString(R.string.fanxing_liveroom_gift_dynamic_title);
		bindTitle(view, entity);
		
		loadingLayout = view.findViewById(R.id.loading_layout);
		nodataLayout = view.findViewById(R.id.nodata_layout);
		giftDynamicList = (ListView) view.findViewById(R.id.gift_dynamic_list);
		
		// Loading is shown right away, so if no request is made later, the loading state stays on
		// screen.
		setGiftState(1);
		
		// A null listener still marks the root clickable, so taps on this page are consumed
		// instead of reaching views underneath.
		view.findViewById(R.id.root_layout).setOnClickListener(null);
		
		giftAdapter = new GiftDynamicAdapter(activity, new ProtocolHelper(activity));
		
		giftDynamicList.setAdapter(giftAdapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 获取礼物信息
		if (!TextUtils.isEmpty(LiveRoomData.starId)) {
			setGiftState(1);
			GiftDynamicProtocol protocol = new GiftDynamicProtocol(activity);
			protocol.request(LiveRoomData.starId, new GiftDynamicCallback(this));
		}
	}
	
	/**
	 * Assigned in onViewCreated; GiftDynamicCallback can reach it through the fragment it is
	 * given.
	 */
	GiftDynamicAdapter giftAdapter;
	
	/**
	 * States: 1 shows loading, 2 shows no data, 3 shows the list; any other value hides all three.
	 */
	final void setGiftState(int state) {
		loadingLayout.setVisibility(View.GONE);
		nodataLayout.setVisibility(View.GONE);
		giftDynamicList.setVisibility(View.GONE);
		switch (state) {
		case 1:
			loadingLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			nodataLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			giftDynamicList.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
		// The back key is consumed (true) after popping, so it does not fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getFragmentManager().popBackStack();
			return true;
		} else {
			return super.handleKeyEvent(keyCode, event);
		}
	}

	@Override
	protected final void onBackClick() {
		getFragmentManager().popBackStack();
	}
}
