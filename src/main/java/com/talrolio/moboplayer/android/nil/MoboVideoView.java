package com.talrolio.moboplayer.android.nil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.media.MediaPlayer.TrackInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;

import com.talrolio.moboplayer.android.nil.codec.StreamingDownloadManager;
import com.talrolio.moboplayer.android.nil.codec.StreamingDownloadManager.MoboDownloadListener;
import com.talrolio.moboplayer.android.nil.codec.StreamingDownloadManager.StreamingDownloadData;
import com.talrolio.moboplayer.android.nil.codec.SubtitleJni;
import com.talrolio.moboplayer.android.nil.data.SoftDecodeSAData;
import com.talrolio.moboplayer.android.nil.data.SoftDecodeSAManager;
import com.talrolio.moboplayer.android.nil.lib.CPUInfo;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;
import com.talrolio.moboplayer.android.nil.lib.PlayerParametersLib;
import com.talrolio.moboplayer.android.nil.library.BufferListener;
import com.talrolio.moboplayer.android.nil.utils.dualdiaplay.DualSupportUtil;
import com.library.decrawso.DecRawso;

import java.io.File;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * MoboPlayer 核心 JAVA 层
 * Customized VideoView to support Mobo Player
 */
public class MoboVideoView extends SurfaceView
{
	/**
	 * Values of playState; state_stop is the starting value and what stopPlay sets, and state_play
	 * is required by most getters before they query a backend.
	 */
	public static final int state_play = 0;
	public static final int state_pause = 1;
	public static final int state_stop = 2;

	/**
	 * Static, so once one instance has run loadNativeLibs every later instance skips the loading.
	 */
	public static boolean hasLoadLibs = false;

	/**
	 * afterChanged and playFailed are called from mHandler, beforeChange from resetDecode, and
	 * onPlayFinished both from mHandler and directly from the MediaPlayer completion listener.
	 */
	public interface OnVideoStateChangedListener extends Serializable
	{
		void afterChanged(String path);

		void beforeChange(String path);

		void onPlayFinished(String path);

		void playFailed(String path, int decodeMode);
	}

	/**
	 * Path the surface callbacks open; reset() does nothing while it is null, and setVideoPath
	 * overwrites it together with userSetPath.
	 */
	private String currentPath = null;

	/**
	 * Newline-separated fields, audio index then subtitle index, with a priority or decode flag as
	 * third field. For example "2\n1\n3" leaves "2\n1" after parsing, and initSoftDecodeAudioOrSub
	 * then appends "\n0" or "\n<flag>".
	 */
	private String videoParams = null;

	/**
	 * Frame width from nativeGetWidth in soft modes or from MediaPlayer in hard mode; 0 until a
	 * size is known.
	 */
	private int videoWidth;

	// 视频的原高度
	private int videoHeight;

	/**
	 * Opens the native player off the UI thread, because initSurfaceView sleeps in a poll loop
	 * that can last several seconds. The all and media_codec types go through initSurfaceView; the
	 * audio type only reopens natively and seeks to the current position.
	 */
	class SoftDecodeThread extends Thread
	{
		SurfaceHolder holder = null;

		public static final int type_decode_all = 1;
		public static final int type_decode_audio = 2;
		public static final int type_decode_media_codec = 3;
		private int type = 1;

		public SoftDecodeThread(SurfaceHolder holder, int type)
		{
			this.holder = holder;
			this.type = type;
		}

		@Override
		public void run()
		{
			// Cleared first so surfaceChanged does not hand a surface to the native player while
			// it is being reopened.
			hasNativeOpened = false;
			if (type == type_decode_all || type == type_decode_media_codec)
			{
				initSurfaceView(holder, type);
			}
			else if (type == type_decode_audio)
			{
				// Reuses the parameters already set, so audioIndex and the other values from the
				// last setVideoPath still apply.
				mOpenResult = nativeOpen2(currentPath, sdkVersion, mPlayerParametersLib.getParameters());
				nativeSeekTo(getCurrentPosition());
			}
			// Whatever the size poll did, the final flag depends only on nativeOpen2 having
			// returned zero or more.
			hasNativeOpened = mOpenResult >= 0;
		}
	}

	// 等待 MediaPlayer 返回有效时长后通知
	class WaitThread extends Thread
	{
		/**
		 * Attempt counter; the loop condition passes for the values 0 to 25, so getDuration is
		 * tried at most 26 times, about 5.2 seconds of 200 ms sleeps.
		 */
		int flag = 0;

		public WaitThread()
		{
		}

		@Override
		public void run()
		{
			// Leaves the loop as soon as MediaPlayer reports a positive duration, and posts
			// msg_after_changed whether or not one was ever seen.
			while (flag++ <= 25)
			{
				try
				{
					// An exception from getDuration, for example with no player, skips the sleep
					// and uses up an attempt at once.
					int duration = mMediaPlayer.getDuration();
					if (duration <= 0)
					{
						sleep(200);
						continue;
					}
				} catch (InterruptedException e)
				{
					e.printStackTrace();
					continue;
				} catch (Exception e)
				{
					continue;
				}
				break;
			}
			mHandler.sendEmptyMessage(msg_after_changed);
		}
	}

	/**
	 * Bit flags: bit 1 asks for soft-decoded audio, bit 2 for soft-decoded subtitles, and
	 * soft_decode_all sets both. initSoftDecodeAudioOrSub tests each bit on its own.
	 */
	public static final int soft_decode_none = 0;
	public static final int soft_decode_audio = 1;
	public static final int soft_decode_sub = 2;
	public static final int soft_decode_all = 3;

	private String subtitleText = null;

	// 硬解模式
	public static int decode_mode_hard = 1;
	// 解码模式(集成mediacodec)
	public static int decode_mode_mediacodec = 2;
	// 软解码模式
	public static int decode_mode_soft = 3;
	//关闭
	public static int decode_mode_closed = 4;

	/**
	 * Set only in hard mode, by initSoftDecodeAudioOrSub, from the flag passed to setVideoPath.
	 */
	boolean needSoftDecodeAudio = false;
	boolean needSoftDecodeSub = false;

	/**
	 * Audio stream in use; exchangeAudio finds the open side-audio bean by this index and replaces
	 * it.
	 */
	private int audioIndex;

	private int subIndex;
	
	/**
	 * Chooses the native library name and gates MediaCodec fallback (16 and up) and MediaPlayer
	 * track selection.
	 */
	private int sdkVersion;

	/**
	 * Receives the subtitle info string from onSAPrepared as message what 1117.
	 */
	Handler baseHandler = null;

	Context mContext = null;

	/**
	 * Kept only by hardCallback; soft modes leave it untouched.
	 */
	private boolean isSurfaceDestroyed = false;

	// buffer
	private boolean waitBuffering = false;

	// 当前是否是下载播放
	private boolean isStreaming = false;

	/**
	 * The one AudioTrack this view owns; newAudioTrack stops and releases the previous one before
	 * building another.
	 */
	private AudioTrack mAudio = null;

	/**
	 * Selects which SurfaceHolder callback is registered and which backend start, pause, seek and
	 * the getters drive.
	 */
	private int decodeMode = decode_mode_hard;

	private MediaPlayer mMediaPlayer = null;

	private SurfaceHolder mSurfaceHolder = null;

	/**
	 * Result of nativeOpen2: below zero is failure, zero means soft decoding and any positive
	 * value means mediacodec, as initSurfaceView maps it.
	 */
	private int mOpenResult = -1;

	/**
	 * Gates surfaceChanged passing a surface to native code and the download listener resuming
	 * playback.
	 */
	private boolean hasNativeOpened = false;

	/**
	 * Last MediaPlayer buffering percent, 0 to 100; converted to milliseconds as bufferedSize *
	 * getDuration() / 100.
	 */
	private int bufferedSize = 0;

	/**
	 * Flag given to setVideoPath, reapplied by onPrepared once MediaPlayer is ready.
	 */
	private int softDecodeFlag = 0;
	
	private boolean isLive = false;
	
	/**
	 * Third field of the params string; copied into the player parameters under "decodePriority".
	 */
	private int decodePriority = 1;

	private int playState = state_stop;

	// cache buffer time
	private int bufferingTime = 5;

	// connection timeout seconds
	private int connectionTime = 0;
	
	/**
	 * True from when a reset thread claims the load until msg_after_changed or msg_on_close clears
	 * it under waitObject.
	 */
	private boolean isLoadingVideo = false;
	
