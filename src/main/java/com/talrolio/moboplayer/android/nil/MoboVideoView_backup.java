/*
 * Plays a media path on this SurfaceView through one of two engines: Android's MediaPlayer in hard
 * mode, or the JNI methods declared at the end for soft and mediacodec modes. Which SurfaceHolder
 * callback is registered decides the engine. Its surfaceCreated either prepares a MediaPlayer on a
 * background thread or starts a SoftDecodeThread that calls nativeOpen and polls the video size.
 * Background work reports back through mHandler messages, which stop and fall back to another
 * decode mode or notify OnVideoStateChangedListener. Extra audio and subtitle streams, kept as
 * bean indices in SoftDecodeSAManager, are started, paused, seeked and closed together with the
 * main stream. loadNativeLibs must run before any native call, and setVideoPath must run before
 * the surface is created.
 */
package com.talrolio.moboplayer.android.nil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.talrolio.moboplayer.android.nil.codec.SubtitleJni;
import com.talrolio.moboplayer.android.nil.data.SoftDecodeSAData;
import com.talrolio.moboplayer.android.nil.data.SoftDecodeSAManager;
import com.talrolio.moboplayer.android.nil.lib.CPUInfo;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;
import com.talrolio.moboplayer.android.nil.utils.dualdiaplay.DualSupportUtil;
import com.library.decrawso.DecRawso;

