/*
 * Shows a short gift line that rises and fades, for socket events with cmd 601 (a gift sent) and
 * 611 (a lucky-gift win). Each event is parsed into parallel arrays of text segments and colors,
 * plus an optional logo URL, and queued; a GiftInfoThread given this fragment is woken through
 * queueLock. postMessage sends a message back through the handler created in onActivityCreated,
 * where showMessage builds one text view per segment and then either loads the logo or starts
 * playAnimation. onDetach empties the queue and drops the thread, so a later onActivityCreated
 * starts a fresh one.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.image.VolleyImageLoader;
import com.zaltatro.fanxing.core.common.socket.entity.SocketMessageEvent;
import com.zaltatro.fanxing.core.common.widget.FlyScreenTextView;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class LiveRoomPlayGiftInfoFragment extends BaseFragment {
	
	private Handler handler = null;
	
	View giftLayout;
	
	View giftAnimLayout;
	
	private LinearLayout contentLayout;
	
	ImageView giftImage;
	
	ConcurrentLinkedQueue<GiftInfoMessage> messageQueue = new ConcurrentLinkedQueue<GiftInfoMessage>();
	
	Thread queueThread = null;
	
	boolean running = false;
	
	Object queueLock = new Object();
	Object displayLock = new Object();
	
	/**
	 * For both handled cmds, texts and colors have equal length, because showMessage reads
	 * colors[i] for each texts[i]. Other cmds leave both arrays unset. Any exception, such as a
	 * missing content object, returns null.
	 */
	private GiftInfoMessage parseMessage(String msg) {
		if(TextUtils.isEmpty(msg)){
			return null;
		}
		try {
			GiftInfoMessage message = new GiftInfoMessage(this);
			JSONObject json = new JSONObject(msg);
			int cmd = json.optInt("cmd");
			JSONObject content = json.optJSONObject("content");
			if(601 == cmd) {
				String senderName = content.optString("sendername");
				String receiverName = content.optString("receivername");
				int giftCount = content.optInt("num");
				String giftName = content.optString("giftname");
				String imageUrl = content.optString("image");
				int senderColor = Color.parseColor("#ff70a5");
				int hintColor = Color.parseColor("#a16d5d");
				// Example: sender A, receiver B, num 3 and giftname Rose give the segments A, 送给,
				// B and 3个Rose. Their colors are sender, hint, sender, hint.
				message.texts = new String[]{senderName, "送给", receiverName, String.format("%d个%s", giftCount, giftName)};
				message.colors = new int[]{senderColor, hintColor, senderColor, hintColor};
				message.logoUrl = imageUrl;
			} else if(611 == cmd) {
				String giftName = content.optString("giftname");
				String giftCount = content.optString("giftnum");
				String senderName = content.optString("nickname");
				int senderColor = Color.parseColor("#ec6800");
				// A lucky-gift win is a single segment in senderColor with no logo, so showMessage
				// hides the image and animates at once. giftnum is read as a string and inserted
				// as given.
				message.texts = new String[]{String.format("恭喜%s从幸运礼物里获得%s个%s", senderName, giftCount, giftName)};
				message.colors = new int[]{senderColor};
				message.logoUrl = null;
			}
			return message;
		} catch (Exception e) {}
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fanxing_liveroom_play_gift_info_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handler = new Handler();
		if(queueThread == null){
			queueThread = new GiftInfoThread(this);
			running = true;
			queueThread.start();
		}
	}

	
	@Override
	public void onDetach() {
		super.onDetach();
		// Pending messages are discarded and queueThread is reset. A reattached fragment therefore
		// starts a new thread in onActivityCreated instead of keeping the interrupted one.
		messageQueue.clear();
		running = false;
		if(queueThread != null){
			queueThread.interrupt();
			queueThread = null;
		}
		synchronized (queueLock) {
			queueLock.notifyAll();
		}
		synchronized (displayLock) {
			displayLock.notifyAll();
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		giftLayout = view.findViewById(R.id.room_gift_layout);
		giftAnimLayout = view.findViewById(R.id.room_gift_anim_layout);
		contentLayout = (LinearLayout)view.findViewById(R.id.content_layout);
		giftImage = (ImageView)view.findViewById(R.id.room_gift_image);
		giftLayout.setVisibility(View.GONE);
	}
	
	final void playAnimation() {
		CommonUtils.clearViewAnimation(giftAnimLayout);
		AnimationSet set = new AnimationSet(false);
		// The duration set on the group is applied to both children, so the 90 dp rise and the
		// fade from opaque to transparent run together over 3000 ms.
		set.setDuration(3000);
		// Example: at density 2 the layout rises 180 px.
		int offsetY = CommonUtils.dpToPx(activity, 90);
		Animation a2 = new TranslateAnimation(0, 0, 0, -offsetY);
		set.addAnimation(a2);
		Animation a3 = new AlphaAnimation(1, 0);
		set.addAnimation(a3);
		set.setAnimationListener(new GiftInfoAnimationListener(this));
		giftLayout.setVisibility(View.VISIBLE);
		giftAnimLayout.startAnimation(set);
	}
	
	protected final void postMessage(GiftInfoMessage message){
		handler.post(new GiftInfoPostRunnable(this, message));
	}
	
	protected final void showMessage(GiftInfoMessage message){
		if(message != null){
			if(message != null){
				// Earlier segments are removed so that each message starts from an empty row.
				contentLayout.removeAllViews();
				int whiteColor = Color.parseColor("#ffffff");
				for(int i = 0, size = message.texts.length; i < size; ++i) {
					String text = message.texts[i];
					int textColor = message.colors[i];
					FlyScreenTextView textView = new FlyScreenTextView(activity);
					// Each segment gets its own text view on a single line at 14 sp. The style
					// uses white as the first color, the segment's color as the second and 2 as
					// the last argument.
					textView.setTextStyle(whiteColor, textColor, 2);
					textView.setText(text);
					textView.setSingleLine();
					textView.setTextSize(14);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					contentLayout.addView(textView, params);
				}
			}
			// Without a logo URL, the image is hidden and the animation starts at once. Otherwise
			// playAnimation is not called here, and a GiftInfoLogoCallback receives the fragment.
			if(!TextUtils.isEmpty(message.logoUrl)){
				VolleyImageLoader.getInstance(activity).loadImage(message.logoUrl, new GiftInfoLogoCallback(this));
			}else{
				giftImage.setVisibility(View.GONE);
				playAnimation();
			}
		}
	}
	
	public void onEventMainThread(SocketMessageEvent event){
		if(event == null){
			return;
		}
		if(601 == event.cmd || 611 == event.cmd){
			GiftInfoMessage message = parseMessage(event.msg);
			if(message != null){
				messageQueue.add(message);
			}
			// queueLock is notified even when parseMessage returned null.
			synchronized (queueLock) {
				queueLock.notifyAll();
			}
		}
	}
}