	/**
	 * Seconds of media MediaPlayer has buffered, from onBufferingUpdate.
	 */
	private int currentBufferedTime;

	/**
	 * Local file the streaming buffer writes to; together with userSetPath it looks up the
	 * buffering task in the download manager.
	 */
	private String bufferSavePath;
	/**
	 * Target of startDownload; getDownloadData looks up that task with it.
	 */
	private String fileSavePath;

	private PlayerParametersLib mPlayerParametersLib = null;

	/**
	 * Obtained in init from the context; shared by buffering, download and lookup calls below.
	 */
	private StreamingDownloadManager mStreamingDownloadManager = null;

	/**
	 * When true, an error only stops playback and exchangeDecodeMode is never called.
	 */
	private boolean hasSoftDecodeEnabled = false;

	/**
	 * Codes handled by mHandler; every listener callback they trigger therefore runs on the
	 * handler's thread, not on decoder or download threads.
	 */
	private final int msg_after_changed = 1;
	private final int msg_on_error = 2;
	private final int msg_on_close = 3;
	private final int msg_set_size = 4;
	private final int msg_change_to_soft = 5;
	private final int msg_set_buffer_time = 6;
	private final int msg_buffer_start = 7;
	private final int msg_buffer_end = 8;
	private final int msg_reset_decode_mode = 9;
	private final int msg_buffer_failed = 10;
	private final int msg_reset_decode = 11;
	private final int msg_play_finished = 12;

	
	
	public int getMultiScreenState()
	{
		return multiScreenState;
	}

	public void setMultiScreenState(int multiScreenState)
	{
		this.multiScreenState = multiScreenState;
	}

	// 多窗口的播放状态
	public static final int MULTISCREEN_STATE_INNER = 0;
	public static final int MULTISCREEN_STATE_OVERLAY = 1;
	
	/**
	 * In overlay state resetDecodeMode also forwards the new mode to DualSupportUtil before doing
	 * its own work.
	 */
	private int multiScreenState = MULTISCREEN_STATE_INNER;
	/**
	 * Built without a Looper argument, so it runs on the Looper of the thread that constructs the
	 * view.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Clearing isLoadingVideo and notifying before afterChanged lets a waiting
				// resetDecodeMode thread proceed as soon as the load is done.
				case msg_after_changed:
					synchronized(waitObject)
					{
						isLoadingVideo = false;
						waitObject.notify();
					}
					if (mOnVideoStateChangedListener != null)
					{
						mOnVideoStateChangedListener.afterChanged(currentPath);
					}
					break;
				case msg_on_error:
					onErrorOrException();
					break;
				case msg_on_close:
					// A failed open ends the load too, or a resetDecodeMode waiting for it (or the
					// next one) would wait for ever.
					synchronized(waitObject)
					{
						isLoadingVideo = false;
						waitObject.notify();
					}
					if (mOnVideoStateChangedListener != null)
					{
						mOnVideoStateChangedListener.playFailed(currentPath, decodeMode);
					}
					break;
				case msg_set_size:
					// mSurfaceHolder is set by initSurfaceView before it posts this message; the
					// new fixed size is what makes softCallback.surfaceChanged pass the surface
					// on.
					mSurfaceHolder.setFixedSize(videoWidth, videoHeight);
					break;
				case msg_set_buffer_time:
					// A buffer time of zero or less is ignored here.
					if (bufferingTime > 0)
					{
						setBufferedTime(bufferingTime);
					}
					break;
				case msg_buffer_start:
					if (mBufferListener != null)
					{
						mBufferListener.onBufferStart();
					}
					break;
				case msg_buffer_end:
					if (mBufferListener != null)
					{
						mBufferListener.onBufferEnd();
					}
					break;
				case msg_reset_decode_mode:
					resetDecodeMode(decode_mode_soft);
					break;
				case msg_buffer_failed:
					// A failure with a message goes to the buffer listener; otherwise playFailed
					// is reported with userSetPath and soft mode, the mode streams are forced
					// into.
					if (mBufferListener != null && msg.obj != null)
					{
						mBufferListener.onBufferFailed(msg.obj.toString());
					} else
					{
						if (mOnVideoStateChangedListener != null)
						{
							mOnVideoStateChangedListener.playFailed(userSetPath, decode_mode_soft);
						}
					}
					break;
				case msg_reset_decode:
					// arg1 is the target mode; onDownloadFinished sends 0, which resetDecode turns
					// into hard mode.
					resetDecode(msg.arg1);
					break;
				case msg_play_finished:
					if (mOnVideoStateChangedListener != null)
					{
						mOnVideoStateChangedListener.onPlayFinished(currentPath);
					}

			}
		}
	};

	/**
	 * Registered for soft and mediacodec modes; surfaceCreated starts a SoftDecodeThread for the
	 * current path.
	 */
	private SurfaceHolder.Callback softCallback = new SurfaceHolder.Callback()
	{

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			// Only once the native open has finished, and only when the surface now has the
			// video's own size, as set by msg_set_size; other sizes are ignored and the native
			// side keeps the surface from surfaceCreated.
			if (hasNativeOpened)
			{
				if (videoHeight == height && videoWidth == width)
				{
					mSurfaceWidth = width;
					mSurfaceHeight = height;
					nativeSetSurface(holder.getSurface(), mSurfaceWidth, mSurfaceHeight);
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			if (checkFileValidate(currentPath))
			{
				// stop() also unregisters the current mode's callback, so a later surface creation
				// does not run this again until reset() adds it back.
				if (playState != state_stop)
				{
					stop();
				}
				// The surface is handed over at view size before the open thread starts; the
				// video-sized surface follows through surfaceChanged.
				nativeSetSurface(holder.getSurface(), getWidth(), getHeight());
				if (playState == state_stop)
				{
					// Thread type follows the current mode, and initSurfaceView may still change
					// decodeMode from the open result.
					if (decodeMode == decode_mode_mediacodec)
					{
						new SoftDecodeThread(holder, SoftDecodeThread.type_decode_media_codec).start();
					} else
					{
						new SoftDecodeThread(holder, SoftDecodeThread.type_decode_all).start();
					}
				}
			} else
			{
				// A missing local file goes to msg_on_close, which clears isLoadingVideo and
				// reports playFailed.
				mHandler.sendEmptyMessage(msg_on_close);
			}
		}

		// Soft playback is not stopped when the surface goes away.
		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{

		}

	};

	/**
	 * Registered for hard mode; binds a new MediaPlayer to the holder whenever the surface is
	 * created.
	 */
	private SurfaceHolder.Callback hardCallback = new SurfaceHolder.Callback()
	{

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			if (checkFileValidate(currentPath))
			{
				if (playState != state_stop)
				{
					stop();
				}
				isSurfaceDestroyed = false;
				if (playState == state_stop)
				{
					// Prepares asynchronously; onPrepared later posts msg_after_changed, and
					// playback starts only when start() is called.
					initMediaPlayer(currentPath);
				}
			} else
			{
				mHandler.sendEmptyMessage(msg_on_close);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			// MediaPlayer was bound to this holder with setDisplay, so it is released here rather
			// than left drawing to a dead surface.
			isSurfaceDestroyed = true;
			stopPlay();
		}

	};

	// =============================
	private int mSurfaceWidth;
	private int mSurfaceHeight;

	public MoboVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		init();
	}

	public MoboVideoView(Context context, AttributeSet attrs, int decodeModel)
	{
		super(context, attrs);
		mContext = context;
		decodeMode = decodeModel;
		init();
	}

	/**
	 * hasSoftDecodeEnabled is set after init, because callback registration depends only on
	 * decodeMode.
	 */
	public MoboVideoView(Context context, AttributeSet attrs, int decodeModel, boolean hasSoftDecodeEnabled)
	{
		this(context, attrs, decodeModel);
		this.hasSoftDecodeEnabled = hasSoftDecodeEnabled;
	}

	/**
	 * Registers at most one callback: hard mode gets hardCallback, soft and mediacodec get
	 * softCallback, and any other mode gets none.
	 */
	void init()
	{
		mPlayerParametersLib = PlayerParametersLib.getInstance();
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		videoWidth = 0;
		videoHeight = 0;
		if (decodeMode == decode_mode_hard)
		{
			getHolder().addCallback(hardCallback);
		} else if (decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec)
		{
			getHolder().addCallback(softCallback);
		}
		requestFocus();

		mStreamingDownloadManager = StreamingDownloadManager.getInstance(mContext);
	}

