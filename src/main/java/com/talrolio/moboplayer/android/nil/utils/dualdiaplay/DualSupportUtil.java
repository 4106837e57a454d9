/*
 * Manages video playback on a second, presentation-category display. A shared instance finds such
 * a display and keeps the first one found, then builds a TvPresentation on it that plays a given
 * video. It also keeps a foreground-service notification: tapping it opens DualControllerActivity,
 * and its single action broadcasts a pause action. On x86 CPUs it requests and releases music
 * audio focus around the presentation. isDualDisplayReady must run before createPresentation and
 * before the audio-focus methods, because only it sets the chosen display and the AudioManager.
 */
package com.talrolio.moboplayer.android.nil.utils.dualdiaplay;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import com.talrolio.moboplayer.android.nil.PlayerActivity;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.CPUInfo;

@SuppressLint("NewApi")
public class DualSupportUtil {
	private static DualSupportUtil mInstance;
	private Context mContext;
	private Display overlayDisplay;
	public static final int NOTIFICATION_ID = 160973091;
	private NotificationManager notificationManager;
	private DualSupportUtil(Context mContext) {
		super();
		this.mContext = mContext;
		notificationManager=(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Creates the instance on the first call with that call's context, which is then kept for the
	 * process; later calls return the same object whatever context they pass.
	 */
	public static DualSupportUtil getInstance(Context pContext) {
		if (mInstance == null) {
			mInstance = new DualSupportUtil(pContext);
		}
		return mInstance;
	}
	
	/**
	 * Returns null until getInstance(Context) has run once; TvPresentation.show and dismiss rely
	 * on this overload.
	 */
	public static DualSupportUtil getInstance() {
		return mInstance;
	}
	
	
	/**
	 * Runs the given service in the foreground with the playback notification.
	 * */
	public void startForeground(Service service) {
		// Passes play-button state 0, so the notification starts with the pause action.
		service.startForeground(NOTIFICATION_ID, buildNotification(0));
	}

	/**
	 * A playButtonState of 1 shows a play action, and any other value, such as 0, shows a pause
	 * action; both actions send the same broadcast and differ only in icon and label.
	 */
	private Notification buildNotification(int playButtonState) {

        Intent mIntent = new Intent(mContext,DualControllerActivity.class);
        PendingIntent mMainActIntent = PendingIntent.getActivity(mContext,
                0, mIntent,0);
        
        Intent startPauseIntent = new Intent();
        startPauseIntent.setAction("com.action.moboplayer.pause");
        PendingIntent spIntent = PendingIntent.getBroadcast(mContext, 0,
                startPauseIntent, 0);

        
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.mobo_logo)
                .setContentIntent(mMainActIntent)
                .setContentTitle(getString(R.string.widi_mobo_is_running));
        
        if (playButtonState == 1){
            builder.addAction(R.drawable.player_play_1, 
                    getString(R.string.widi_play), spIntent);
        } else {
            builder.addAction(R.drawable.player_pause_1, 
                    getString(R.string.widi_pause), spIntent);
        }
        
		return builder.build();
	}
	
	 private String getString(int resourceId) {
	        return mContext.getResources().getString(resourceId);
	    }
	
	/**
	 * Reposting under the same NOTIFICATION_ID replaces the foreground notification instead of
	 * adding a second one; passing 1, for example, swaps the button to play.
	 */
	public void refreasNotificationBar(int playButtonState) {
		if (notificationManager != null) {
				notificationManager.notify(NOTIFICATION_ID, buildNotification(playButtonState));
		}
	}
	    /**
	     * Assigned only in isDualDisplayReady, and dereferenced on x86 by the audio-focus methods,
	     * so that method must have run first.
	     */
	    private AudioManager mAudioManager;

	    
	    public void onMoboVideoViewResetDecodeMode(int decodemode){
	        // do nothing
	    }
	    
		/**
		 * Acts only on x86 CPUs, clearing the bgm_state parameter that requestAudioFocus set to
		 * true.
		 */
		public void abadenAudioFocus(){
			if(CPUInfo.isX86){
				Log.e("Widi-support", "abadenAudioFocus");
				mAudioManager.abandonAudioFocus(afChangeListener);
				mAudioManager.setParameters("bgm_state=false");
			}
		}
		
		/**
		 * Only a permanent loss reacts, by giving up focus; gain and transient loss are ignored.
		 */
		AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					mAudioManager.abandonAudioFocus(afChangeListener);
					break;
				}
			}
		};
		
		/**
		 * On non-x86 CPUs it returns true without asking. On x86, bgm_state is set whether or not
		 * the request is granted.
		 */
		public boolean requestAudioFocus(){
			if(CPUInfo.isX86){
				int result = mAudioManager.requestAudioFocus(afChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
				mAudioManager.setParameters("bgm_state=true");
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					Log.e("MoboWiDiDemo-AUDIOFOCUS_REQUEST", "AudioManager.AUDIOFOCUS_REQUEST_GRANTED");
					return true;
				} else {
					Log.e("MoboWiDiDemo-AUDIOFOCUS_REQUEST", "AudioManager.FAIL code="+result);
					return false;
				}
			}
			return true;
		}
	public boolean isDualDisplayReady() {
		// DisplayManager and presentation displays need API 17, so older devices report no second
		// display.
		if (Build.VERSION.SDK_INT < 17) {
			return false;
		}
		DisplayManager mDisplayManager = (DisplayManager) mContext
				.getSystemService(Context.DISPLAY_SERVICE);
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		Display[] displays = mDisplayManager
				.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
		// With no presentation display, any earlier overlayDisplay is left as it was.
		if (displays.length != 0) {
			overlayDisplay = displays[0];
		}
		return displays.length != 0;
	}

	public TvPresentation createPresentation(int pDecodeMode, String pCurrentVideoPath,
			String pVideoParams,int pPlayFlag) {
		TvPresentation presentation = new TvPresentation(mContext, overlayDisplay);
		presentation.setDecodeMode(pDecodeMode);
		presentation.setVideoParams(pVideoParams);
		presentation.setCurrentVideoPath(pCurrentVideoPath);
		presentation.setPlayFlag(pPlayFlag);
		presentation.init();
		return presentation;
	}
	
	public Display getOverlayDisplay() {
		return overlayDisplay;
	}

	public void setOverlayDisplay(Display overlayDisplay) {
		this.overlayDisplay = overlayDisplay;
	}
	
	public void sendDualContrllerActivityIntent(Intent orgIntent,PlayerActivity playerActivity) {
		// Releases the player before reusing the same intent, extras included, for
		// DualControllerActivity; NEW_TASK lets the stored context start it even when that context
		// is not an Activity.
		playerActivity.releaseAll();
        orgIntent.setClass(mContext, DualControllerActivity.class);
        orgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(orgIntent);
	}
}
