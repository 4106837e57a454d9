/*
 * Shows a scrolling banner for live-room broadcasts. Socket events with cmd 100 (speaker messages)
 * and 602 (gift hints) arrive on the main thread, are parsed into BroadcastMessage objects and are
 * queued by kind. A BroadcastQueueThread is started once in onActivityCreated and given this
 * fragment, which holds the queues, the running flag and both lock objects. postMessage hands a
 * message back to the main thread through the handler; there showMessage fills the banner and
 * playAnimation scrolls it. onDetach clears running, interrupts the thread and wakes anything
 * waiting on either lock.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.log.AppLogger;
import com.zaltatro.fanxing.core.common.image.VolleyImageLoader;
import com.zaltatro.fanxing.core.common.socket.entity.SocketMessageEvent;
import com.zaltatro.fanxing.core.liveroom.helper.RichTextHelper;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomPlayBroadcastFragment extends BaseFragment {

	private TextView broadcastText;
	private ImageView frontImage;

	private Handler handler = new Handler();

	View broadcastLayout;
	View broadcastAnimLayout;
	
	ImageView backImage;
	
	/**
	 * Speaker messages (index 0) and gift hints (index 1) are kept apart. They are concurrent
	 * queues because they are filled here on the main thread while the fragment is also handed to
	 * a separate queue thread.
	 */
	ConcurrentLinkedQueue<BroadcastMessage> speakerQueue = new ConcurrentLinkedQueue<BroadcastMessage>();
	ConcurrentLinkedQueue<BroadcastMessage> giftQueue = new ConcurrentLinkedQueue<BroadcastMessage>();
	
	Thread queueThread = null;
	
	boolean running = false;
	
	/**
	 * queueLock is notified on every event with a handled cmd and on detach; in this class,
	 * displayLock is notified only on detach.
	 */
	Object queueLock = new Object();
	Object displayLock = new Object();
	
	/**
	 * Returns null for empty input, a JSON parse error, a speaker event whose actionId is not 2,
	 * or a gift event whose type is not GiftsHint. Any other cmd yields a message with no fields
	 * set by this method.
	 */
	private BroadcastMessage parseMessage(String msg){
		if(TextUtils.isEmpty(msg)){
			return null;
		}
		try{
			BroadcastMessage broadcast = new BroadcastMessage(this);
			JSONObject json = new JSONObject(msg);
			int cmd = json.optInt("cmd");
			JSONObject content = json.optJSONObject("content");
			json.optString("roomid");
			if(cmd == 100){
				broadcast.index = 0;
				int actionId = content.optInt("actionId");
				if(actionId != 2){
					return null;
				}
				JSONObject data = content.optJSONObject("data");
				String userName = data.optString("nickName");
				String userId = data.optString("userId");
				String text = data.optString("content");
				String starNickName = data.optString("starNickName");
				
				// Example: nickName A, userId 7, content hi and starNickName B give A(7) :
				// hi(来自B直播间). This plain text is later rendered through RichTextHelper.
				broadcast.title = String.format("%s(%s) : %s(来自%s直播间)",
						userName, userId, text, starNickName);
				broadcast.shown = false;
			}else if(cmd == 602){
				broadcast.index = 1;
				String type = content.optString("type");
				if(!type.equals("GiftsHint")){
					return null;
				}
				String imageUrl = content.optString("giftimg");
				String giftName = content.optString("giftname");
				int giftCount = content.optInt("num");
				String receiverName = content.optString("receivername");
				String senderName = content.optString("sendername");
				// Names are HTML-escaped before they go inside the font tags, so a character such
				// as < in a nickname shows as text when showMessage passes the title to
				// Html.fromHtml. The gift image URL travels in content.
				broadcast.title = String.format("<font color='#ff70a5'>%s</font><font color='#ffffff'>送给</font><font color='#ff70a5'>%s</font><font color='#ffffff'>%d个%s</font>",
						TextUtils.htmlEncode(senderName), TextUtils.htmlEncode(receiverName), giftCount, TextUtils.htmlEncode(giftName));
				broadcast.content = imageUrl;
			}
			return broadcast;
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fanxing_liveroom_play_broadcast_fragment, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		running = false;
		if(queueThread != null){
			queueThread.interrupt();
		}
		// Waiters are woken only after running is cleared. The queue lock is notified only while a
		// queue is non-empty, but the display lock is always notified.
		if(speakerQueue.size() > 0 || giftQueue.size() > 0){
			synchronized (queueLock) {
				queueLock.notifyAll();
			}
		}
		synchronized (displayLock) {
			displayLock.notifyAll();
		}
	}

	public void onEventMainThread(SocketMessageEvent event){
		if(event == null){
			return;
		}
		if(100 == event.cmd || 602 == event.cmd){
			AppLogger.debug("broadcast: " + event.msg);
			BroadcastMessage message = parseMessage(event.msg);
			if(message != null){
				if(message.index == 0){
					speakerQueue.add(message);
				}else{
					giftQueue.add(message);
				}
			}
			// The queue lock is notified even when parseMessage returned null.
			synchronized (queueLock) {
				queueLock.notifyAll();
			}
		}
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onDetach never resets queueThread, so each fragment instance starts at most one queue
		// thread.
		if(queueThread == null){
			queueThread = new BroadcastQueueThread(this);
			running = true;
			queueThread.start();
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		broadcastLayout = view.findViewById(R.id.broadcast_layout);
		broadcastAnimLayout = view.findViewById(R.id.broadcast_anim_layout);
		broadcastText = (TextView) view.findViewById(R.id.broadcast_text);
		frontImage = (ImageView) view.findViewById(R.id.broadcast_front_image);
		backImage = (ImageView) view.findViewById(R.id.broadcast_back_image);
		// The banner stays hidden until playAnimation makes it visible.
		broadcastLayout.setVisibility(View.GONE);
	}
	
	final void playAnimation(){
		TextPaint paint = broadcastText.getPaint();
		CharSequence text = broadcastText.getText();
		// The text width is measured in pixels. When it is positive, 54 dp is added and the
		// animated layout is resized to that width so the whole line fits; for example, 300 px of
		// text at density 2 gives 300 + 108 = 408 px.
		int width = (int) paint.measureText(text, 0, text.length());
		if(width > 0){
			width += CommonUtils.dpToPx(activity, 54);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			broadcastAnimLayout.setLayoutParams(params);
		}
		long duration = 13000;
		if(width >= 480){
			// scroll time grows in 13s steps with the text width in dp
			float density = broadcastText.getResources().getDisplayMetrics().density;
			// Example: width 960 px at density 2 gives 1920 / 2 = 960, then 960 / 480 = 2, so
			// 26000 ms. Width 600 px at density 3 gives 400 / 480 = 0, so the 13000 ms floor
			// applies. Each 240 dp of width therefore adds 13 s.
			duration = Math.max(13000, (int) ((width << 1) / density) / 480 * 13000);
		}
		CommonUtils.clearViewAnimation(broadcastAnimLayout);
		// Slides horizontally from one parent width to the right, just past the right edge, to
		// minus its own width, fully past the left edge; y stays fixed.
		Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1,
				TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);
		animation.setAnimationListener(new BroadcastAnimationListener(this));
		animation.setDuration(duration);
		broadcastLayout.setVisibility(View.VISIBLE);
		broadcastAnimLayout.startAnimation(animation);
	}
	
	protected final void postMessage(BroadcastMessage message){
		handler.post(new BroadcastMessageRunnable(this, message));
	}
	
	protected final void showMessage(BroadcastMessage message){
		if(message != null){
			if(message.index == 0){
				frontImage.setImageResource(R.drawable.fanxing_icon_broadcast_speaker);
				RichTextHelper.setText(activity, broadcastText, message.title);
			}else{
				frontImage.setImageResource(R.drawable.fanxing_icon_broadcast_gift);
				broadcastText.setText(Html.fromHtml(message.title));
			}
			// Speaker messages never get content in parseMessage, so they skip the image load,
			// hide the back image and scroll at once. Gift hints with an image URL do not call
			// playAnimation here; the fragment is handed to a BroadcastImageListener instead.
			if(!TextUtils.isEmpty(message.content)){
				VolleyImageLoader.getInstance(activity).loadImage(message.content, new BroadcastImageListener(this));
			}else{
				backImage.setVisibility(View.GONE);
				playAnimation();
			}
		}
	}
}
