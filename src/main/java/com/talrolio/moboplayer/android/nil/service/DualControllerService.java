/*
 * Keeps a presentation alive on a secondary display for as long as a controller stays bound.
 * Binding passes the decode mode, video path, parameters and play flag; if the dual display is
 * ready, the service goes foreground and creates the presentation, then listens for
 * ACTION_PLAY_PAUSE broadcasts. The binder hands out the presentation's video and subtitle views.
 * It also lets the controlling DualControllerActivity register itself, which the receiver needs in
 * order to toggle playback.
 */
package com.talrolio.moboplayer.android.nil.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MoboVideoView;
import com.talrolio.moboplayer.android.nil.utils.dualdiaplay.DualControllerActivity;
import com.talrolio.moboplayer.android.nil.utils.dualdiaplay.DualSupportUtil;
import com.talrolio.moboplayer.android.nil.utils.dualdiaplay.TvPresentation;

/**
 * DualControllerService
 * shows the presentation on the secondary display and handles play/pause broadcasts
 *
 */
public class DualControllerService extends Service {

	public final static String ACTION_PLAY_PAUSE = "com.action.moboplayer.pause";
	public static final String INTENT_PLAY_FLAG = "playflag";
	public static final String INTENT_CURRENT_VIDEO_PATH = "currentVideoPath";
	public static final String INTENT_VIDEOPARAMS = "videoParams";
	public static final String INTENT_DECODEMODE = "pDecodeMode";
	private DualControllerActivity controllerActivity;
	
	@Override
	public IBinder onBind(Intent intent) {
		IBinder mbinder = null;
		mbinder = new DualControllerBinder();
		// Missing extras default to 0 for the mode and flag, and to null for the path and
		// parameters.
		int pDecodeMode = intent.getIntExtra(INTENT_DECODEMODE, 0);
		int pflag = intent.getIntExtra(INTENT_PLAY_FLAG, 0);
	    String videoPath =  intent.getStringExtra(INTENT_CURRENT_VIDEO_PATH);
	    String videoParams =  intent.getStringExtra(INTENT_VIDEOPARAMS);
	    
	    //create PresentationView
	    if(DualSupportUtil.getInstance(getBaseContext()).isDualDisplayReady()){	  
	    	DualSupportUtil.getInstance().startForeground(this);
	        mPresentation  = DualSupportUtil.getInstance().createPresentation(pDecodeMode,videoPath,videoParams,pflag);
	    }
		
		//add Broadcast Receiver
		IntentFilter mintFilter = new IntentFilter();
		mintFilter.addAction(ACTION_PLAY_PAUSE);
		// Registered inside onBind; Android normally calls onBind once for a given intent and
		// reuses the returned binder for later clients.
		registerReceiver(receiver, mintFilter);
		
		return mbinder;
	}	

	@Override
	public void onCreate() {

		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return DualControllerService.START_STICKY;
	}
	 
	private TvPresentation mPresentation;
	
	public class DualControllerBinder extends Binder{
		public MoboVideoView getMoboVideoView(){
			return mPresentation!=null? mPresentation.getmMoboVideoView(): null;
		}
		public TextView getSubTitleView(){
			return mPresentation!=null? mPresentation.getSubtitileView(): null;
		}
		
		public TvPresentation getTvPresentation(){
			return mPresentation!=null? mPresentation:null;
		}
		
		/**
		 * Until a controller registers here, broadcasts that reach Receiver are ignored.
		 */
		public void setDualControllerInstance(DualControllerActivity activity){
			controllerActivity = activity;
		}
	}
	
	@Override
	public void onDestroy() {
		// unregisterReceiver throws if the receiver was never registered, so the try keeps that
		// failure from skipping super.onDestroy.
		try{
		   if(mPresentation!=null){
			   mPresentation.dismiss();
		   }
           unregisterReceiver(receiver);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		super.onDestroy();
	}
	
	Receiver receiver = new Receiver();
	public class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
          if(controllerActivity!=null){
        	  // After toggling, the notification bar is refreshed with the activity's new
        	  // player_state.
        	  controllerActivity.exchangePlayState();
        	  DualSupportUtil.getInstance().refreasNotificationBar(controllerActivity.player_state);
          }
		}	
	}
}
