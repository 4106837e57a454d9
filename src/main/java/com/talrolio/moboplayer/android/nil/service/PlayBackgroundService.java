/*
 * Plays a list of local videos without a visible screen, driving a MoboVideoView from start
 * intents. An intent may carry a playlist, an index and a command. The commands init, start,
 * pause/resume, stop and next come from callers and from the buttons of a per-video notification,
 * which sends them back to this service. A one-second timer, run on the main thread, saves the
 * playing position into the current LocalVideoData, moves to the next item or stops the service at
 * the end, and refreshes the progress text. A static instance exposes the playlist, index and
 * track parameters to other code.
 */
package com.talrolio.moboplayer.android.nil.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.MoboVideoView;
import com.talrolio.moboplayer.android.nil.PlayerActivity;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.lib.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PlayBackgroundService extends Service{
	private MoboVideoView mMoboVideoView;
	private String currentPath;
	private String params;
	public static final String key_command = "key_command";
	/**
	 * Values for the key_command extra; the notification buttons use pause, next and stop.
	 */
	public static final int command_play_init = 110;
	public static final int command_play_start = 111;
	public static final int command_play_pause = 112;
	public static final int command_play_stop = 113;
	public static final int command_play_next = 114;
	/**
	 * initData keeps these in step, so that mLocalVideoData is the item at playingIndex.
	 */
	private ArrayList<LocalVideoData>  playList = new ArrayList<LocalVideoData>();
	private LocalVideoData mLocalVideoData = null;
	private int playingIndex = 0;
	private static PlayBackgroundService mPlayBackgroundService = null;
	private int command = -1;
	private int notificationHeight = 0;
	
	
	public static PlayBackgroundService getInstance(){

		
		return mPlayBackgroundService;
	}
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	
	private NotificationManager mNotificationManager = null;

    private HashMap<Integer, Notification> notificationMap = new HashMap<Integer, Notification>();
	Timer mTimer = null;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	@Override
  public void onCreate() {
		super.onCreate();
		mPlayBackgroundService = this;
		mNotificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
		
		startTimer();
		notificationHeight = (int) getResources().getDimension(R.dimen.notification_icon_width);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent!=null){
			// Each part is replaced only when its extra is present, so a notification button
			// intent, which carries just key_command, keeps the current list and position.
			if (intent.hasExtra("playingIndex")) {
				playingIndex = intent.getIntExtra("playingIndex", 0);
		    }
		    if (intent.hasExtra("key_video_data_of_local")) {
		    	playList =(ArrayList<LocalVideoData>) intent.getSerializableExtra("key_video_data_of_local");
		    }
		    // An out-of-range index, such as 3 in a three-item list, skips loading, so
		    // mLocalVideoData keeps whatever it held before.
		    if(playingIndex < playList.size()){
		    	initData();
		    }
		    if(intent.hasExtra(key_command)){
		    	command = intent.getIntExtra(key_command,-1);
		    	executeCommand(command);
		    }
		}
		return super.onStartCommand(intent, flags, startId);
  }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared first so that getInstance stops handing out a service that is going away; the
		// stop command then releases the player and the timer.
		mPlayBackgroundService = null;
		
		executeCommand(command_play_stop);
	}
 

    private void startTimer(){
    	if(mTimer!=null){
    		mTimer.cancel();
    	}
    	mTimer = new Timer();
    	mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// On the main thread, as the commands, so that a stop or a next never meets a tick half way.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mMoboVideoView != null
								&& mMoboVideoView.isPlaying()) {
							// Positions are kept in whole seconds: 95400 ms from the player is
							// stored as 95.
							mLocalVideoData.lastEndTime = mMoboVideoView.getCurrentPosition()/1000;
							long currentTime = mLocalVideoData.lastEndTime;
							long totalTime = mLocalVideoData.videoFullTime;
							// A zero length means the length was never known, so it is filled in
							// once from the player's duration.
							if(mLocalVideoData.videoFullTime == 0 ){
								 totalTime = mMoboVideoView.getDuration()/1000;
								 mLocalVideoData.videoFullTime = totalTime;
							}		

							// The last second counts as the end: in a 120 s video, 119 s already
							// triggers the next item, or stopSelf on the last one.
							if(currentTime>=0 && currentTime>= totalTime -1){
								if(playingIndex < playList.size()-1){
									playNext();
								}else{
									stopSelf();
								}
							}else{
								changeProgress(currentTime,totalTime);
							}
						}
					}
				});

			}
		}, 1000, 1000);
    }
    
    private void cancelTimer(){
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
	}
    
    private void executeCommand(int cmd){
    	switch (cmd) {
		case command_play_init:
			initMoboVideoView(mLocalVideoData);
			break;
        case command_play_start:
        	// Play state 0 is left alone here; the pause branch below treats that same state as
        	// the one to pause from.
        	if (mMoboVideoView != null
					&& mMoboVideoView.getPlayState() != 0) {
				mMoboVideoView.start();
				
			}
			break;
        case command_play_pause:
        	// Works as a toggle: state 0 pauses, any other state except 2 resumes, and the
        	// notification's button image is switched to match.
        	if (mMoboVideoView != null
					&& mMoboVideoView.getPlayState() != 2) {
        		Notification ntf = notificationMap.get(mLocalVideoData.absPath.hashCode());
				if (mMoboVideoView.getPlayState() == 0) {
					mMoboVideoView.pause();
					if(ntf!=null){
						ntf.contentView.setImageViewResource(R.id.n_p_bg_play, R.drawable.notification_paused);
					}
				} else {
					mMoboVideoView.start();
					if(ntf!=null){
						ntf.contentView.setImageViewResource(R.id.n_p_bg_play, R.drawable.notification_play);
					}
				}
				
				if(ntf!=null){
					mNotificationManager.notify(mLocalVideoData.absPath.hashCode() , ntf);
				}
				
	         }
			break;
        case command_play_stop:
        	// Stopping also cancels the timer, so no tick runs against the released player.
        	stopCurrentVideo();
        	cancelTimer();
			break;	
        case command_play_next:
        	playNext();
			break;	
		default:
			break;
		}
    }
	private void initData() {
		// Ends the service when the index is past the list, for example index 2 in a two-item
		// list.
		if(playingIndex>=playList.size()){
			stopSelf();
		}else{
			mLocalVideoData = playList.get(playingIndex);
			currentPath = mLocalVideoData.absPath;			
		}
	}
	
	private void initMoboVideoView(final LocalVideoData mLocalVideoData){
		// Does nothing while a player exists, so callers must call stopCurrentVideo first to
		// switch items.
		if(mMoboVideoView==null){
			
			// The sound track index and the subtitle index are joined by a newline; getParams_2
			// reads the result back.
			params = mLocalVideoData.soundTrackSelectedIndex
			+ "\n" + mLocalVideoData.subtitleSelectedIndex;
			mMoboVideoView = new MoboVideoView(this, null);
			mMoboVideoView
			.setVideoPath(currentPath);
			mMoboVideoView.openSA(currentPath, 1, 0, 0);
			mMoboVideoView.seekTo(mLocalVideoData.lastEndTime);
			notifyNotification(mLocalVideoData);
		}
	}
	
	private void playNext(){
		if(playingIndex<playList.size()-1){
			playingIndex = playingIndex+1;
			// The order matters: the new item is loaded first, then the old player is stopped and
			// cleared so that initMoboVideoView builds a fresh one.
			initData();
			stopCurrentVideo();
			initMoboVideoView(mLocalVideoData);
		}
	}
   
    private void stopCurrentVideo(){
    	if (mMoboVideoView != null) {
			mMoboVideoView.stop();
			mMoboVideoView = null;
			
			// cancelAll removes every notification this app has posted, but notificationMap still
			// holds the objects, so they can be posted again.
			mNotificationManager.cancelAll();
		}
        
    }
	
	public ArrayList<LocalVideoData> getPlayList() {
		return playList;
	}

	public int getCurrentPlayIndex() {
		return playingIndex;
	}


	public String getParams_2() {
		return params;
	}
	
	
	
	private Notification getNotification(LocalVideoData mLocalVideoData){
		 // Notifications are cached and posted under the hash of the video's absolute path, one
		 // per video.
		 Notification ntf = notificationMap.get(mLocalVideoData.absPath.hashCode());
		 if(ntf==null){
			 RemoteViews remoteViews = new RemoteViews(getPackageName(),
	                 R.layout.notification_play_background);
			 if (Build.VERSION.SDK_INT >= 11) {
		            ntf = new Notification.Builder(this)
		                    .setSmallIcon(R.drawable.float_window_logo)
		                    .setContent(remoteViews).build();
		        } else {
		            ntf = new Notification(
		                    R.drawable.float_window_logo,
		                    "MoboPlayer",
		                    System.currentTimeMillis());
		            ntf.contentView = remoteViews;
		            ntf.icon = R.drawable.float_window_logo	;
		        }
		        Intent intent = null;
		        PendingIntent pIntent = null;

		        // 设置暂停键
		        intent = new Intent(this, PlayBackgroundService.class);
		        intent.putExtra(key_command, command_play_pause);
		        // The distinct request codes 1, 2 and 3 keep the three PendingIntents apart, since
		        // intents that differ only in their extras would otherwise match the same one.
		        pIntent = PendingIntent.getService(this.getApplication(), 1, intent,
		                1);
		        ntf.contentView.setOnClickPendingIntent(
		        		R.id.n_p_bg_play, pIntent);

		        // 设置下一曲
		        intent = new Intent(this, PlayBackgroundService.class);
		        intent.putExtra(key_command, command_play_next);
		        pIntent = PendingIntent.getService(this.getApplication(), 2, intent,
		                2);
		        ntf.contentView.setOnClickPendingIntent(
		        		R.id.n_p_bg_next, pIntent);

		        // 设置关闭键
		        intent = new Intent(this, PlayBackgroundService.class);
		        intent.putExtra(key_command, command_play_stop);
		        pIntent = PendingIntent.getService(this.getApplication(), 3, intent,
		                3);
		        ntf.contentView.setOnClickPendingIntent(
		        		R.id.n_p_bg_close, pIntent);
		        notificationMap.put(mLocalVideoData.absPath.hashCode(), ntf);   
		 }
		 return ntf;
	}	
	private void notifyNotification(LocalVideoData mLocalVideoData){
		// MainInterface serves as the context for the activity PendingIntent, so without it no
		// notification is shown.
		if(MainInterface.getInstance()!=null){
			Notification ntf = getNotification(mLocalVideoData);
			ntf.contentView.setTextViewText(
					R.id.n_p_bg_name, mLocalVideoData.name);;
			// getNotification has already cached the notification, so this call finds it and posts
			// the time text.
			changeProgress(mLocalVideoData.lastEndTime,mLocalVideoData.videoFullTime);
			ntf.contentView.setImageViewBitmap((R.id.n_p_bg_thumbnail), getBitmapOf(mLocalVideoData.absPath));
			
			Intent intent = new Intent(this, PlayerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent pIntent = PendingIntent.getActivity(
					MainInterface.getInstance(), 0, intent, 0);
					// Marked ongoing so it stays while playback runs; tapping it opens
					// PlayerActivity.
					ntf.flags |= Notification.FLAG_ONGOING_EVENT;
	               ntf.contentIntent = pIntent;
			mNotificationManager.notify(mLocalVideoData.absPath.hashCode(), ntf);
		}
	
	}
	private void changeProgress(long currentTime,long totalTime){
		Notification ntf = notificationMap.get(mLocalVideoData.absPath.hashCode());
		// Only a cached notification is updated, so no progress is shown before notifyNotification
		// has run for this video.
		if(ntf!=null){
			ntf.contentView.setTextViewText(
				R.id.n_p_bg_progress, Global.formatTime(currentTime)+"/"+Global.formatTime(totalTime));
		mNotificationManager.notify(mLocalVideoData.absPath.hashCode() , ntf);
		}
	}
	
	private Bitmap getBitmapOf(String videoPath ){
		String originThumbnailPathOfVideo = Global
				.getOriginThumbnailPathOf(videoPath,
						this);
		Bitmap bmp = Global.scaledImagesMap
				.get(originThumbnailPathOfVideo);
		
		// On a cache miss, the thumbnail is scaled to the standard thumbnail size, then scaled
		// again to a square set by the notification icon width.
		if (bmp == null) {
			bmp = Global.getScaledBitmap(originThumbnailPathOfVideo, Global.thumbnailWidth, Global.thumbnailHeight);
			bmp = Global.getScaledBitmap(originThumbnailPathOfVideo, bmp, notificationHeight, notificationHeight);
		}
		return bmp;
	}
	
	
	
	
}