	/**
	 * Must run before any native method of this class is called; the constructors do not call it.
	 * The library name depends on CPU type and SDK level: ARMv7 with NEON on SDK 19 fails the 20
	 * test and passes the 18 test, giving "cmplayer_v7_18".
	 */
	public void loadNativeLibs()
	{
		if (!hasLoadLibs)
		{
			String cm_name = null;
			
			// x86 and ARM each have their own name ladder; ARM without version 7 or NEON uses the
			// v5 names.
			if (CPUInfo.isX86)
			{
				//开三个X86库
				if (sdkVersion >= 20)
				{
					cm_name = "cmplayer_21";
				} else if (sdkVersion >= 18)
				{
					cm_name = "cmplayer_18";
				} else if (sdkVersion >= 14)
				{
					cm_name = "cmplayer_14";
				}
			} else
			{
				if (CPUInfo.armVersion >= 7 && CPUInfo.hasNeon())
				{
					if (sdkVersion >= 20)
					{
						cm_name = "cmplayer_v7_21";
					} else if (sdkVersion >= 18)
					{
						cm_name = "cmplayer_v7_18";
					} else if (sdkVersion >= 14)
					{
						cm_name = "cmplayer_v7_14";
					} else if (sdkVersion >= 8)
					{
						cm_name = "cmplayer_v7_8";
					} else
					{
						cm_name = "cmplayer_v7_5";
					}
				} else
				{
					if (sdkVersion >= 18)
					{
						cm_name = "cmplayer_v5_18";
					} else if (sdkVersion >= 14)
					{
						cm_name = "cmplayer_v5_14";
					} else if (sdkVersion >= 8)
					{
						cm_name = "cmplayer_v5_8";
					} else if (sdkVersion >= 4)
					{
						cm_name = "cmplayer_v5_4";
					} else
					{
						cm_name = "cmplayer_v5_5";
					}
				}
			}
			// Loaded first, because nativeLoadFFmpegLib below is a native method of this class and
			// needs this library bound.
			System.load(DecRawso.GetInstance().GetPath(cm_name));

			// load ffmpeg libs
			String ffmpeg_name = CPUInfo.getFFmpegName();
			// The same store path and FFmpeg name go to the subtitle JNI so both native parts use
			// the same FFmpeg build.
			nativeLoadFFmpegLib(DecRawso.GetInstance().GetStorePath(), ffmpeg_name);

			// load subtitleJni
			{
				SubtitleJni subtitleJni = new SubtitleJni();
				subtitleJni.loadFFmpegLibs(DecRawso.GetInstance().GetStorePath(), ffmpeg_name);
			}

			hasLoadLibs = true;
		}
	}

	public void setOnVideoStateChangedListener(OnVideoStateChangedListener listener)
	{
		this.mOnVideoStateChangedListener = listener;
	}

	/**
	 * Builds the PCM 16-bit streaming AudioTrack for native audio. The passed bufSize is replaced
	 * by getMinBufferSize for the clamped rate, and channel count 1 maps to mono while any other
	 * count maps to stereo.
	 */
	public AudioTrack newAudioTrack(int rate, int channels, int bufSize)
	{
		int originRate = rate;
		try
		{
			if (mAudio != null)
			{
				mAudio.stop();
				mAudio.release();
				mAudio = null;
			}
			// The track is created at no more than 44100 Hz; setPlaybackRate at the end sets the
			// source rate back, so 48000 Hz input builds a 44100 Hz track and then plays at 48000.
			if (rate > 44100)
			{
				rate = 44100;
			}

			if (channels == 1)
			{
				channels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			} else
			{
				channels = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			}
			if (rate > 44100)
			{
				rate = 44100;
			}
			bufSize = AudioTrack.getMinBufferSize(rate, channels, AudioFormat.ENCODING_PCM_16BIT);
			mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channels, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
		} catch (Exception e)
		{
			mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, channels, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
		}
		// Runs for both the normal and the fallback track.
		mAudio.setPlaybackRate(originRate);
		return mAudio;
	}

	/**
	 * Runs on the handler thread via msg_on_error; exchangeDecodeMode registers the next mode's
	 * callback and toggles visibility so the surface is recreated and reopened in that mode.
	 */
	void onErrorOrException()
	{
		stop();
		if (!hasSoftDecodeEnabled)
		{
			exchangeDecodeMode();
		}
	}

	/**
	 * Parses params into audio index, subtitle index and optional priority, records them in the
	 * player parameters, and starts buffering if the path is online. Example: "2\n1\n3" gives
	 * audioIndex 2, subIndex 1, decodePriority 3 and videoParams "2\n1" before the flag field is
	 * appended.
	 */
	public void setVideoPath(String path, String params, int flag)
	{
		mPlayerParametersLib.reset();
		subtitleText = null;
		duration = 0;
		softDecodeFlag = flag;
		currentPath = path;
		videoParams = params;
		if (videoParams == null)
		{
			videoParams = "0\n0\n1";
		}

		// Fewer than two fields, such as "5", falls back to "0\n0" with both indices 0.
		String[] paramsArray = videoParams.split("\n");
		if (paramsArray != null && paramsArray.length > 1)
		{
			audioIndex = Global.parseInt(paramsArray[0]);
			subIndex = Global.parseInt(paramsArray[1]);
			// Only exactly three fields set the priority; the third field is then stripped so the
			// flag field can take its place.
			if (paramsArray.length == 3)
			{
				decodePriority = Global.parseInt(paramsArray[2]);
				videoParams = paramsArray[0] + "\n" + paramsArray[1];
			}
			
		} else
		{
			videoParams = "0\n0";
			paramsArray = videoParams.split("\n");
			subIndex = 0;
			audioIndex = 0;
		}
		
		mPlayerParametersLib.set("audioIndex", audioIndex);
		mPlayerParametersLib.set("subtitleIndex", subIndex);
		mPlayerParametersLib.set("decodePriority", decodePriority);

		needSoftDecodeAudio = false;
		needSoftDecodeSub = false;
		initSoftDecodeAudioOrSub(flag);

		// userSetPath is the path used later for buffering lookups; startBufferIfNeeded may switch
		// the view into soft streaming mode.
		userSetPath = path;
		userSetParams = videoParams;
		startBufferIfNeeded(path, 0);
	}

	/**
	 * Resets both indices to 0 without parsing or appending a flag, and leaves decodePriority as
	 * it was. onDownloadFinished uses it to switch to the finished local file.
	 */
	public void setVideoPath(String path)
	{
		mPlayerParametersLib.reset();
		duration = 0;
		subtitleText = null;
		softDecodeFlag = 0;
		currentPath = path;
		videoParams = "0\n0\n0";
		subIndex = 0;
		audioIndex = 0;
		needSoftDecodeAudio = false;
		needSoftDecodeSub = false;
		userSetPath = path;
		userSetParams = videoParams;
		startBufferIfNeeded(path, 0);
	}

	/**
	 * For an online path with the SD card available, swaps to softCallback, forces soft mode,
	 * names a fresh buffer file and starts downloading into it; waitBuffering holds back the size
	 * poll in initSurfaceView until enough is buffered.
	 */
	private void startBufferIfNeeded(String path, int startTime)
	{
		if (LocalDecodeModelLib.getInstance(mContext).checkIsOnlineVideo(path)
				&& Global.isSDCardAvailability())
		{
			getHolder().removeCallback(hardCallback);
			getHolder().addCallback(softCallback);
			decodeMode = decode_mode_soft;
			bufferSavePath = getBufferFilePath(path);
			// Packets go to a file named after the buffer file plus ".pkts.tmp"; connectionTime is
			// the timeout and mMoboDownloadListener receives progress.
			mStreamingDownloadManager.startBuffer(path, bufferSavePath,
					bufferSavePath + ".pkts.tmp", startTime, connectionTime, mMoboDownloadListener);
			isStreaming = true;
			waitBuffering = true;
		} else if (!getBufferFilePath(userSetPath).equals(path))
		{
			isStreaming = false;
			waitBuffering = false;
		}
	}

