/*
 * Shows fly-screen messages for socket events with cmd 603. Each event is parsed into sender and
 * text, an avatar URL and a VIP flag, then queued, and a FlyScreenQueueThread given this fragment
 * is woken through queueLock. That thread shares the queue, the running flag and both locks with
 * the fragment. postMessage returns a message to the main thread via the handler, where
 * showMessage styles the text and then either loads the avatar or starts playAnimation directly.
 * The handler is only created in onActivityCreated, so postMessage needs that callback to have run
 * first.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.image.VolleyImageLoader;
import com.zaltatro.fanxing.core.common.socket.entity.SocketMessageEvent;
import com.zaltatro.fanxing.core.common.widget.FlyScreenTextView;
import com.zaltatro.fanxing.core.liveroom.helper.RichTextHelper;
import com.zaltatro.fanxing.core.liveroom.helper.VipRichTextHelper;

import java.net.URLDecoder;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class LiveRoomPlayFlyScreenFragment extends BaseFragment {
	
	private Handler handler = null;
	
	View rootLayout;
	
	View flyScreenLayout;
	
	ImageView flyScreenLogo;
	
	FlyScreenTextView textView;
	
	ConcurrentLinkedQueue<FlyScreenMessage> messageQueue = new ConcurrentLinkedQueue<FlyScreenMessage>();
	
	Thread queueThread = null;
	
	boolean running = false;
	
	Object queueLock = new Object();
	Object displayLock = new Object();
	
	/**
	 * This field is static, so the alternating text color carries on across every instance of this
	 * fragment instead of restarting with each one.
	 */
	private static boolean styleToggle = false;
	
	private int pinkColor = Color.parseColor("#ff70a5");
	private int purpleColor = Color.parseColor("#a570ff");
	private int whiteColor = Color.parseColor("#ffffff");
	
	/**
	 * For cmd 603, text is the sender name and content joined by a full-width colon, and shown
	 * records whether the sender's VIP level is above 0. Other cmds return a message with no text,
	 * which onEventMainThread drops. Any exception, including a missing content object, returns
	 * null.
	 */
	private FlyScreenMessage parseMessage(String msg) {
		if(TextUtils.isEmpty(msg)){
			return null;
		}
		try {
			FlyScreenMessage message = new FlyScreenMessage(this);
			JSONObject json = new JSONObject(msg);
			int cmd = json.optInt("cmd");
			if(603 == cmd){
				JSONObject content = json.optJSONObject("content");
				String text = content.optString("content");
				String senderName = content.optString("sendername");
				String imageUrl = content.optString("userLogo");
				String ext = json.optString("ext");
				// ext arrives URL-encoded and is decoded before it is parsed as JSON.
				ext = URLDecoder.decode(ext);
				boolean hasVip = parseVipLevel(ext) > 0;
				message.text = senderName + "：" + text;
				message.imageUrl = imageUrl;
				message.shown = hasVip;
			}
			return message;
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * Example: {"vipData":{"v":3}} returns 3. A parse error returns 0, and so does a missing
	 * vipData, because optJSONObject gives null and the optInt call then throws. A missing v also
	 * gives 0.
	 */
	private static int parseVipLevel(String ext) {
		try {
			JSONObject json = new JSONObject(ext);
			JSONObject vipData = json.optJSONObject("vipData");
			return vipData.optInt("v");
		} catch (Exception e) {
			return 0;
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fanxing_liveroom_play_flyscreen_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here, so runnables posted by postMessage run on the thread that runs this
		// callback.
		handler = new Handler();
		// onDetach never clears queueThread, so at most one thread starts per fragment instance.
		if(queueThread == null){
			queueThread = new FlyScreenQueueThread(this);
			running = true;
			queueThread.start();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		running = false;
		if(queueThread != null){
			queueThread.interrupt();
		}
		// Unlike the broadcast fragment, both locks are notified unconditionally once running is
		// cleared.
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
		rootLayout = view.findViewById(R.id.root_layout);
		flyScreenLayout = view.findViewById(R.id.fly_screen_layout);
		flyScreenLogo = (ImageView)view.findViewById(R.id.fly_screen_logo);
		textView = (FlyScreenTextView)view.findViewById(R.id.single_fly_screen_text);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)flyScreenLayout.getLayoutParams();
		params.width = CommonUtils.getScreenWidth(activity);
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		params.setMargins(0, 0, -params.width, 0);
		flyScreenLayout.setLayoutParams(params);
		
		// The strip is one screen width wide with a right margin of minus that width. The root
		// stays hidden until playAnimation shows it.
		rootLayout.setVisibility(View.GONE);
	}
	
	final void playAnimation() {
		// AnimationSet(false) lets each child keep its own interpolator. Timeline: show1 runs from
		// 0 to 1500 ms and show2 from 1500 to 2500 ms; no child runs from 2500 to 5500 ms; hide
		// runs from 5500 to 7000 ms, when the set ends.
		final AnimationSet set = new AnimationSet(false);
		Animation a = AnimationUtils.loadAnimation(activity, R.anim.fanxing_liveroom_fly_screen_show1);
		a.setStartOffset(0);
		a.setDuration(1500);
		set.addAnimation(a);
		Animation a2 = AnimationUtils.loadAnimation(activity, R.anim.fanxing_liveroom_fly_screen_show2);
		a2.setStartOffset(1500);
		a2.setDuration(1000);
		set.addAnimation(a2);
		Animation a3 = AnimationUtils.loadAnimation(activity, R.anim.fanxing_liveroom_fly_screen_hide);
		a3.setStartOffset(5500);
		a3.setDuration(1500);
		set.addAnimation(a3);
		set.setAnimationListener(new FlyScreenAnimationListener(this));
		rootLayout.setVisibility(View.VISIBLE);
		flyScreenLayout.startAnimation(set);
	}
	
	protected final void postMessage(FlyScreenMessage message){
		handler.post(new FlyScreenMessageRunnable(this, message));
	}
	
	protected final void showMessage(FlyScreenMessage message){
		if(message != null){
			// Messages with empty text are skipped entirely, so no animation plays for them.
			if(!TextUtils.isEmpty(message.text)){
				// shown is the VIP flag set by parseMessage: VIP senders use VipRichTextHelper and
				// all others use RichTextHelper.
				if(message.shown == false){
					RichTextHelper.setText(activity, textView, message.text);
				}else{
					VipRichTextHelper.setText(activity, textView, message.text);
				}
				
				// The flag flips before use, so consecutive messages alternate pink and purple as
				// the first style color, with white and 4 as the other arguments.
				styleToggle = !styleToggle;
				textView.setTextStyle(styleToggle ? pinkColor : purpleColor,
						whiteColor, 4);
				
				// Without an avatar URL, the logo is hidden and the animation starts at once.
				// Otherwise playAnimation is not called here, and a FlyScreenImageListener
				// receives the fragment.
				if(!TextUtils.isEmpty(message.imageUrl)){
					VolleyImageLoader.getInstance(activity).loadImage(message.imageUrl, new FlyScreenImageListener(this));
				}else{
					flyScreenLogo.setVisibility(View.GONE);
					playAnimation();
				}
			}
		}
	}
	
	public void onEventMainThread(SocketMessageEvent event){
		if(event == null){
			return;
		}
		if(603 == event.cmd){
			FlyScreenMessage message = parseMessage(event.msg);
			// Only messages with text are queued, and queueLock is notified only in that case.
			if(message != null && !TextUtils.isEmpty(message.text)){
				messageQueue.add(message);
				synchronized (queueLock) {
					queueLock.notifyAll();
				}
			}
		}
	}
}