import java.io.File;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MoboVideoView_backup extends SurfaceView {
	/**
	 * Bit flags for setVideoPath's flag argument: audio is bit 1, subtitle is bit 2, and 3 is
	 * both. initSoftDecodeAudioOrSub tests them with a bitwise AND.
	 */
	public static final int soft_decode_none = 0;
	public static final int soft_decode_audio = 1;
	public static final int soft_decode_sub = 2;
	public static final int soft_decode_all = 3;
	
	public static final int state_play = 0;
	public static final int state_pause = 1;
	public static final int state_stop = 2;
	
	/**
	 * Decode modes are compared with == everywhere. Anything that is not soft or mediacodec is
	 * treated as hard by resetDecodeMode, and init registers no surface callback for it.
	 */
	public static int decode_mode_hard = 1;
	public static int decode_mode_mediacodec = 2;
	public static int decode_mode_soft = 3;
	public static int decode_mode_closed = 4;
	
	/**
	 * In the overlay state, resetDecodeMode also forwards the new mode to DualSupportUtil.
	 */
	public static final int MULTISCREEN_STATE_INNER = 0;
	public static final int MULTISCREEN_STATE_OVERLAY = 1;
	
	private String currentPath = null;
	/**
	 * Newline-separated stream options: the audio index line, the subtitle index line, then the
	 * soft-decode flag line that initSoftDecodeAudioOrSub appends. initSurfaceView adds more lines
	 * before handing the string to nativeOpen.
	 */
	private String videoParams = null;
	
	private int videoHeight;
	private int videoWidth;
	private int sdkVersion;
	
	private AudioTrack mAudio = null;
	private int decodeMode = decode_mode_hard;
	/**
	 * Volatile because initMediaPlayer assigns the player on its own thread while UI-side methods
	 * read it.
	 */
	private volatile MediaPlayer mMediaPlayer = null;
	/**
	 * Set only by initSurfaceView. The msg_set_size handler needs it to be non-null.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	
	/**
	 * Result of nativeOpen: -1 until a successful open. 0 switches the view to soft mode and any
	 * positive value switches it to mediacodec mode.
	 */
	private int mOpenResult = -1;
	/**
	 * False while a SoftDecodeThread is opening. softCallback.surfaceChanged ignores size changes
	 * until it is true.
	 */
	private boolean hasNativeOpened = false;
	
	/**
	 * Buffering percentage (0 to 100) reported by MediaPlayer. It turns into milliseconds as
	 * percent × duration / 100, for example 40 × 200000 / 100 = 80000.
	 */
	private int bufferedSize = 0;
	private int softDecodeFlag = 0;
	/**
	 * Parsed from the third line of the params passed to setVideoPath, or set directly.
	 */
	private int decodePriority = 1;
	private int playState = state_stop;

	private int audioIndex;
	private int subIndex;
	private String subtitleText = null;
	boolean needSoftDecodeAudio = false;
	boolean needSoftDecodeSub = false;

	Handler baseHandler = null;
	Context mContext = null;
	private boolean isSurfaceDestroyed = false;

	public int getMultiScreenState() {
		return multiScreenState;
	}

	public void setMultiScreenState(int multiScreenState) {
		this.multiScreenState = multiScreenState;
	}

	private int duration = 0;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	
	private int multiScreenState = MULTISCREEN_STATE_INNER;
	private boolean hasSoftDecodeEnabled = false;
	private OnVideoStateChangedListener mOnVideoStateChangedListener = null;

	/**
	 * Static, so loadNativeLibs loads the libraries at most once per process.
	 */
	public static boolean hasLoadLibs = false;
	
	/**
	 * What codes understood by mHandler. Background threads post them so that the work runs on the
	 * handler's thread.
	 */
	private final int msg_after_changed = 1;
	private final int msg_on_error = 2;
	private final int msg_on_close = 3;
	private final int msg_set_size = 4;
	private final int msg_change_to_soft = 5;
	
	/**
	 * Refilled from SoftDecodeSAManager at the start of every bulk SA operation, so it only
	 * mirrors the manager.
	 */
	private ArrayList<Integer> beanIdStack = new ArrayList<Integer>();
	
	/**
	 * Uses the default hard decode mode.
	 */
	public MoboVideoView_backup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public MoboVideoView_backup(Context context, AttributeSet attrs,int decodeModel) {
		super(context, attrs);
		this.mContext = context;
		this.decodeMode = decodeModel;
		init();
	}

	/**
	 * When hasSoftDecodeEnabled is true, a playback error only stops playback and does not rotate
	 * to another decode mode.
	 */
	public MoboVideoView_backup(Context context, AttributeSet attrs,
                                int decodeModel, boolean hasSoftDecodeEnabled) {
		this(context, attrs, decodeModel);
		this.hasSoftDecodeEnabled = hasSoftDecodeEnabled;
	}

	/**
	 * Registers the callback that matches the decode mode, so that creating the surface starts the
	 * matching engine.
	 */
	void init() {
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		videoWidth = 0;
		videoHeight = 0;
		if(decodeMode == decode_mode_hard){
			getHolder().addCallback(hardCallback);
		}else if(decodeMode == decode_mode_soft || decodeMode == decode_mode_mediacodec){
			getHolder().addCallback(softCallback);
		}
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.requestFocus();
	}
	
	/**
	 * Chooses the player library from CPU type, NEON support and SDK level, taking the first
	 * threshold that matches. For example, ARMv7 with NEON on SDK 19 gives cmplayer_v7_18, and x86
	 * on SDK 21 gives cmplayer_21.
	 */
	public void loadNativeLibs(){
		if(!hasLoadLibs){
			String cm_name = null;
			if (CPUInfo.isX86) {
				if (sdkVersion >= 20) {
					cm_name = "cmplayer_21";
				} else if (sdkVersion >= 18) {
					cm_name = "cmplayer_18";
				} else if (sdkVersion >= 14) {
					cm_name = "cmplayer_14";
				}
			} else {
				if (CPUInfo.armVersion == 7 && CPUInfo.hasNeon()) {
					if (sdkVersion >= 20) {
						cm_name = "cmplayer_v7_20";
					} else if (sdkVersion >= 18) {
						cm_name = "cmplayer_v7_18";
					} else if (sdkVersion >= 14) {
						cm_name = "cmplayer_v7_14";
					} else if (sdkVersion >= 8) {
						cm_name = "cmplayer_v7_8";
					} else {
						cm_name = "cmplayer_v7_5";
					}
				} else {
					if (sdkVersion >= 14) {
						cm_name = "cmplayer_v5_14";
					} else if (sdkVersion >= 8) {
						cm_name = "cmplayer_v5_8";
					} else if (sdkVersion >= 4) {
						cm_name = "cmplayer_v5_4";
					} else {
						cm_name = "cmplayer_v5_5";
					}
				}
			}
			// The player library is loaded first because nativeLoadFFmpegLib is one of this
			// class's own native methods and needs it resolved. The FFmpeg libraries are then
			// loaded from the same store path for both the player and SubtitleJni.
			System.load(DecRawso.GetInstance().GetPath(cm_name));
			String ffmpeg_name = CPUInfo.getFFmpegName();
			nativeLoadFFmpegLib(DecRawso.GetInstance().GetStorePath(), ffmpeg_name);
			SubtitleJni jni = new SubtitleJni();
				jni.loadFFmpegLibs(DecRawso.GetInstance().GetStorePath(),ffmpeg_name);
			
			// Set only after every load has returned. If one of them throws, the flag stays false
			// and the next call tries again.
			hasLoadLibs = true;
		}
	}

	public void setOnVideoStateChangedListener(
			OnVideoStateChangedListener onVideoStateChangedListener) {
		this.mOnVideoStateChangedListener = onVideoStateChangedListener;
	}

	/**
	 * Stops and releases any previous track before creating a new one. A channelConfig of 1 means
	 * mono and any other value means stereo. The requested buffer size is replaced by AudioTrack's
	 * minimum for 16-bit PCM. If construction throws, it retries at 44100 Hz with the caller's
	 * buffer size.
	 */
	public AudioTrack newAudioTrack(int sampleRateInHz, int channelConfig,
			int bufferSizeInBytes) {
		try {
			if (mAudio != null) {
				mAudio.stop();
				mAudio.release();
				mAudio = null;
			}

			if(channelConfig == 1){
				channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			}else{
				channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			}
			
			bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz,
					channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
					channelConfig, AudioFormat.ENCODING_PCM_16BIT,
					bufferSizeInBytes, AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
					channelConfig, AudioFormat.ENCODING_PCM_16BIT,
					bufferSizeInBytes, AudioTrack.MODE_STREAM);
			
		}
		return mAudio;
	}


	/**
	 * Runs on mHandler's thread after a MediaPlayer error or failed prepare. stop() removes the
	 * current callback before exchangeDecodeMode registers the next one.
	 */
	void onErrorOrException() {
		stop();
		if (!hasSoftDecodeEnabled)
			exchangeDecodeMode();
	}

	/**
	 * params holds "audio\nsub\npriority". For example, "2\n1\n3" gives audio 2, subtitle 1 and
	 * priority 3, and videoParams becomes "2\n1" before the flag line is appended. A null value
	 * means "0\n0\n1". A single line resets both indices to 0.
	 */
	public void setVideoPath(String path, String params, int flag) {
		subtitleText = null;
		duration = 0;
		softDecodeFlag = flag;
		currentPath = path;
		videoParams = params;
		if (videoParams == null) {
			videoParams = "0\n0\n1";
		}
		String[] paramArray = videoParams.split("\n");
			if (paramArray != null && paramArray.length > 1) {
				audioIndex = Global.parseInt(paramArray[0]);
				subIndex = Global.parseInt(paramArray[1]);
				if (paramArray.length == 3) {
					decodePriority = Global.parseInt(paramArray[2]);
					// Drops the priority line so that the flag line appended next sits in the
					// third position.
					videoParams = paramArray[0] + "\n" + paramArray[1];
				}
			} else {
				videoParams = "0\n0";
				paramArray = videoParams.split("\n");
				subIndex = 0;
				audioIndex = 0;
			}
			// Cleared here so initSoftDecodeAudioOrSub recomputes both flags from this call's flag
			// alone.
			needSoftDecodeAudio = false;
			needSoftDecodeSub = false;
			initSoftDecodeAudioOrSub(flag);
	}

	/**
	 * Short form with no stream options: videoParams already has its three lines, so no flag line
	 * is appended.
	 */
	public void setVideoPath(String path) {
		duration = 0;
		subtitleText = null;
		softDecodeFlag = 0;
		currentPath = path;
		videoParams = "0\n0\n0";
		subIndex = 0;
		audioIndex = 0;
		needSoftDecodeAudio = false;
		needSoftDecodeSub = false;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Online paths are accepted without checks. A local path must exist on disk, and a null local
	 * path fails.
	 */
	private boolean checkFileValidate() {
		if(LocalDecodeModelLib.getInstance(mContext).checkIsOnlineVideo(currentPath))return true;
		if (currentPath != null) {
			File fVideo = new File(currentPath);
			return fVideo.exists();
		} else {
			return false;
		}
	}

	/**
	 * A Handler created with no Looper argument is bound to the thread that builds the view.
	 * Listener calls and holder resizes posted from worker threads therefore run there.
	 */
	Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_after_changed: {
				if (mOnVideoStateChangedListener != null) {
					mOnVideoStateChangedListener.afterChanged(currentPath);
				}
			}
				break;
			case msg_on_error: {
				onErrorOrException();
			}
				break;
			case msg_on_close: {
				if (mOnVideoStateChangedListener != null)
					mOnVideoStateChangedListener.playFailed(currentPath, decodeMode);
			}
				break;
			// Matches the surface buffer to the decoded video size. softCallback.surfaceChanged
			// waits for exactly that size before handing over the surface.
			case msg_set_size:{
				mSurfaceHolder.setFixedSize(videoWidth, videoHeight);
			}
			break;
				
			}
		}
	};

	/**
	 * Only hard mode marks audio or subtitles for soft decoding. For example, flag 3 sets both and
	 * appends "\n3", flag 2 sets only subtitles and appends "\n2", and other modes append "\n0".
	 * Each call appends one more line to videoParams.
	 */
	private void initSoftDecodeAudioOrSub(int flag) {
		if (decodeMode == decode_mode_hard) {
			if ((flag & soft_decode_audio) == 1) {
				needSoftDecodeAudio = true;
			}
			if ((flag & soft_decode_sub) == 2) {
				needSoftDecodeSub = true;
			}
			if (!needSoftDecodeAudio && !needSoftDecodeSub ) {
				videoParams += "\n0";
			} else {
				videoParams += "\n" + flag;
			}
		} else {
			videoParams += "\n0";
		}
	}

	/**
	 * Stops playback and detaches the old callback, then keeps soft or mediacodec and maps any
	 * other value to hard. It notifies the listener, and reset() attaches the new callback so the
	 * next surface creation reopens the file.
	 */
	public void resetDecodeMode(int _decodeMode) {
		if(multiScreenState == MoboVideoView_backup.MULTISCREEN_STATE_OVERLAY){
			DualSupportUtil.getInstance().onMoboVideoViewResetDecodeMode(_decodeMode);
		}
		stop();
		decodeMode = _decodeMode;
		if (decodeMode != decode_mode_soft && decodeMode != decode_mode_mediacodec) {
			decodeMode = decode_mode_hard;
		}
		if (mOnVideoStateChangedListener != null)
			mOnVideoStateChangedListener.beforeChange(currentPath);
		reset();
	}

	/**
	 * Fallback order on SDK 16 and above: hard goes to mediacodec, mediacodec goes to soft, and
	 * soft goes back to hard. Below SDK 16, hard and mediacodec both go to soft. Both soft and
	 * mediacodec use softCallback.
	 */
	private void exchangeDecodeMode() {
		SurfaceHolder holder = getHolder();
		if (holder == null)
			return;
		if (decodeMode == decode_mode_soft) {
			holder.removeCallback(softCallback);
			holder.addCallback(hardCallback);
			decodeMode = decode_mode_hard;
		} else if (decodeMode == decode_mode_hard
				|| decodeMode == decode_mode_mediacodec) {
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN){
				holder.removeCallback(hardCallback);
				decodeMode = decode_mode_soft;
			}else{
				if(decodeMode == decode_mode_hard){
					decodeMode = decode_mode_mediacodec;
					holder.removeCallback(hardCallback);
				}else if (decodeMode == decode_mode_mediacodec){
					decodeMode = decode_mode_soft;
					holder.removeCallback(softCallback);
				}
			}
			holder.addCallback(softCallback);
		}
		// Hiding and re-showing the view destroys and recreates its surface, so the newly
		// registered callback's surfaceCreated runs in the new mode. The sleep blocks the calling
		// thread for 50 ms.
		setVisibility(View.GONE);
		try {
			Thread.sleep(50);
		} catch (Exception e) {
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing without a path. Otherwise it reattaches the mode's callback and cycles
	 * visibility, as exchangeDecodeMode does.
	 */
	private void reset() {
		if (currentPath != null) {
			
			
			SurfaceHolder holder = getHolder();
			
			if(decodeMode == MoboVideoView_backup.decode_mode_soft || decodeMode == MoboVideoView_backup.decode_mode_mediacodec){
				holder.addCallback(softCallback);
			}else if(decodeMode == MoboVideoView_backup.decode_mode_hard){
				holder.addCallback(hardCallback);
			}
			
			
			
			setVisibility(View.GONE);
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
			setVisibility(View.VISIBLE);
		}
	}

	public boolean isSurfaceDestroyed() {
		return isSurfaceDestroyed;
	}
	
	public boolean isPlaying() {
		return (playState == state_play);
	}

	public int getVideoViewHeight() {
		return mSurfaceHeight;
	}

	public int getVideoViewWidth() {
		return mSurfaceWidth;
	}

	public int getDecodeMode() {
		return decodeMode;
	}

	public String getCurrentVideoPath() {
		return currentPath;
	}

	public void setDecodePriority(int decodePriority) {
		this.decodePriority = decodePriority;
	}

	public int getDecodePriority() {
		return decodePriority;
	}

	/**
	 * Dispatches on decode mode and also resumes SA streams when the manager reports soft
	 * decoding. If a step throws, playState keeps its old value.
	 */
	public void start() {
		try {
			if (decodeMode == MoboVideoView_backup.decode_mode_soft || decodeMode == MoboVideoView_backup.decode_mode_mediacodec) {
				nativePlay();
			}
			if (decodeMode == decode_mode_hard) {
				// When no player exists yet, initMediaPlayer works asynchronously, so the player
				// is usually still null at the next check. start is then left to a later call.
				startMediaPlayer();

			}
			if(SoftDecodeSAManager.getInstanceOf().isDecodingBySoft()){
				startSA();
			}
			playState = state_play;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pausing is a no-op while stopped, so a stopped view never enters the paused state.
	 */
	public void pause() {
		try {
			if(playState == state_stop){
				return;
			}
			if (decodeMode == decode_mode_soft || decodeMode == decode_mode_mediacodec) {
				nativePause();
			}
			if (decodeMode == decode_mode_hard) {
				pauseMediaPlayer();
			}
			if(SoftDecodeSAManager.getInstanceOf().isDecodingBySoft()){
				pauseSA();
			}
			playState = state_pause;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the engine and SA streams but leaves the surface callback registered. This lets
	 * hardCallback.surfaceDestroyed use it so the next surface creation reopens the file.
	 */
	private void stopPlay() {
		try {
			if (decodeMode == MoboVideoView_backup.decode_mode_soft || decodeMode == MoboVideoView_backup.decode_mode_mediacodec) {
				nativeClose();
			}
			if (decodeMode == decode_mode_hard) {
				stopMediaPlayer();
			}
			if(SoftDecodeSAManager.getInstanceOf().isDecodingBySoft()){
				stopSA();
			}
			playState = state_stop;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeCallBack(SurfaceHolder.Callback callback) {
		SurfaceHolder holder = getHolder();
		holder.removeCallback(callback);
	}

	/**
	 * Also unregisters the current mode's callback, so recreating the surface will not reopen the
	 * file until a callback is added again.
	 */
	public void stop() {
		stopPlay();
		SurfaceHolder.Callback callBack = null;
		if(decodeMode == MoboVideoView_backup.decode_mode_soft || decodeMode == MoboVideoView_backup.decode_mode_mediacodec){
			callBack = softCallback;
		}
		if(decodeMode == MoboVideoView_backup.decode_mode_hard){
			callBack = hardCallback;
		}
		removeCallBack(callBack);
	}
	
	public void release(){
		getHolder().getSurface().release();
	}

	/**
	 * Takes milliseconds. The native and SA seeks receive the value times 1000, for example 1500
	 * becomes 1500000.
	 */
	public void seekTo(int millis) {
		try {
			if (decodeMode == MoboVideoView_backup.decode_mode_soft || decodeMode == MoboVideoView_backup.decode_mode_mediacodec) {
				nativeSeekTo(millis * 1000);
			}
			if (decodeMode == decode_mode_hard) {
				seekMediaPlayerTo(millis);
			}
			if(SoftDecodeSAManager.getInstanceOf().isDecodingBySoft()){
				seekSA(millis * 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Soft modes require more than 1000 from nativeGetBufferSize. Hard mode requires the buffered
	 * point to be past the current position. For example, 40 % of 200000 ms is 80000, so at
	 * position 90000 the result is false.
	 */
	public boolean couldBePlay() {
		boolean bCouldBePlay = true;
		if (decodeMode == MoboVideoView_backup.decode_mode_soft || decodeMode == MoboVideoView_backup.decode_mode_mediacodec) {
			int size = nativeGetBufferSize();
			if (size <= 1000) {
				bCouldBePlay = false;
			}
		} else {
			if (bufferedSize * getDuration() / 100 <= getCurrentPosition()) {
				bCouldBePlay = false;
			}
		}
		return bCouldBePlay;
	}

	/**
	 * Returns 0 whenever the state is not play, including while paused, and also when the engine
	 * throws.
	 */
	public int getCurrentPosition() {
		try {
			if (playState == state_play) {
				return (decodeMode == MoboVideoView_backup.decode_mode_soft || decodeMode == MoboVideoView_backup.decode_mode_mediacodec) ? nativeGetCurrentTime()
						: mMediaPlayer.getCurrentPosition();
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * In hard mode, falls back to the value from setDuration when MediaPlayer reports zero or a
	 * negative duration.
	 */
	public int getDuration() {
		try {
			if (playState == state_play) {
				if (decodeMode == MoboVideoView_backup.decode_mode_soft || decodeMode == MoboVideoView_backup.decode_mode_mediacodec) {
					return nativeGetDuration();
				} else {
					int duration = mMediaPlayer.getDuration();
					if (duration <= 0) {
						duration = this.duration;
					}
					return duration;
				}
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Soft modes return the native buffer figure as is. Hard mode converts bufferedSize percent
	 * into milliseconds of duration.
	 */
	public int getBufferedDuration() {
		try {
			if (playState == state_play) {
				if (decodeMode == MoboVideoView_backup.decode_mode_soft || decodeMode == MoboVideoView_backup.decode_mode_mediacodec) {
					return nativeGetBufferSize();
				}

				return bufferedSize * getDuration() / 100;
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}
	/**
	 * Only the soft modes report a count. Hard mode and any non-playing state give 0.
	 */
	public int getAudioChannelCount() {
		int count = 0;
		if (playState == state_play) {
			if (decodeMode == MoboVideoView_backup.decode_mode_soft || decodeMode == MoboVideoView_backup.decode_mode_mediacodec) {
				count = nativeGetAudioChannelCount();
			} else if (decodeMode == decode_mode_hard) {
				
			}
		}
		return count;
	}

	/**
	 * Returns 0 in every branch. Soft modes do nothing here. In hard mode, x86 TVs and SDK 19 and
	 * above switch MediaPlayer tracks. Other devices mute MediaPlayer and play the chosen audio
	 * stream through an SA bean instead.
	 */
	public int changeAudioChannel(int channel) {
		int fecth_cha = 0;
		if (playState == state_play) {
			if (decodeMode == MoboVideoView_backup.decode_mode_soft || decodeMode == MoboVideoView_backup.decode_mode_mediacodec) {
			} else if (decodeMode == decode_mode_hard) {
				// && binds tighter than ||, so this reads as (x86 and TV) or SDK above 18.
				if(CPUInfo.isX86 && Global.isTv || sdkVersion > 18){
					if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN){
						// getTrackInfo and selectTrack need SDK 16.
						TrackInfo[] trackInfo = mMediaPlayer.getTrackInfo();
						// Counting stops at two, because a switch is only attempted when there are
						// at least two audio tracks.
						int count = 0;
						for (int i = 0; i < trackInfo.length; i++) {
							if(trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO){
								count++ ;
							}
							if(count > 1){
								break;
							}
						}
						if(count > 1){
							int channel_validate = 0;
							// Maps the channel index to the track list. For example, with tracks
							// [video, audio, audio, text] and channel 1, track index 2 is
							// selected.
							for (int i = 0; i < trackInfo.length; i++) {
								if(trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO){
									if(channel_validate == channel){
										mMediaPlayer.selectTrack(i);
										break;
									}else{
										channel_validate ++;
									}
								}
							}
						}
					}
				}else {
					closeMediaPlayerVolume();
					exchangeAudio(0, channel);
				}
			}
		}
		return fecth_cha;
	}

	/**
	 * Only the soft modes forward the request to native code. Otherwise it returns 0.
	 */
	public int changeSubtitle(int fetchUnicode) {
		int fetch_unicode = 0;
		if (playState == state_play) {
			if (decodeMode == MoboVideoView_backup.decode_mode_soft|| decodeMode == MoboVideoView_backup.decode_mode_mediacodec) {
				fetch_unicode = nativeChangeSubtitle(fetchUnicode);
			} else if (decodeMode == decode_mode_hard) {

			}
		}
		return fetch_unicode;
	}

	public String scanMediaFile(String toScanFile, String outFile, int threadCount,
			int samyFormat, int unicode, int quality) {
		return nativeScanMediaFile(toScanFile, outFile, threadCount, samyFormat, unicode, quality);
	}

	/**
	 * Null unless playing in a soft mode.
	 */
	public byte[] getSubtitle() {
		byte[] subtitle = null;
		if (playState == state_play) {
			if (decodeMode == MoboVideoView_backup.decode_mode_soft || decodeMode == MoboVideoView_backup.decode_mode_mediacodec) {
				subtitle = nativeGetSubtitle();
			} else if (decodeMode == decode_mode_hard) {

			}
		}

		return subtitle;
	}

	public int getPlayState() {
		return playState;
	}

	/**
	 * Runs on a new thread while holding the view's monitor, the same lock that stopMediaPlayer
	 * uses, so creating and releasing a player cannot interleave. Any existing player is released
	 * first. prepareAsync completes through onPrepared, and any exception posts msg_on_error to
	 * trigger the fallback.
	 */
	private void initMediaPlayer(final String path) {
		new Thread(){
			@Override
			public void run() {
				synchronized (MoboVideoView_backup.this) {
					try {
						Log.e("Player", "init mediaplayer..........");
						if (mMediaPlayer == null) {
							mMediaPlayer = new MediaPlayer();
						} else {
							stopMediaPlayer();
							mMediaPlayer = new MediaPlayer();
						}
						// Binds the player to the view's surface. Callers run this from
						// surfaceCreated, so the surface already exists.
						mMediaPlayer.setDisplay(getHolder());
						mMediaPlayer.setScreenOnWhilePlaying(true);
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mMediaPlayer.setOnErrorListener(mOnErrorListener);
						mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
						mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
						mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
						mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
						mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
						mMediaPlayer.setDataSource(path);
						mMediaPlayer.prepareAsync();

					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(msg_on_error);
					}
				}
			}
		}.start();
	}

	private void startMediaPlayer() {
		if (mMediaPlayer == null && currentPath != null) {
			initMediaPlayer(currentPath);
		}
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}

	private void pauseMediaPlayer() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * The display is detached before release. Exceptions are swallowed, and the player is released
	 * and the reference cleared either way.
	 */
	private synchronized void stopMediaPlayer() {
		// The synchronized modifier makes this wait for an initMediaPlayer thread that is still
		// setting up.
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.setDisplay(null);
				mMediaPlayer.stop();
			} catch (Exception e) {
			}
			try {
				mMediaPlayer.release();
			} catch (Exception e) {
			}
			mMediaPlayer = null;
		}
	}

	private void seekMediaPlayerTo(int millis) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(millis * 1000);
		}
	}

	/**
	 * Mutes only in hard mode with a live player. changeAudioChannel calls it so that audio is
	 * heard only from the SA bean.
	 */
	public void closeMediaPlayerVolume() {
		if (decodeMode == decode_mode_hard && mMediaPlayer != null)
			mMediaPlayer.setVolume(0.0f, 0.0f);
	}

	/**
	 * Restores full volume under the same conditions in which closeMediaPlayerVolume mutes.
	 */
	private void openMediaPlayerVolume() {
		if (decodeMode == decode_mode_hard && mMediaPlayer != null)
			mMediaPlayer.setVolume(1.0f, 1.0f);
	}

	/**
	 * Moves the blocking native open off the UI thread. Types 1 and 3 go through initSurfaceView.
	 * Type 2 reopens with the current options and seeks to the current position.
	 */
	class SoftDecodeThread extends Thread {
		public static final int type_decode_audio = 2;
		public static final int type_decode_all = 1;
		public static final int type_decode_media_codec = 3;
		SurfaceHolder holder = null;
		private int type = type_decode_all;

		public SoftDecodeThread(SurfaceHolder _holder, int _type) {
			super();
			holder = _holder;
			type = _type;
		}

		@Override
		public void run() {
			// Cleared at the start and set at the end whatever the open returned, so
			// surfaceChanged only acts after an attempt has finished.
			hasNativeOpened = false;
			if (type == type_decode_all || type == type_decode_media_codec) {
				initSurfaceView(holder, type);
			} else if (type == type_decode_audio) {
				nativeOpen(currentPath, sdkVersion, videoParams);
				nativeSeekTo(getCurrentPosition());
			}
			hasNativeOpened = true;
		}
	}

	// Polls the media player until it reports a duration, then notifies the listener.
	class WaitThread extends Thread {
		/**
		 * Attempt counter: flag++ <= 25 lets the loop run 26 times, so it waits at most about 26 ×
		 * 200 ms = 5.2 s. Exceptions other than interruption retry at once without sleeping.
		 */
		int flag = 0;

		public WaitThread() {
		}

		@Override
		public void run() {
			while (flag++ <= 25) {
				try {
					int duration = mMediaPlayer.getDuration();
					if (duration <= 0) {
						sleep(200);
						continue;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				} catch (Exception e) {
					continue;
				}
				break;
			}
			// Posted whether or not a duration appeared, so the listener's afterChanged runs in
			// either case.
			mHandler.sendEmptyMessage(msg_after_changed);
		}
	}
	
	/**
	 * Stops SA streams, then builds the native options. For example, videoParams "0\n0\n0" opened
	 * in mediacodec mode on a local file with Global.selectCPUCount of 4 gives "0\n0\n0\n1\n4\n".
	 * http and rtmp paths always get 0 on the fourth line.
	 */
	private void initSurfaceView(SurfaceHolder _holder, int type) {
		mSurfaceHolder = _holder;
		if (mSurfaceHolder != null) {
			if(SoftDecodeSAManager.getInstanceOf().isDecodingBySoft()){
				stopSA();
			}
			mOpenResult = -1;
			if (null != currentPath) {
				String params = null;
				if(type == MoboVideoView_backup.SoftDecodeThread.type_decode_all || currentPath.startsWith("http://") || currentPath.startsWith("rtmp")){
					params = videoParams + "\n" + 0;
				}else if(type == MoboVideoView_backup.SoftDecodeThread.type_decode_media_codec){
					params = videoParams + "\n" + 1;
				}
				params += "\n" + Global.selectCPUCount+"\n";
				mOpenResult = nativeOpen(currentPath, sdkVersion, params);
			}
			// The native side decides the final mode: 0 means soft and any positive result means
			// mediacodec.
			if (mOpenResult >= 0) {
				if(mOpenResult == 0){
					decodeMode = MoboVideoView_backup.decode_mode_soft;
				}else{
					decodeMode = MoboVideoView_backup.decode_mode_mediacodec;
				}
				// Polls up to 60 times every 50 ms, about 3 s, for a non-zero size. Music paths
				// count as ready without one.
				int flag = 60;
				while (flag-- > 0) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					videoHeight = nativeGetHeight();
					videoWidth = nativeGetWidth();
					if ((videoHeight > 0 && videoWidth > 0) || LocalDecodeModelLib.checkIsMusic(currentPath)) {
						mHandler.sendEmptyMessage(msg_set_size);
						hasNativeOpened = true;
						if (mOnVideoStateChangedListener != null) {
							mHandler.sendEmptyMessage(msg_after_changed);
							// With a listener, the method returns here. Without one, the loop
							// breaks and msg_on_close is still posted below, but its handler does
							// nothing without a listener.
							return;
						}
						
						break;
					}
				}
			}
		}
		// Reached when the holder is null, the open failed, the size never appeared, or no
		// listener was set.
		mHandler.sendEmptyMessage(msg_on_close);
	}
	    
	/**
	 * Records the video size and notifies the listener directly, then reruns
	 * initSoftDecodeAudioOrSub with the stored flag. Playback itself starts through start().
	 */
	MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mp != null) {
				videoHeight = mp.getVideoHeight();
				videoWidth = mp.getVideoWidth();
				if (mOnVideoStateChangedListener != null)
					mOnVideoStateChangedListener.afterChanged(currentPath);
				initSoftDecodeAudioOrSub(softDecodeFlag);
			}
		}
	};
	/**
	 * Keeps the surface buffer sized to the video as MediaPlayer reports changes.
	 */
	MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			videoWidth = width;
			videoHeight = height;
			if (getHolder() != null) {
				getHolder().setFixedSize(videoWidth, videoHeight);
			}
		}
	};
	/**
	 * Stops only if the position is above 0, so a completion reported at position 0 leaves the
	 * player and callback in place.
	 */
	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			int currentTime = mp.getCurrentPosition();
			if (currentTime > 0) {
				stop();
			}
		}
	};
	/**
	 * Returning false means the error is not handled here, and MediaPlayer goes on to call the
	 * completion listener. The posted message triggers stop and the mode fallback.
	 */
	MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mHandler.sendEmptyMessage(msg_on_error);
			return false;
		}
	};
	MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferedSize = percent;
		}
	};
	/**
	 * In hard mode, moves every prepared SA bean to the player's new position in milliseconds.
	 */
	MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (decodeMode == decode_mode_hard) {
				int position = mp.getCurrentPosition();
				seekSA(position);
			}
		}
	};
	
	/**
	 * hasSetted belongs to this single callback object and is never cleared. surfaceChanged
	 * therefore hands over the surface at most once in the view's lifetime, and only when the
	 * surface size equals the decoded video size.
	 */
	private SurfaceHolder.Callback softCallback = new SurfaceHolder.Callback() {
		boolean hasSetted = false;
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				final int height) {
			if (hasNativeOpened) {
				if((videoHeight == height) && (videoWidth == width)){
					mSurfaceWidth = width;
					mSurfaceHeight = height;
					if(!hasSetted){
						hasSetted = true;
						nativeSetSurface(holder.getSurface(), mSurfaceWidth, mSurfaceHeight);
					}
				}
			}
		}

		@Override
		public void surfaceCreated(final SurfaceHolder holder) {
			if(checkFileValidate()){
				nativeSetSurface(holder.getSurface(), mSurfaceWidth, mSurfaceHeight);
				if(playState == state_stop){
					if(decodeMode == MoboVideoView_backup.decode_mode_mediacodec){
						new SoftDecodeThread(holder, MoboVideoView_backup.SoftDecodeThread.type_decode_media_codec).start();;
					}else{
						new SoftDecodeThread(holder, MoboVideoView_backup.SoftDecodeThread.type_decode_all).start();
					}
				}
			}else{
				mHandler.sendEmptyMessage(msg_on_close);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};
	/**
	 * Hard mode opens a MediaPlayer when the surface appears. When the surface is destroyed,
	 * stopPlay releases the player and sets the state to stop, so the next surface creation
	 * prepares the file again from scratch.
	 */
	private SurfaceHolder.Callback hardCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if(checkFileValidate()){
				isSurfaceDestroyed = false;
				if (playState == state_stop) {
					initMediaPlayer(currentPath);
				}
			}else{
				mHandler.sendEmptyMessage(msg_on_close);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			isSurfaceDestroyed = true;
			stopPlay();
		}
	};
	
	/**
	 * afterChanged follows a successful open or prepare, beforeChange precedes a mode reset, and
	 * playFailed reports the path with the decode mode in use when the open failed.
	 */
	public interface OnVideoStateChangedListener extends Serializable{
		public void afterChanged(String _path);

		public void beforeChange(String _path);

		public void playFailed(String _path, int decodeMode);

	}
	/**
	 * Receives a message with what code 1117 and the SA info string from onSAPrepared.
	 */
	public void setBaseHandler(Handler baseHandler) {
		this.baseHandler = baseHandler;
	}
	
	/**
	 * Subtitle beans use type 3. The result is null when no bean matches.
	 */
	public String getCurrentExtSubtitleSize(String SAPath, int subStreamCurrentTime,int botherIndex,int beanStreamIndex) {
		String size = null;
		int beanIndex = SoftDecodeSAManager.getInstanceOf().getBeanIndexOf(SAPath, 3, botherIndex, beanStreamIndex);

		if (beanIndex != -1) {
			size = nativeGetSubtitleBuffer(beanIndex, subStreamCurrentTime);
		}
		return size;

	}
	
	public String getCurrentExtSubtitleInfo(String SAPath,int botherIndex,int beanStreamIndex) {
		int beanIndex = SoftDecodeSAManager.getInstanceOf().getBeanIndexOf(SAPath, 3, botherIndex, beanStreamIndex);
		return nativeGetSAInfo(beanIndex);
	}

	/**
	 * Joins the text of every text subtitle bean at the given time, each followed by "<br>". No
	 * beans gives "".
	 */
	public String getCurrentSubtitle(int currentTime) {
		StringBuffer sb = new StringBuffer("");
		ArrayList<SoftDecodeSAData> saList = SoftDecodeSAManager.getInstanceOf().getAllTextSubtitleData();
		for (int i = 0; i < saList.size(); i++) {
			sb.append(nativeGetSubtitleBuffer(saList.get(i).beanIndex,
					currentTime)).append("<br>");
		}
		return sb.toString();
	}

	/**
	 * The native call returns a size string for image subtitles, for example "720X480\n" gives
	 * width 720 and height 480. The pixels come from the bean's byteBuffer, read as ints in
	 * ARGB_8888 order. Null is returned when there is no bean, no size, no buffer, or a size
	 * string without exactly two parts.
	 */
	public Bitmap getCurrentImageSubtitle(int currentTime) {
		SoftDecodeSAData saData = SoftDecodeSAManager.getInstanceOf().getImageSubtitleData();
		if (saData == null) {
			return null;
		}
		String size = nativeGetSubtitleBuffer(saData.beanIndex, currentTime);
		if (size == null || saData.byteBuffer == null) {
			
			return null;
		}
		String[] sizes = size.replaceAll("\n", "").split("X");
		if (sizes != null && sizes.length == 2) {
			IntBuffer buffer = saData.byteBuffer.asIntBuffer();
			// createBitmap needs the array to hold at least width × height ints.
			int[] array = new int[buffer.limit()];
			buffer.get(array);
			return Bitmap.createBitmap(array, Global.parseInt(sizes[0]),
					Global.parseInt(sizes[1]), Bitmap.Config.ARGB_8888);
		} else {
			return null;
		}
	}

	public void openImageSubtitle(String SAPath,int botherIndex,int beanStreamIndex) {
		openSA(SAPath, 3, botherIndex, beanStreamIndex);
	}
	
	/**
	 * Opens only if no bean matches. The manager allocates the index, and native code starts the
	 * stream at the current position, which is 0 unless playing.
	 */
	public void openSA(String SAPath,int type,int botherIndex,int beanStreamIndex){
		if(SoftDecodeSAManager.getInstanceOf().getBeanIndexOf(SAPath, type, botherIndex, beanStreamIndex) == -1){
			int beanIndex = SoftDecodeSAManager.getInstanceOf().addBeanOf(SAPath, type, botherIndex, beanStreamIndex);
			nativeOpenSA(SAPath, type, beanIndex, beanStreamIndex, getCurrentPosition());
		}
	}
	
	public void closeSA(String SAPath,int type,int botherIndex,int beanStreamIndex){
		int beanIndex = SoftDecodeSAManager.getInstanceOf().getBeanIndexOf(SAPath, type, botherIndex, beanStreamIndex);
		closeSAOf(beanIndex);
	}
	/**
	 * An index of -1 is ignored. The bean leaves the manager before its native stream closes.
	 */
	private void closeSAOf(int beanIndex){
		if(beanIndex != -1){
			SoftDecodeSAManager.getInstanceOf().removeBeanOf(beanIndex);
			nativeCloseSA(beanIndex);
		}
	}
	/**
	 * Resumes every registered bean. The pause, stop and seek methods below walk the same list.
	 */
	private void startSA(){
		beanIdStack = SoftDecodeSAManager.getInstanceOf().getAllBeanIndexList();
		for (int i = 0; i < beanIdStack.size(); i++) {
			nativePlaySA(beanIdStack.get(i));
		}
	}
	private void pauseSA(){
		beanIdStack = SoftDecodeSAManager.getInstanceOf().getAllBeanIndexList();
		for (int i = 0; i < beanIdStack.size(); i++) {
			nativePauseSA(beanIdStack.get(i));
		}
	}
	/**
	 * Closes every bean natively and empties the manager, so each stream has to be opened again
	 * with openSA.
	 */
	private void stopSA() {
		beanIdStack = SoftDecodeSAManager.getInstanceOf().getAllBeanIndexList();
		for (int i = 0; i < beanIdStack.size(); i++) {
			nativeCloseSA(beanIdStack.get(i));
		}
		SoftDecodeSAManager.getInstanceOf().removeAll();
		beanIdStack.clear();
	}
	/**
	 * Beans not yet prepared are skipped. onSAPrepared seeks each of them to the current position
	 * once it is ready.
	 */
	private void seekSA(int current_time){
		beanIdStack = SoftDecodeSAManager.getInstanceOf().getAllBeanIndexList();
		for (int i = 0; i < beanIdStack.size(); i++) {
			if(SoftDecodeSAManager.getInstanceOf().getBeanOf(beanIdStack.get(i)).initFinished){
				seekSAOf(beanIdStack.get(i), current_time);
			}
		}
	}
	private void seekSAOf(int index,int current_time){
		nativeSeekSA(index, current_time);
	}
	/**
	 * Audio beans use type 1 on the current path. The lookup for the old bean uses botherIndex 0
	 * before the new stream is opened with the caller's botherIndex.
	 */
	private void exchangeAudio(int botherIndex,int beanStreamIndex){
		int beanIndex = SoftDecodeSAManager.getInstanceOf().getBeanIndexOf(currentPath, 1, 0, beanStreamIndex);
		if(beanIndex != -1){
			closeSAOf(beanIndex);
		}
		openSA(currentPath, 1, botherIndex, beanStreamIndex);
	}
	/**
	 * Opens the subtitle if no bean matches. Otherwise native code switches the open bean to the
	 * new stream at the current position.
	 */
	public void exchangeSubtitle(String SAPath,int botherIndex,int beanStreamIndex){
		int beanIndex = SoftDecodeSAManager.getInstanceOf().getBeanIndexOf(SAPath, 3, botherIndex, beanStreamIndex);
		if(beanIndex == -1){
			openSA(SAPath, 3, botherIndex, beanStreamIndex);
		}else{
			nativeExchangeSA(beanIndex, beanStreamIndex, getCurrentPosition());
		}
	}
	
	/**
	 * Marks the bean ready so seekSA will include it. For subtitles it stores the native subtitle
	 * type, and when that type is 1 it attaches the bean's byteBuffer for native code to fill. It
	 * then posts the info string, and finally seeks the bean to the playback position.
	 */
	public void onSAPrepared(int beanIndex , int type){
		SoftDecodeSAManager.getInstanceOf().getBeanOf(beanIndex).initFinished = true;
		if(type == 3){
			int imageSubtitleType = nativeGetSubtitleType(beanIndex);
			SoftDecodeSAManager.getInstanceOf().getBeanOf(beanIndex).subtitleType = imageSubtitleType;
			if(imageSubtitleType == 1){
				nativeSetSubtitleBuffer(beanIndex, SoftDecodeSAManager.getInstanceOf().getBeanOf(beanIndex).byteBuffer);
			}
			String subInfo = nativeGetSAInfo(beanIndex);
			if(baseHandler != null){
				Message msg = new Message();
				msg.obj = subInfo;
				msg.what = 1117;
				baseHandler.sendMessage(msg);
			}
		}
		seekSAOf(beanIndex, getCurrentPosition());
	}
	
	/**
	 * These bind to the library loaded by loadNativeLibs. Calling any of them before it has run
	 * throws UnsatisfiedLinkError.
	 */
	native void nativeAppendPlayURL(String playURL);

	native int nativeOpen(String chrVideoPath,int sdkVersion,String paramsString);

	native int nativeClose();

	native void nativeSetSurface(Surface surface, int width,int height);

	native int nativeGetWidth();

	native int nativeGetHeight();

	native int nativeGetDuration();

	native int nativeGetCurrentTime();

	native int nativeGetBufferSize();

	native int nativePlay();

	/**
	 * seekTo passes milliseconds × 1000 here, while SoftDecodeThread passes getCurrentPosition
	 * unchanged.
	 */
	native int nativeSeekTo(int time);

	native int nativeGetAudioChannelCount();

	native int nativeChangeAudioChannel(int channel);

	native int nativeChangeSubtitle(int fetchUnicode);
	
	native int nativePause();
	

	native int nativeSetSubtitleBuffer(int bufferId,ByteBuffer byteBuffer);
	
	native int nativeOpenSA(String SAPath,int type,int beanIndex,int unicode,int currentTime);

	native int nativeCloseSA(int beanIndex);

	native String nativeGetSAInfo(int beanIndex);

	/**
	 * Returns text for text subtitle beans and a size string for image subtitle beans, as the two
	 * callers parse it.
	 */
	native String nativeGetSubtitleBuffer(int beanIndex,int currentTime);
	
	native int nativeGetSubtitleType(int beanIndex);

	native int nativePlaySA(int beanIndex);

	native int nativePauseSA(int beanIndex);

	native int nativeSeekSA(int beanIndex,int time);

	native String nativeScanMediaFile(String toScanFile, String outFile,
			int threadCount, int sampleFormat, int samples, int quality);
	
	native String nativeGetMediaInfo();
	native int nativeLoadFFmpegLib(String ffmpegPath,String fName);

	native byte[] nativeGetSubtitle();

	native void nativeExchangeSA(int beanIndex,int subIndexCache,int currentTime);
}
