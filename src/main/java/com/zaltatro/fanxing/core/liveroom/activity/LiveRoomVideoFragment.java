/*
 * Plays the room's live stream in a GLSurfaceView through PlayController and keeps a cover image
 * with a state line over it whenever nothing is playing. onViewCreated wires the player's
 * prepared, error and completion listeners, the renderer and a call-state listener. It then loads
 * the star's picture into the cover and starts the primary stream, unless the room has no live
 * name. play, showState and onVideoPrepared share the cover and state text: each play shows the
 * loading text, and only a prepared stream hides them. onDestroyView stops the player and removes
 * the call listener.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.player.liveplayer.PlayController;
import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.image.VolleyImageLoader;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;
import com.zaltatro.fanxing.core.common.log.AppLogger;

/**
 * The room's video: the show's primary stream, each decode mode in turn when it fails, then the
 * backup stream. The star's picture shows until the video plays, while the video is off and when
 * it fails. A phone call pauses it.
 */
public class LiveRoomVideoFragment extends BaseFragment {

    PlayController player;

    /**
     * Set back to 0 each time setVideoOff plays the show again; no other method of this class
     * changes it.
     */
    int retryCount = 0;

    final int[] decodeModes = { 0, 1, 2 };

    /**
     * The URL last passed to play, either the primary or the backup stream.
     */
    String currentUrl;

    String primaryUrl;

    String backupUrl;

    boolean pausedByCall = false;

    private GLSurfaceView surfaceView;

    private ImageView coverImage;

    private TextView stateText;

    private PhoneStateListener phoneListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanxing_liveroom_video_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        surfaceView = (GLSurfaceView) view.findViewById(R.id.video_surface);
        coverImage = (ImageView) view.findViewById(R.id.video_cover);
        stateText = (TextView) view.findViewById(R.id.video_state);
        player = new PlayController();
        player.setOnPreparedListener(new VideoFragmentPreparedListener(this));
        player.setOnErrorListener(new VideoFragmentErrorListener(this));
        player.setOnCompletionListener(new VideoFragmentCompletionListener(this));
        // The GL ES 2 version has to be set before setRenderer, which starts the GL thread.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(new VideoFragmentRenderer(this));
        phoneListener = new VideoFragmentPhoneStateListener(this);
        // Listening to call state can throw SecurityException when the phone permission is
        // missing; the error is only logged, and the video then plays without the call pause.
        try {
            ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            AppLogger.error("call state not readable: " + e);
        }
        LiveRoomSession.RoomInfo info = LiveRoomSession.roomInfo;
        // The picture arrives asynchronously through the listener; the stream starts without
        // waiting for it.
        VolleyImageLoader.getInstance(activity).loadImage(info.starData.userLogo, new VideoFragmentImageListener(this));
        primaryUrl = info.liveData.streamUrl;
        backupUrl = info.liveData.backupStreamUrl;
        // An empty live name shows the not-live text and plays nothing.
        if (TextUtils.isEmpty(info.liveData.liveName)) {
            showState(R.string.fanxing_liveroom_video_not_live);
        } else {
            play(primaryUrl);
        }
    }

    final void play(String url) {
        // Recorded before the source is set, so currentUrl names the stream even if it fails at
        // once.
        currentUrl = url;
        // The cover and loading text stay up until onVideoPrepared hides them.
        showState(R.string.fanxing_liveroom_video_loading);
        player.setDataSource(url);
        player.start();
    }

    final void onVideoPrepared() {
        stateText.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
    }

    /**
     * Shows the cover with the failed text; nothing is retried from here.
     */
    final void onPlayFailed() {
        showState(R.string.fanxing_liveroom_video_failed);
    }

    final void onBackupUrlFailed() {
        showState(R.string.fanxing_liveroom_video_failed);
    }

    final boolean isPlaying() {
        return player.isPlaying();
    }

    final void pausePlayback() {
        player.pause();
    }

    final void resumePlayback() {
        player.start();
    }

    final void showCover(Bitmap bitmap) {
        coverImage.setImageBitmap(bitmap);
    }

    /** Off stops the stream and shows the star's picture; on plays the show again from the start. */
    public final void setVideoOff(boolean off) {
        // Stopped rather than paused, so turning the video on again opens the stream anew.
        if (off) {
            player.stop();
            showState(R.string.fanxing_liveroom_video_off);
        } else {
            // Always restarts from the primary URL with a fresh retryCount, even if the backup was
            // playing before the video was turned off.
            retryCount = 0;
            play(primaryUrl);
        }
    }

    /**
     * The cover becomes visible with every state text, so the star's picture stands behind the
     * loading, failed, off and not-live texts alike.
     */
    private void showState(int textRes) {
        coverImage.setVisibility(View.VISIBLE);
        stateText.setText(textRes);
        stateText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // GLSurfaceView must be told of the host's pause and resume so its GL thread stops and
        // restarts; the player itself is not paused here.
        surfaceView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        surfaceView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the player stopped and the call listener removed through LISTEN_NONE, no call event
        // reaches this fragment after its view is gone.
        player.stop();
        try {
            ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
                    PhoneStateListener.LISTEN_NONE);
        } catch (SecurityException e) {
            AppLogger.error("call state not readable: " + e);
        }
    }
}
