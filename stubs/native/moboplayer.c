/*
 * Stand-in for the native player library (the FFmpeg-based player that the app unpacks through
 * DecRawso and MoboVideoView.loadNativeLibs loads): every native method of MoboVideoView,
 * MoboVideoView_backup and the JNI facades codec.SubtitleJni and codec.ScreenShotLibJni. It plays
 * nothing and answers the failure values the Java already handles: an open fails (-1), a media
 * scan finds nothing (null), a side stream does not open (-1), a frame grab saves nothing (the
 * listener hears onBitmapCreatedFailed), every query answers 0 or null.
 * scripts/prepare-android.sh builds it with gcc into target/native/libmoboplayer.so.
 */
#include <jni.h>
#include <stddef.h>

#define FAIL (-1)

#define JNI(cls, ret, name, ...) \
	JNIEXPORT ret JNICALL Java_com_talrolio_moboplayer_android_nil_##cls##_##name( \
		JNIEnv *env, jobject self, ##__VA_ARGS__)

/* MoboVideoView only */
#define MVV(ret, name, body, ...) JNI(MoboVideoView, ret, name, ##__VA_ARGS__) body

/* MoboVideoView and MoboVideoView_backup alike */
#define BOTH(ret, name, body, ...) \
	JNI(MoboVideoView, ret, name, ##__VA_ARGS__) body \
	JNI(MoboVideoView_1backup, ret, name, ##__VA_ARGS__) body

/* Main stream: nothing opens, so nothing plays, seeks or has a size. */
BOTH(jint, nativeOpen, { return FAIL; }, jstring path, jint sdkVersion, jstring params)
MVV(jint, nativeOpen2, { return FAIL; }, jstring path, jint sdkVersion, jstring params)
BOTH(void, nativeAppendPlayURL, {}, jstring path)
BOTH(void, nativeSetSurface, {}, jobject surface, jint width, jint height)
BOTH(jint, nativePlay, { return FAIL; })
BOTH(jint, nativePause, { return FAIL; })
BOTH(jint, nativeSeekTo, { return FAIL; }, jint position)
BOTH(jint, nativeClose, { return 0; })
BOTH(jint, nativeGetDuration, { return 0; })
BOTH(jint, nativeGetCurrentTime, { return 0; })
BOTH(jint, nativeGetBufferSize, { return 0; })
MVV(jint, nativeGetBufferStatus, { return 0; })
MVV(void, nativeSetBufferTime, {}, jint second)
BOTH(jint, nativeGetWidth, { return 0; })
BOTH(jint, nativeGetHeight, { return 0; })
BOTH(jint, nativeGetAudioChannelCount, { return 0; })
BOTH(jint, nativeChangeAudioChannel, { return FAIL; }, jint streamIndex)
BOTH(jint, nativeChangeSubtitle, { return FAIL; }, jint streamIndex)
BOTH(jbyteArray, nativeGetSubtitle, { return NULL; })
BOTH(jstring, nativeGetMediaInfo, { return NULL; })

/* FFmpeg is not there, and a scan finds nothing. */
BOTH(jint, nativeLoadFFmpegLib, { return FAIL; }, jstring storePath, jstring fileName)
BOTH(jstring, nativeScanMediaFile, { return NULL; },
	jstring filePath, jstring savePath, jint a, jint b, jint c, jint d)

/* Side streams (separate audio and subtitles): none opens. */
BOTH(jint, nativeOpenSA, { return FAIL; },
	jstring path, jint type, jint beanIndex, jint streamIndex, jint currentTime)
BOTH(jint, nativePlaySA, { return FAIL; }, jint beanIndex)
BOTH(jint, nativePauseSA, { return FAIL; }, jint beanIndex)
BOTH(jint, nativeCloseSA, { return FAIL; }, jint beanIndex)
BOTH(jint, nativeSeekSA, { return FAIL; }, jint beanIndex, jint currentTime)
BOTH(void, nativeExchangeSA, {}, jint beanIndex, jint streamIndex, jint currentTime)
BOTH(jstring, nativeGetSAInfo, { return NULL; }, jint beanIndex)
BOTH(jint, nativeGetSubtitleType, { return 0; }, jint beanIndex)
BOTH(jstring, nativeGetSubtitleBuffer, { return NULL; }, jint beanIndex, jint currentTime)
BOTH(jint, nativeSetSubtitleBuffer, { return FAIL; }, jint beanIndex, jobject byteBuffer)

/* codec.SubtitleJni */
JNI(codec_SubtitleJni, jint, loadFFmpegLibs, jstring storePath, jstring ffmpegName)
{
	return FAIL;
}

/* codec.ScreenShotLibJni: no frame is saved; the facade's listener hears so. */
static jint frame_failed(JNIEnv *env, jobject self, jstring videoPath)
{
	jmethodID failed = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self),
		"onBitmapCreatedFailed", "(Ljava/lang/String;)V");
	if (failed != NULL)
		(*env)->CallVoidMethod(env, self, failed, videoPath);
	return FAIL;
}

JNI(codec_ScreenShotLibJni, jint, getScreenShot,
	jstring videoPath, jstring savePath, jint timeSec, jint width, jint height)
{
	return frame_failed(env, self, videoPath);
}

JNI(codec_ScreenShotLibJni, jint, getKeyFrameScreenShot,
	jstring videoPath, jstring imagePath, jint timeSec, jint width, jint height)
{
	return frame_failed(env, self, videoPath);
}

JNI(codec_ScreenShotLibJni, jint, getIDRFrameThumbnail,
	jstring videoPath, jstring imagePath, jint width, jint height)
{
	return frame_failed(env, self, videoPath);
}