	/**
	 * Gives downloadDir/<path hash>_<current millis>.mkv; the time part makes each call produce a
	 * new name, and a negative hash adds a leading minus.
	 */
	private String getBufferFilePath(String path)
	{
		String saveDir = Global.getDownloadPath(mContext);
		return saveDir + File.separator + path.hashCode() + "_" + System.currentTimeMillis() + ".mkv";
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	/**
	 * Online paths always count as valid; a local path is valid only if the file exists, and a
	 * null path that is not taken as online is invalid.
	 */
	private boolean checkFileValidate(String path)
	{
		boolean valid = false;
		if (LocalDecodeModelLib.getInstance(mContext).checkIsOnlineVideo(path))
		{
			valid = true;
		} else
		{
			if (path != null)
			{
				File file = new File(path);
				valid = file.exists();
			}
		}
		return valid;
	}

	/**
	 * Only hard mode sets the soft audio or subtitle flags and appends the flag itself; otherwise
	 * "\n0" is appended. Flag 3 in hard mode sets both and appends "\n3". Each call appends
	 * another field, and onPrepared calls it again.
	 */
	private void initSoftDecodeAudioOrSub(int flag)
	{
		if (decodeMode == decode_mode_hard)
		{
			if ((flag & 1) == soft_decode_audio)
			{
				needSoftDecodeAudio = true;
			}
			if ((flag & 2) == soft_decode_sub)
			{
				needSoftDecodeSub = true;
			}
			if (needSoftDecodeAudio || needSoftDecodeSub)
			{
				videoParams += "\n" + flag;
			} else
			{
				videoParams += "\n0";
			}
		} else
		{
			videoParams += "\n0";
		}
	}

	/**
	 * Starts a reload in the given mode. While streaming, only a switch to soft after initial
	 * buffering has finished is accepted; other requests are dropped.
	 */
	public void resetDecodeMode(final int decodeMode)
	{
		if(multiScreenState == MULTISCREEN_STATE_OVERLAY)
		{
			DualSupportUtil.getInstance().onMoboVideoViewResetDecodeMode(decodeMode);
		}
		if(!isStreaming || (decodeMode == decode_mode_soft && !waitBuffering))
		{
			// A separate thread because waiting on waitObject can block until the current load
			// ends.
			new Thread()
			{
				public void run()
				{
					// Only one reload at a time: this waits until msg_after_changed (or msg_on_close,
					// when the open failed) notifies waitObject for the video still loading, then
					// marks a new load and posts the reset to the handler thread.
					synchronized(waitObject)
					{
						if(isLoadingVideo)
						{
							try
							{
								waitObject.wait();
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
					isLoadingVideo = true;
					sendMessage(msg_reset_decode, decodeMode, 0, null);
				}
			}.start();
		}
	}
	/**
	 * Runs on the handler thread. Any mode other than soft or mediacodec becomes hard, so
	 * resetDecode(0) reloads with MediaPlayer.
	 */
	private void resetDecode(int decodeMode)
	{
		stop();
		this.decodeMode = decodeMode;
		// Normalising here keeps reset() from registering no callback, which would leave the
		// surface with nothing to open it.
		if(this.decodeMode != decode_mode_soft && this.decodeMode != decode_mode_mediacodec)
		{
			this.decodeMode = decode_mode_hard;
		}
		if (mOnVideoStateChangedListener != null)
		{
			mOnVideoStateChangedListener.beforeChange(currentPath);
		}
		reset();
	}

	/**
	 * Steps through the modes after a failure: soft goes to hard, hard goes to mediacodec on SDK
	 * 16 and up or to soft below it, and mediacodec goes to soft. Each step swaps the registered
	 * callback to match.
	 */
	private void exchangeDecodeMode()
	{
		SurfaceHolder holder = getHolder();
		if (holder != null)
		{
			if (decodeMode == decode_mode_soft)
			{
				holder.removeCallback(softCallback);
				holder.addCallback(hardCallback);
				decodeMode = decode_mode_hard;
			}
			// 硬解码切换
			else if (decodeMode == decode_mode_hard || decodeMode == decode_mode_mediacodec)
			{
				// MediaCodec needs SDK 16, so older devices skip straight to soft.
				if(sdkVersion < 16)
				{
					holder.removeCallback(hardCallback);
					decodeMode = decode_mode_soft;
				}
				else
				{
					if(decodeMode == decode_mode_hard)
					{
						decodeMode = decode_mode_mediacodec;
						holder.removeCallback(hardCallback);
					}
					else if(decodeMode == decode_mode_mediacodec)
					{
						decodeMode = decode_mode_soft;
						holder.removeCallback(softCallback);
					}
				}
				holder.addCallback(softCallback);
			}
			// Hiding and showing a SurfaceView destroys and recreates its surface; the 50 ms pause
			// runs on the calling thread before the view is shown again.
			setVisibility(View.GONE);
			try
			{
				Thread.sleep(50);
			} catch (Exception e)
			{
			}
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * stop() unregistered the old callback, so the callback for the current mode is added back
	 * before the visibility toggle recreates the surface and starts the open.
	 */
	private void reset()
	{
		if (currentPath != null)
		{
			SurfaceHolder holder = getHolder();
			if (decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec)
			{
				holder.addCallback(softCallback);
			} else if (decodeMode == decode_mode_hard)
			{
				holder.addCallback(hardCallback);
			}
			setVisibility(View.GONE);
			try
			{
				Thread.sleep(50);
			} catch (Exception e)
			{
			}
			setVisibility(View.VISIBLE);
		}
	}

	public boolean isSurfaceDestroyed()
	{
		return isSurfaceDestroyed;
	}

	/**
	 * Reflects only the AudioTrack built by newAudioTrack, not MediaPlayer audio.
	 */
	public boolean isAudioPlaying()
	{
		return mAudio != null && mAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	/**
	 * Also true while a MediaPlayer exists but has not started.
	 */
	private boolean isPlayingOrPreparing()
	{
		return isPlaying() || mMediaPlayer != null;
	}

	public boolean isPlaying()
	{
		return playState == state_play;
	}

	public int getVideoViewHeight()
	{
		return mSurfaceHeight;
	}

	public int getVideoViewWidth()
	{
		return mSurfaceWidth;
	}

	public int getDecodeMode()
	{
		return decodeMode;
	}
	
	public String getCurrentVideoPath()
	{
		return currentPath;
	}

	/**
	 * Fallback length in milliseconds for hard mode when MediaPlayer reports zero or less; set by
	 * setDuration and cleared by both setVideoPath methods.
	 */
	private int duration = 0;
	
	/**
	 * Takes effect at the next nativeOpen2, which reads the parameters.
	 */
	public void setDecodePriority(int priority)
	{
		decodePriority = priority;
		mPlayerParametersLib.set("decodePriority", decodePriority);
	}
	
	public int getDecodePriority()
	{
		return decodePriority;
	}
	
	/**
	 * Starts the backend for the current mode and any side streams; an exception is printed and
	 * leaves playState unchanged.
	 */
	public void start()
	{
		try
		{
			if (decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec)
			{
				nativePlay();
			}

			if (decodeMode == decode_mode_hard)
			{
				startMediaPlayer();
			}

			// Side streams follow the main player whenever the manager reports soft decoding, in
			// any mode.
			if (SoftDecodeSAManager.getInstanceOf().isDecodingBySoft())
			{
				startSA();
			}

			playState = state_play;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clearing pausedForBuffering marks this as a user pause; the download listener only
	 * auto-resumes pauses it made itself, which it flags after calling this.
	 */
	public void pause()
	{
		pausedForBuffering = false;
		try
		{
			if (playState != state_stop)
			{
				// The native player is paused only from play; a second pause does not call it
				// again.
				if ((decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec) && playState == state_play)
				{
					nativePause();
				}

				if (decodeMode == decode_mode_hard)
				{
					pauseMediaPlayer();
				}

				if (SoftDecodeSAManager.getInstanceOf().isDecodingBySoft())
				{
					pauseSA();
				}

				playState = state_pause;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Closes the native player or releases MediaPlayer, closes all side streams and sets
	 * state_stop. For a stream, the download state is saved afterwards when saveBufferInfo allows.
	 */
	private void stopPlay()
	{
		try
		{
			if (decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec)
			{
				nativeClose();
				hasNativeOpened = false;
			}

			if (decodeMode == decode_mode_hard)
			{
				stopMediaPlayer();
			}

			if (SoftDecodeSAManager.getInstanceOf().isDecodingBySoft())
			{
				stopSA();
			}

			playState = state_stop;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Runs even when stopping threw, since it is outside the try.
		if(isStreaming)
		{
			if(saveBufferInfo)
			{
				mStreamingDownloadManager.saveDownloadInfo();
			}
		}
	}

	private void removeCallBack(Callback callBack)
	{
		SurfaceHolder holder = getHolder();
		holder.removeCallback(callBack);
	}

	/**
	 * Beyond stopPlay, unregisters the current mode's callback so a surface recreation does not
	 * restart playback; reset() registers it again.
	 */
	public void stop()
	{
		stopPlay();
		Callback callBack = null;
		if (decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec)
		{
			callBack = softCallback;
		}
		if (decodeMode == decode_mode_hard)
		{
			callBack = hardCallback;
		}
		removeCallBack(callBack);
	}

	/**
	 * position is multiplied by 1000 before it reaches either backend; MediaPlayer gets it through
	 * seekMediaPlayerTo, which does the same scaling.
	 */
	public void seekTo(int position)
	{
		try
		{
			if (decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec)
			{
				nativeSeekTo(position * 1000);
			}

			if (decodeMode == decode_mode_hard)
			{
				seekMediaPlayerTo(position);
			}

			// In hard mode side streams follow in onSeekComplete, at the position MediaPlayer
			// actually reached.
			if (decodeMode != decode_mode_hard && SoftDecodeSAManager.getInstanceOf().isDecodingBySoft())
			{
				seekSA(position * 1000);
			}
			// A seek in a stream may land past the buffered data, so buffering is signalled until
			// progress reports otherwise.
			if (isStreaming)
			{
				onBufferStart();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Soft modes need more than 1000 buffered native units. Hard mode compares the buffered part
	 * of the duration with the position: 40% of 100000 ms is 40000, so a position of 40000 ms
	 * gives false.
	 */
	public boolean couldBePlay()
	{
		boolean result = true;
		if (decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec)
		{
			int nativeBufferSize = nativeGetBufferSize();
			if (nativeBufferSize <= 1000)
			{
				result = false;
			}
		} else
		{
			//达到了已缓冲的地方，就不能再播放了。
			int bufferingSize = (bufferedSize * getDuration()) / 100;// ms
			if (bufferingSize <= getCurrentPosition())
			{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns 0 unless playing, so paused or stopped playback reads as position 0 for every
	 * caller, side-stream opens included.
	 */
	public int getCurrentPosition()
	{
		try
		{
			if (playState == state_play)
			{
				if (decodeMode != decode_mode_soft && decodeMode != decode_mode_mediacodec)
				{
					return mMediaPlayer.getCurrentPosition();
				} else
				{
					return nativeGetCurrentTime();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Path and params as last given to setVideoPath; buffering lookups and failure reports use
	 * them.
	 */
	private String userSetPath;
	private String userSetParams;
	
	/**
	 * Returns 0 unless playing. While streaming with a known buffer task, the manager's duration
	 * in seconds is used: 90 gives 90000.
	 */
	public int getDuration()
	{
		try
		{
			if (playState == state_play)
			{
				// This check comes first, so a streamed video reports the download's duration
				// rather than the native player's.
				if(isStreaming && getBufferingData()!=null)
				{
					int tempDuration = mStreamingDownloadManager.getDurationOf(getBufferingData().id);
					return tempDuration*1000;

				}
				if (decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec)
				{
					return nativeGetDuration();
				} else
				{
					int duration = mMediaPlayer.getDuration();
					if (duration <= 0)
					{
						duration = this.duration;
					}
					return duration;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Soft modes return the native buffer size as is; hard mode returns milliseconds from the
	 * buffering percent.
	 */
	public int getBufferedDuration()
	{
		try
		{
			if (playState == state_play)
			{
				if (decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec)
				{
					return nativeGetBufferSize();
				} else
				{
					return (bufferedSize * getDuration()) / 100;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public int getVideoWidth()
	{
		return videoWidth;
	}

	public int getVideoHeight()
	{
		return videoHeight;
	}
	
	/**
	 * Only soft modes can report a count; hard mode and non-playing states give 0.
	 */
	public int getAudioChannelCount()
	{
		int audioChannel = 0;
		if(playState == state_play)
		{
			if(decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec)
			{
				audioChannel = nativeGetAudioChannelCount();
			}
			else if(decodeMode == decode_mode_hard)
			{
				
			}
		}
		return audioChannel;
	}

	/**
	 * Always records the index for the next open, then switches live when playing. Soft modes need
	 * at least two streams, else -999. Hard mode returns 0.
	 */
	public int changeAudioChannel(int index)
	{
		int result = 0;
		mPlayerParametersLib.set("audioIndex", index);
		if (playState == state_play)
		{
			if (decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec)
			{
				int channelCount = nativeGetAudioChannelCount();
				if (channelCount >= 2)
				{
					result = nativeChangeAudioChannel(index);
				} else
				{
					result = -999;
				}
			} else if (decodeMode == decode_mode_hard)
			{
				// On SDK above 18, or x86 TV, MediaPlayer switches tracks itself; otherwise its
				// audio is muted and the stream is played as a native side stream.
				if((CPUInfo.isX86 && Global.isTv) || sdkVersion > 18)
				{
					if(sdkVersion >= 16)
					{
						TrackInfo[] trackInfo = mMediaPlayer.getTrackInfo();
						int audioTrackCount = 0;
						for (int i = 0; i < trackInfo.length; i++)
						{
							if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
							{
								audioTrackCount++;
							}
							if(audioTrackCount > 1)
							{
								break;
							}
						}
						if (audioTrackCount > 1)
						{
							int flag = 0;
							// index counts audio tracks only: with tracks [video, audio, audio],
							// index 1 selects track 2.
							for (int i = 0; i < trackInfo.length; i++)
							{
								if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
								{
									if (flag == index)
									{
										mMediaPlayer.selectTrack(i);
										break;
									}
									flag++;
								}
							}
						}
					}
				}
				else
				{
					// Muting keeps MediaPlayer's own audio from sounding with the side stream
					// exchangeAudio opens.
					closeMediaPlayerVolume();
					exchangeAudio(0, index);
				}
			}
		}
		return result;
	}

	/**
	 * Records the index for the next open; only soft modes switch live, and hard mode returns 0.
	 */
	public int changeSubtitle(int index)
	{
		int result = 0;
		mPlayerParametersLib.set("subtitleIndex", index);
		if (playState == state_play)
		{
			if (decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec)
			{
				result = nativeChangeSubtitle(index);
			} else if (decodeMode == decode_mode_hard)
			{
			}
		}
		return result;
	}

	public String scanMediaFile(String filePath, String savePath, int time, int width, int height, int amount)
	{
		return nativeScanMediaFile(filePath, savePath, time, width, height, amount);
	}

	/**
	 * null unless playing in a soft mode.
	 */
	public byte[] getSubtitle()
	{
		byte[] subtitle = null;

		if (playState == state_play)
		{
			if (decodeMode == decode_mode_soft || decodeMode==decode_mode_mediacodec)
			{
				subtitle = nativeGetSubtitle();
			} else if (decodeMode == decode_mode_hard)
			{
			}
		}
		return subtitle;
	}

	public int getPlayState()
	{
		return playState;
	}

	// ============Hard Decode============
	private void initMediaPlayer(String path)
	{
		// Any earlier player is released first. Listeners are attached before setDataSource and
		// prepareAsync so no event is missed, and a failure posts msg_on_error, which leads to a
		// decode mode change.
		try
		{
			Log.e("Player","init mediaplayer..........");
			if (mMediaPlayer == null)
			{
				mMediaPlayer = new MediaPlayer();
			} else
			{
				stopMediaPlayer();
				mMediaPlayer = new MediaPlayer();
			}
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
		} catch (Exception e)
		{
			e.printStackTrace();
			mHandler.sendEmptyMessage(msg_on_error);
		}
	}

	/**
	 * Builds a player if none exists, then starts it only if it is not already playing.
	 */
	private void startMediaPlayer()
	{
		if (mMediaPlayer == null && currentPath != null)
		{
			initMediaPlayer(currentPath);
		}
		if (mMediaPlayer != null)
		{
			if (!mMediaPlayer.isPlaying())
			{
				mMediaPlayer.start();
			}
		}
	}

	private void pauseMediaPlayer()
	{
		if (mMediaPlayer != null)
		{
			if (mMediaPlayer.isPlaying())
			{
				mMediaPlayer.pause();
			}
		}
	}

	/**
	 * Release and nulling always happen even when stop throws, so isPlayingOrPreparing turns false
	 * afterwards.
	 */
	private void stopMediaPlayer()
	{
		if (mMediaPlayer != null)
		{
			try
			{
				mMediaPlayer.setDisplay(null);
				mMediaPlayer.stop();
			} catch (Exception e)
			{
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * position is in seconds here; MediaPlayer takes milliseconds.
	 */
	private void seekMediaPlayerTo(int position)
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.seekTo(position * 1000);
		}
	}
	
	/**
	 * Only has effect in hard mode with a live player.
	 */
	public void closeMediaPlayerVolume()
	{
		if(decodeMode == decode_mode_hard && mMediaPlayer !=null)
		{
			mMediaPlayer.setVolume(0.0f, 0.0f);
		}
	}
	
	private void openMediaPlayerVolume()
	{
		if(decodeMode == decode_mode_hard && mMediaPlayer !=null)
		{
			mMediaPlayer.setVolume(1.0f, 1.0f);
		}
	}

	/**
	 * Stored for initSurfaceView, which sets "isLive" again before each open, and written to the
	 * parameters now.
	 */
	public void setIsLive(boolean live)
	{
		isLive = live;
		mPlayerParametersLib.set("isLive", live ? 1 : 0);
	}

	private void initSurfaceView(SurfaceHolder holder, int decodeType)
	{
		// Runs on a SoftDecodeThread. Side streams are closed first because they are bound to the
		// previous open.
		mSurfaceHolder = holder;
		if (mSurfaceHolder != null)
		{
			if (SoftDecodeSAManager.getInstanceOf().isDecodingBySoft())
			{
				stopSA();
			}
			mOpenResult = -1;
			if (currentPath != null)
			{
				// MediaCodec is disabled for type_decode_all and for any online path, even when
				// this thread was started for mediacodec.
				if(decodeType == SoftDecodeThread.type_decode_all || 
						LocalDecodeModelLib.getInstance(mContext).checkIsOnlineVideo(currentPath))
				{
					mPlayerParametersLib.set("mediacodecDecode", 0);
				}
				else if(decodeType == SoftDecodeThread.type_decode_media_codec)
				{
					mPlayerParametersLib.set("mediacodecDecode", 1);
				}
				mPlayerParametersLib.set("cpuCount", Global.selectCPUCount);
			
				if(isLive)
				{
					mPlayerParametersLib.set("isLive", 1);
				}
				if(isStreaming)
				{
					mPlayerParametersLib.set("downloadingPlaying", 1);
				}
				else
				{
					mPlayerParametersLib.set("downloadingPlaying", 0);
				}
				String params = mPlayerParametersLib.getParameters();
				mOpenResult = nativeOpen2(currentPath, sdkVersion, params);
			}
			// The open result decides the real mode: 0 is soft, any positive value is mediacodec.
			if(mOpenResult >= 0)
			{
				if(mOpenResult == 0)
				{
					decodeMode = decode_mode_soft;
				}
				else
				{
					decodeMode = decode_mode_mediacodec;
				}
				
				// Each pass sleeps 50 ms, so 60 passes wait 3 s for local files. Streams wait 100
				// passes (5 s), or with a 10 s timeout 10*1000*2/50 = 400 passes (20 s).
				int count = 60;
				if (isStreaming)
				{
					if (connectionTime > 5)
					{
						count = (connectionTime * 1000 * 2) / 50;
					} else
					{
						count = (100);
					}
				}
				while (count-- > 0)
				{
					try
					{
						Thread.sleep(50);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					videoHeight = nativeGetHeight();
					videoWidth = nativeGetWidth();
					// A stream only accepts the size after waitBuffering is cleared, so the poll
					// waits out initial buffering; music files are accepted without a size.
					if (!isStreaming || !waitBuffering)
					{
						if ((videoHeight > 0 && videoWidth > 0) || LocalDecodeModelLib.checkIsMusic(currentPath))
						{
							mHandler.sendEmptyMessage(msg_set_size);
							hasNativeOpened = true;
							// With a listener this returns at once; without one the break leads to
							// the final check, so success posts msg_after_changed exactly once
							// either way.
							if (mOnVideoStateChangedListener != null)
							{
								mHandler.sendEmptyMessage(msg_after_changed);
								return;
							}
							break;
						}
					}
				}
			}
		}
		// Also reached when the poll ran out without a size; a successful open still counts as
		// loaded.
		if (mOpenResult >= 0)
		{
			mHandler.sendEmptyMessage(msg_after_changed);
		} else
		{
			mHandler.sendEmptyMessage(msg_on_close);
		}
	}

	/**
	 * Keeps videoWidth and videoHeight current and fixes the holder to the frame size.
	 */
	OnVideoSizeChangedListener mOnVideoSizeChangedListener = new OnVideoSizeChangedListener()
	{

		@Override
		public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
		{
			videoWidth = width;
			videoHeight = height;
			if (getHolder() != null)
			{
				getHolder().setFixedSize(width, height);
			}
		}
	};

	/**
	 * Does not start playback; start() must be called, for example from the state listener.
	 */
	OnPreparedListener mOnPreparedListener = new OnPreparedListener()
	{

		@Override
		public void onPrepared(MediaPlayer mediaPlayer)
		{
			if (mediaPlayer != null)
			{
				videoHeight = mediaPlayer.getVideoHeight();
				videoWidth = mediaPlayer.getVideoWidth();
				mHandler.sendEmptyMessage(msg_after_changed);
				// Runs after the message is posted and appends another flag field to videoParams.
				initSoftDecodeAudioOrSub(softDecodeFlag);
			}
		}
	};

	/**
	 * A completion reported at position 0 is ignored; otherwise playback is stopped and reported
	 * as finished.
	 */
	OnCompletionListener mOnCompletionListener = new OnCompletionListener()
	{

		@Override
		public void onCompletion(MediaPlayer mp)
		{
			final int current = mp.getCurrentPosition();
			if(current > 0)
			{
				stop();
				if (mOnVideoStateChangedListener != null)
				{
					mOnVideoStateChangedListener.onPlayFinished(currentPath);
				}
			}
		}
	};

	/**
	 * Error handling runs on the handler thread. Returning false lets MediaPlayer also call the
	 * completion listener.
	 */
	OnErrorListener mOnErrorListener = new OnErrorListener()
	{

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			mHandler.sendEmptyMessage(msg_on_error);
			return false;
		}
	};

	/**
	 * Turns the percent into seconds and compares it with the buffer time plus position. At 50% of
	 * 600000 ms, 300 s are buffered; at position 290000 ms, 300 > 5 + 290 ends buffering.
	 */
	OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener()
	{
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent)
		{
			bufferedSize = percent;
			currentBufferedTime = (bufferedSize * getDuration()) / 100000;
			if (currentBufferedTime > bufferingTime + getCurrentPosition() / 1000)
			{
				onBufferEnd();
			} else
			{
				onBufferStart();
			}
		}
	};

	/**
	 * Only hard mode seeks side streams here, at the position MediaPlayer reached.
	 */
	OnSeekCompleteListener mOnSeekCompleteListener = new OnSeekCompleteListener()
	{

		@Override
		public void onSeekComplete(MediaPlayer mp)
		{
			if (decodeMode == decode_mode_hard)
			{
				seekSA(mp.getCurrentPosition());
			}
		}
	};

	// ============Hard Decode============

	// native interface
	native int nativePlay();

	native int nativePause();

	native void nativeSetSurface(Surface javaSurface, int width, int height);

	native int nativeClose();

	native int nativeGetDuration();

	native int nativeGetCurrentTime();

	native int nativeGetBufferSize();

	native int nativeSeekTo(int new_position);

	native void nativeAppendPlayURL(String path);

	native int nativeGetWidth();

	native int nativeGetHeight();

	native int nativeGetBufferStatus();

	native int nativeChangeAudioChannel(int streamIndex);

	native int nativeChangeSubtitle(int subStream);

	native int nativeGetAudioChannelCount();

	native byte[] nativeGetSubtitle();

	native int nativeOpen(String path, int sdkVersion, String params);

	native int nativeOpen2(String path, int sdkVersion, String params);
	
	native int nativeLoadFFmpegLib(String storePath, String fileName);

	native void nativeSetBufferTime(int second);

	native String nativeGetMediaInfo();

	native String nativeScanMediaFile(String filePath, String savePath, int time, int width, int height, int amount);

	native String nativeGetSAInfo(int beanIndex);

	/**
	 * type 1 is used for side audio and type 3 for subtitles in this class; beanIndex is the index
	 * SoftDecodeSAManager assigned.
	 */
	native int nativeOpenSA(String path, int type, int beanIndex, int streamIndex, int currentTime);

	native int nativePlaySA(int beanIndex);

	native int nativePauseSA(int beanIndex);

	native int nativeCloseSA(int beanIndex);

	native int nativeSeekSA(int beanIndex, int currentTime);

	native void nativeExchangeSA(int beanIndex, int streamIndex, int currentTime);

	native int nativeGetSubtitleType(int beanIndex);

	native String nativeGetSubtitleBuffer(int beanIndex, int currentTime);

	native int nativeSetSubtitleBuffer(int beanIndex, ByteBuffer byteBuffer);

	// ============Soft Decode=============
	// 便于Player层直接使用
	public String getCurrentExtSubtitleSize(String path, int currentTime, int sourceType, int streamIndex)
	{
		// Looks for an open subtitle bean (type 3); null when none is open.
		String subtitleSize = null;
		int beanIndex = SoftDecodeSAManager.getInstanceOf().getBeanIndexOf(path, 3, sourceType, streamIndex);
		if (beanIndex != -1)
		{
			subtitleSize = nativeGetSubtitleBuffer(beanIndex, currentTime);
		}
		return subtitleSize;
	}

	/**
	 * The bean index goes to native code unchecked, so -1 is passed through when no bean is open.
	 */
	public String getCurrentExtSubtitleInfo(String path, int sourceType, int streamIndex)
	{
		int beanIndex = SoftDecodeSAManager.getInstanceOf().getBeanIndexOf(path, 3, sourceType, streamIndex);
		String subtitleInfo = nativeGetSAInfo(beanIndex);
		return subtitleInfo;
	}

	/**
	 * Joins the current text of each open text subtitle, each followed by "<br>".
	 */
	public String getCurrentSubtitle(int currentTime)
	{
		StringBuffer subtitlesText = new StringBuffer();
		ArrayList<SoftDecodeSAData> textsubList = SoftDecodeSAManager.getInstanceOf().getAllTextSubtitleData();
		for (int i = 0; i < textsubList.size(); i++)
		{
			subtitlesText.append(nativeGetSubtitleBuffer(textsubList.get(i).beanIndex, currentTime)).append("<br>");
		}
		return subtitlesText.toString();
	}

	/**
	 * Native code returns the size as text such as "320X240\n"; the pixels are read from the
	 * bean's byteBuffer as ints into an ARGB_8888 bitmap. null when no image subtitle or size is
	 * available.
	 */
	public Bitmap getCurrentImageSubtitle(int currentTime)
	{
		Bitmap subitleBmp = null;
		SoftDecodeSAData saData = SoftDecodeSAManager.getInstanceOf().getImageSubtitleData();
		if (saData != null)
		{
			String subSize = nativeGetSubtitleBuffer(saData.beanIndex, currentTime);
			if (subSize != null && saData.byteBuffer != null)
			{
				// Newlines are removed and the text is split on the letter X; anything but two
				// parts gives no bitmap.
				String[] sizeSt = subSize.replaceAll("\n", "").split("X");
				if (sizeSt != null && sizeSt.length == 2)
				{
					// The int view follows the byte buffer's own byte order, and createBitmap
					// needs at least width times height ints.
					IntBuffer intbuffer = saData.byteBuffer.asIntBuffer();
					int[] varcode = new int[intbuffer.limit()];
					intbuffer.get(varcode);
					subitleBmp = Bitmap.createBitmap(varcode, Global.parseInt(sizeSt[0]), Global.parseInt(sizeSt[1]), Config.ARGB_8888);
				}
			}
		}
		return subitleBmp;
	}

	public void openImageSubtitle(String SAPath, int sourceType, int streamIndex)
	{
		openSA(SAPath, 3, sourceType, streamIndex);
	}

	private ArrayList<Integer> beanIdStack = new ArrayList<Integer>();

	/**
	 * Adds a bean only when none matches path, type, source and stream, then opens it at the
	 * current position; readiness arrives later through onSAPrepared.
	 */
	public void openSA(String SAPath, int type, int sourceType, int streamIndex)
	{
		{
			if (SoftDecodeSAManager.getInstanceOf().getBeanIndexOf(SAPath, type, sourceType, streamIndex) == -1)
			{
				int beanIndex = SoftDecodeSAManager.getInstanceOf().addBeanOf(SAPath, type, sourceType, streamIndex);
				int res = nativeOpenSA(SAPath, type, beanIndex, streamIndex, getCurrentPosition());
				// A failed open removes the bean again so the manager lists no stream that was
				// never opened.
				if (res < 0)
				{
					SoftDecodeSAManager.getInstanceOf().removeBeanOf(beanIndex);
				}
			}
		}
	}

	public void closeSA(String SAPath, int type, int sourceType, int streamIndex)
	{
		{
			int beanIndex = SoftDecodeSAManager.getInstanceOf().getBeanIndexOf(SAPath, type, sourceType, streamIndex);
			closeSAOf(beanIndex);
		}
	}

	/**
	 * -1 is ignored; the bean is removed from the manager before the native close.
	 */
	private void closeSAOf(int beanIndex)
	{
		if (beanIndex != -1)
		{
			SoftDecodeSAManager.getInstanceOf().removeBeanOf(beanIndex);
			nativeCloseSA(beanIndex);
		}
	}

	// 播放
	private void startSA()
	{
		// Takes the manager's current list each time, so streams opened since the last call are
		// included.
		beanIdStack = SoftDecodeSAManager.getInstanceOf().getAllBeanIndexList();
		for (int i = 0; i < beanIdStack.size(); i++)
		{
			nativePlaySA(beanIdStack.get(i));
		}
	}

	// 暂停
	private void pauseSA()
	{
		beanIdStack = SoftDecodeSAManager.getInstanceOf().getAllBeanIndexList();
		for (int i = 0; i < beanIdStack.size(); i++)
		{
			nativePauseSA(beanIdStack.get(i));
		}
	}

	// 停止
	private void stopSA()
	{
		// Closes every native stream, then empties the manager so later lookups return -1.
		beanIdStack = SoftDecodeSAManager.getInstanceOf().getAllBeanIndexList();
		for (int i = 0; i < beanIdStack.size(); i++)
		{
			nativeCloseSA(beanIdStack.get(i));
		}
		SoftDecodeSAManager.getInstanceOf().removeAll();
		beanIdStack.clear();
	}

	private void seekSA(int time)
	{
		// Beans not yet prepared are skipped; onSAPrepared seeks them once they are ready.
		beanIdStack = SoftDecodeSAManager.getInstanceOf().getAllBeanIndexList();
		for (int i = 0; i < beanIdStack.size(); i++)
		{
			// 是否打开完成
			// (null: a side stream whose open failed on another thread meanwhile is gone)
			SoftDecodeSAData bean = SoftDecodeSAManager.getInstanceOf().getBeanOf(beanIdStack.get(i));
			if (bean != null && bean.initFinished)
			{
				seekSAOf(beanIdStack.get(i), time);
			}
		}
	}

	private void seekSAOf(int index, int time)
	{
		nativeSeekSA(index, time);
	}

	/**
	 * Closes the bean for the current audio index (source type 0), opens the requested stream and
	 * records it as current.
	 */
	private void exchangeAudio(int sourceType, int streamIndex)
	{
		int currentBeanIndex = SoftDecodeSAManager.getInstanceOf().getBeanIndexOf(currentPath, 1, 0, audioIndex);
		if (currentBeanIndex != -1)
		{
			closeSAOf(currentBeanIndex);
		}
		openSA(currentPath, 1, sourceType, streamIndex);
		audioIndex = streamIndex;
	}

	/**
	 * Reuses an open bean for the same path and stream by telling native code to switch at the
	 * current position; otherwise opens a new one.
	 */
	public void exchangeSubtitle(String path, int sourceType, int streamIndex)
	{
		{
			int currentBeanIndex = SoftDecodeSAManager.getInstanceOf().getBeanIndexOf(path, 3, sourceType, streamIndex);
			if (currentBeanIndex == -1)
			{
				openSA(path, 3, sourceType, streamIndex);
			} else
			{
				nativeExchangeSA(currentBeanIndex, streamIndex, getCurrentPosition());
			}
		}
	}

	/**
	 * Marks the bean ready, and for subtitles (type 3) records the subtitle type and sends its
	 * info to baseHandler. Then seeks the bean to the current position.
	 */
	public void onSAPrepared(int beanIndex, int type)
	{
		SoftDecodeSAManager.getInstanceOf().getBeanOf(beanIndex).initFinished = true;

		if (type == 3)
		{
			int subType = nativeGetSubtitleType(beanIndex);
			SoftDecodeSAManager.getInstanceOf().getBeanOf(beanIndex).subtitleType = subType;
			// Subtitle type 1 gets the bean's byteBuffer, the buffer getCurrentImageSubtitle later
			// reads pixels from.
			if (subType == 1)
			{
				nativeSetSubtitleBuffer(beanIndex, SoftDecodeSAManager.getInstanceOf().getBeanOf(beanIndex).byteBuffer);
			}

			String subtitleInfo = nativeGetSAInfo(beanIndex);
			if (baseHandler != null)
			{
				Message msg = new Message();
				msg.obj = subtitleInfo;
				msg.what = 1117;
				baseHandler.sendMessage(msg);
			}
		}

		// Also runs for audio beans, aligning a stream opened in the meantime with playback.
		seekSAOf(beanIndex, getCurrentPosition());
	}

	// ==================================================

	public void setBaseHandler(Handler baseHandler) {
		this.baseHandler = baseHandler;
	}

	/**
	 * initSurfaceView overwrites "cpuCount" with Global.selectCPUCount before each open.
	 */
	public void setCpuCount(int count)
	{
		mPlayerParametersLib.set("cpuCount", count);
	}

	private OnVideoStateChangedListener mOnVideoStateChangedListener = null;

	/**
	 * In seconds; stored in the parameters for the native player and used by the buffering checks
	 * in this class.
	 */
	public void setBufferedTime(int second)
	{
		mPlayerParametersLib.set("bufferTime", second);
		bufferingTime = second;
	}

	/**
	 * 1 when the download is at most bufferingTime seconds ahead of playback, else -1. 100 s
	 * downloaded at position 97000 ms gives 3 <= 5, so 1.
	 */
	private int getBufferStatus()
	{
		int status = -1;
		StreamingDownloadData tmpData = getBufferingData();
		if (tmpData != null)
		{
			if (tmpData.currentTime - getCurrentPosition() / 1000 <= bufferingTime)
			{
				status = 1;
			}
		}
		return status;
	}

	/**
	 * Seconds downloaded by the buffering task, or 0 when there is none.
	 */
	public int getBufferedTime()
	{
		int time = 0;
		StreamingDownloadData tmpData = getBufferingData();
		if (tmpData != null)
		{
			time = tmpData.currentTime;//秒
		}
		return time;
	}

	/**
	 * Both post to mHandler, so the BufferListener runs on the handler thread.
	 */
	public void onBufferStart()
	{
		Log.e("", "onBufferStart(");
		mHandler.sendEmptyMessage(msg_buffer_start);
	}

	public void onBufferEnd()
	{
		mHandler.sendEmptyMessage(msg_buffer_end);
	}

	/**
	 * Zero or negative values are ignored; used by the next buffer or download start and by the
	 * size poll length.
	 */
	public void setTimeout(int second)
	{
		if (second > 0)
		{
			connectionTime = second;
		}
	}

	private BufferListener mBufferListener;

	/**
	 * Read by stopPlay to decide whether to save the stream's download state.
	 */
	private boolean saveBufferInfo = true;

	private Object waitObject = new Object();

	public void setBufferListener(BufferListener mBufferListener)
	{
		this.mBufferListener = mBufferListener;
	}

	public void setSaveBufferInfoOrNot(boolean save)
	{
		saveBufferInfo = save;
	}
	
	/**
	 * A download separate from the playback buffer; fileSavePath lets getDownloadData find it
	 * later.
	 */
	public void startDownload(String streamUrl, String savePath, boolean isLive, int startTime)
	{
		fileSavePath = savePath;
		mStreamingDownloadManager.startDownload(streamUrl, savePath, startTime, isLive, connectionTime, mMoboDownloadListener);
	}
	
	/**
	 * Only while streaming; the task is looked up by userSetPath and fileSavePath.
	 */
	public void stopDownload()
	{
		if(isStreaming)
		{
			mStreamingDownloadManager.stopDownload(getDownloadData().id);
		}
	}
	
	public void stopBuffering()
	{
		if(isStreaming)
		{
			mStreamingDownloadManager.stopBuffer(getBufferingData().id);
		}
	}
	
	public void deleteDownloadTask(boolean deleteFile)
	{
		if(isStreaming)
		{
			mStreamingDownloadManager.removeDownload(getDownloadData().id, deleteFile);
		}
	}

	/**
	 * Drives streamed playback from download progress, in seconds.
	 */
	MoboDownloadListener mMoboDownloadListener = new MoboDownloadListener()
	{

		@Override
		public void onDownloadProgressChanged(StreamingDownloadData data, int currentTime)
		{
			// Playback position in seconds, compared with the downloaded seconds below.
			int current = getCurrentPosition() / 1000;
			if (mBufferListener != null)
			{
				mBufferListener.onBufferProgressChanged(data.currentTime, data.duration);
			}
			
			Log.e("MoboVideoView", "current=" + data.currentTime + "&&&startTime=" + data.startTime);
			// Enough is buffered once at least bufferingTime seconds are downloaded past the
			// start: startTime 0 and currentTime 5 meet a 5-second buffer time.
			if (data.currentTime - data.startTime >= bufferingTime)
			{
				// The first time only clears waitBuffering, which lets the size poll in
				// initSurfaceView finish the open.
				if (waitBuffering)
				{
					startPlayAfterBuffer(data);
				} else if (getPlayState() != state_play && hasNativeOpened)
				{
					if (mBufferListener != null)
					{
						sendMessage(msg_buffer_end, 0, 0, data.failedMsg);
					} else if (getPlayState() != state_pause || pausedForBuffering)
					{
						pausedForBuffering = false;
						start();
					}
				}
			} else
			{
				// Below the threshold only running playback reacts, after initial buffering.
				if (!waitBuffering)
				{
					if (getPlayState() == state_play )
					{
						if (mBufferListener != null)
						{
							sendMessage(msg_buffer_start, 0, 0, data.failedMsg);
						} else if(current >= data.currentTime)
						{
							pause();
							pausedForBuffering = true;
						}
					}
				}
			}
		}

		// The whole file is local now, so playback switches to it and reloads with arg1 0, which
		// resetDecode turns into hard mode.
		@Override
		public void onDownloadFinished(StreamingDownloadData data)
		{
			if (waitBuffering)
			{
				if (checkFileValidate(data.fileSavePath))
				{
					setVideoPath(data.fileSavePath);
					sendMessage(msg_reset_decode, 0, 0, null);
				}
			} else if (getPlayState() != state_play)
			{
				// When not playing and not waiting, only the end of buffering is reported.
				sendMessage(msg_buffer_end, 0, 0, data.failedMsg);
			}else if (checkFileValidate(data.fileSavePath))
			{
				setVideoPath(data.fileSavePath);
				sendMessage(msg_reset_decode, 0, 0, null);
			}
		}

		// The failure message goes to the handler, which reports it to the buffer listener or as
		// playFailed.
		@Override
		public void onDownloadFailed(StreamingDownloadData data)
		{
			sendMessage(msg_buffer_failed, 0, 0, data.failedMsg);
		}

		// Reported as a buffering start with no message.
		@Override
		public void onBuffering()
		{
			sendMessage(msg_buffer_start, 0, 0, null);
		}

	};

	/**
	 * True only while playback is paused by the download listener; cleared by pause() and by the
	 * listener's own resume.
	 */
	private boolean pausedForBuffering = false;

	/**
	 * Only clears waitBuffering; playback begins through the size poll, which was waiting for
	 * this.
	 */
	private void startPlayAfterBuffer(StreamingDownloadData tmpData)
	{
		waitBuffering = false;
	}

	
	/**
	 * null when the manager has no task for the path and buffer file.
	 */
	private StreamingDownloadData getBufferingData()
	{
		return mStreamingDownloadManager.getDownloadDataOfUrl(userSetPath, bufferSavePath);
	}

	private StreamingDownloadData getDownloadData()
	{
		return mStreamingDownloadManager.getDownloadDataOfUrl(userSetPath, fileSavePath);
	}
	/**
	 * Stops the buffering task if one is known; nothing happens when none is found.
	 */
	private void stopTempBufferThread()
	{
		StreamingDownloadData currentData = getBufferingData();
		if (currentData != null)
		{
			mStreamingDownloadManager.stopDownload(currentData.id);
		}
	}

	/**
	 * Posts instead of calling the listener so it runs on the handler thread.
	 */
	public void onPlayFinished()
	{
		sendMessage(msg_play_finished, 0, 0, null);
	}
	
	/**
	 * A new Message each time, so messages already posted are never changed.
	 */
	private void sendMessage(int what, int arg1, int arg2, Object obj)
	{
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
}
