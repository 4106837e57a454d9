/*
 * Drives playback on a second display, with this full-screen landscape activity acting as the
 * controller. The video view, subtitle view and presentation belong to a bound
 * DualControllerService, while this screen holds the touch controls, seek bar, playlist and status
 * bar. onCreate reads the path, start index, local playlist and online data from the launching
 * intent and then runs init. init builds the views and settings and binds the service, passing the
 * decode mode, play flag, track choices and path as extras. Once onServiceConnected hands back the
 * service's views, startPlay attaches the state listener and shows the presentation. Each
 * refrushScreen call then updates progress, battery, subtitles and end-of-file handling from the
 * shared fields.
 */
package com.talrolio.moboplayer.android.nil.utils.dualdiaplay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.adapter.PlayerListAdapter;
import com.talrolio.moboplayer.android.nil.data.video.OnlineVideoData;
import com.talrolio.moboplayer.android.nil.lib.BatteryInfo;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;
import com.talrolio.moboplayer.android.nil.lib.M3u8ParseLib;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.service.DualControllerService;
import com.talrolio.moboplayer.android.nil.view.HoloImageView;
import com.talrolio.moboplayer.android.nil.view.QuickSeekView;
import com.talrolio.moboplayer.android.nil.view.VerticalGallery;

import java.util.ArrayList;

public class DualControllerActivity extends DualParentActivity implements
        ServiceConnection {
    /**
     * Set in onServiceConnected. The service hands this activity its video view, subtitle view and
     * presentation through it, so it is null until the bind completes.
     */
    DualControllerService.DualControllerBinder binder;
    /**
     * True once any bindService call has succeeded. initVideoView ORs each new result into it, so
     * a later failed bind cannot clear it, and onDestroy uses it to decide whether to unbind.
     */
    private boolean bound;

    /**
     * Order matters here. initViews and initSetting read currentVideoPath for the music check and
     * the per-video preference keys, so onCreate must settle the path first. startPlayService
     * comes after both because it binds the service, and that connection leads to startPlay and
     * setViewsVisiblity, which use the views built here.
     */
    @Override
    protected void init() {
        initData();
        initViews();
        initSetting();
        startPlayService();
        onPlayListButtonClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("DualParentActivity", "onCreate");
        // Set before super.onCreate so it is already in place for anything the parent runs during
        // creation.
        dualstate = true;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setIsVerticleDefault();

        setContentView(R.layout.activity_dual_player);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 强制横屏

        // The intent carries a path, a start index that defaults to 0, an optional local playlist
        // and optional online data. Any of them may be absent.
        currentVideoPath = getIntent().getStringExtra(
                "key_video_path");
        playingIndex = getIntent().getIntExtra("playingIndex", 0);
        playList = (ArrayList) getIntent()
                .getSerializableExtra("key_video_data_of_local");
        mOnlineVideoData = (OnlineVideoData) getIntent()
                .getSerializableExtra("key_video_data_of_online");
        mLocalDecodeModelLib = new LocalDecodeModelLib(this);

        // An online item without an explicit path plays from its own videoUri.
        if (currentVideoPath == null && mOnlineVideoData != null) {
            currentVideoPath = mOnlineVideoData.videoUri;
        }

        // With no playlist, no path and no online data there is nothing to play, so the activity
        // closes before any view or service is set up. release then finds a null path and skips
        // its cleanup.
        if ((playList == null || playList.size() == 0)
                && currentVideoPath == null && mOnlineVideoData == null) {
            finish();
            return;
        } else {
            if (playList == null || playList.size() == 0) {
                if (playList == null)
                    playList = new ArrayList<>();
                // A local m3u or m3u8 file, meaning one whose path does not start with http, is
                // handed to M3u8ParseLib with mHandler. This method then returns without calling
                // init. For example, a stored list.m3u8 takes this path, while an http URL ending
                // in .m3u8 falls through to init.
                if ((currentVideoPath.endsWith("m3u") || currentVideoPath
                        .endsWith("m3u8")) && !currentVideoPath.startsWith("http")) {
                    new M3u8ParseLib(mHandler).parse(currentVideoPath);
                    return;
                }
            } else {
                currentLocalVideoData = playList.get(playingIndex);
                currentVideoPath = currentLocalVideoData.absPath;
            }
            init();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding happens whenever a bind was made, even if no connection has arrived yet.
        if (bound) {
            bound = false;
            unbindService(this);
        }
    }

    @Override
    protected void release() {
        // Cleanup is skipped when no path was ever set, which is the case where onCreate finished
        // early.
        if (currentVideoPath != null) {
            cancelTimer();

            if (mBatteryInfo != null) {
                mBatteryInfo.uninitBatteryInfo();
                // Nulled after uninit so a second release call does not uninitialise it again.
                mBatteryInfo = null;
            }
            releaseScreenOnSetting();
            if (player_seek_image != null) {
                player_seek_image.reSet();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initViews() {

        // Built here but not added to any layout in this method; musicParams centres it wherever
        // it is placed.
        music_bg = new ImageView(this);
        music_bg.setBackgroundResource(R.drawable.player_tv_bg);
        musicParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        musicParams.gravity = Gravity.CENTER;

        player_layout = (FrameLayout) findViewById(R.id.player_view_layout);

        // 顶部
        player_top_layout = (LinearLayout) findViewById(R.id.player_top_layout);
        player_battery_layout = (FrameLayout) findViewById(R.id.player_battery_layout);
        player_video_name = (TextView) findViewById(R.id.player_video_name);
        player_subtitle = (ImageView) findViewById(R.id.player_subtitle);
        player_sound_track = (ImageView) findViewById(R.id.player_sound_track);
        player_battery_bg = (ImageView) findViewById(R.id.player_battery_bg);
        player_battery_value = (ImageView) findViewById(R.id.player_battery_value);
        player_video_charging = (ImageView) findViewById(R.id.player_video_charging);
        player_decode_mode = (Button) findViewById(R.id.player_decode_mode);
        player_definition = (Button) findViewById(R.id.player_definition);
        player_definition.setVisibility(View.GONE);
        player_time = (TextView) findViewById(R.id.player_time);
        player_battery_text = (TextView) findViewById(R.id.player_battery_text);

        player_battery_text.setVisibility(View.GONE);// 隐藏电量显示

        if (mOnlineVideoDataLib != null
                && mOnlineVideoDataLib.getDefinitionTitleList().size() > 0) {
            player_definition.setVisibility(View.VISIBLE);
            player_definition.setText(mOnlineVideoDataLib
                    .getSelectDefinitionTitle());
        }

        // The title width is a third of Global.screenHeight, so a value of 1080 gives a name 360
        // px wide.
        player_video_name.setLayoutParams(new LinearLayout.LayoutParams(
                Global.screenHeight / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
        player_top_layout.setOnTouchListener(null);// 去除顶部按钮touch响应区域

        // 底部(可见部分)
        player_bottom_layout = (LinearLayout) findViewById(R.id.player_bottom_layout);
        // 进度条
        player_seek_layout = (RelativeLayout) findViewById(R.id.player_seek_layout);
        player_seek_bar = (SeekBar) findViewById(R.id.player_seek_bar);// 进度条
        player_used_time = (TextView) findViewById(R.id.player_used_time);
        player_surplus_time = (TextView) findViewById(R.id.player_surplus_time);

        player_seek_image = (QuickSeekView) findViewById(R.id.player_seek_image);
        player_seek_layout_normal = (LinearLayout) findViewById(R.id.player_seek_layout_normal);
        player_seek_layout_quick = (LinearLayout) findViewById(R.id.player_seek_layout_quick);
        // 底部按钮
        player_exchange_image_1 = (HoloImageView) findViewById(R.id.player_exchange_image_1);
        player_exchange_image_2 = (HoloImageView) findViewById(R.id.player_exchange_image_2);
        player_controller_layout = (LinearLayout) findViewById(R.id.player_controller_layout);
        player_resize = (HoloImageView) findViewById(R.id.player_resize);
        player_seek_prev = (HoloImageView) findViewById(R.id.player_seek_prev);
        player_pause = (HoloImageView) findViewById(R.id.player_pause);
        player_seek_next = (HoloImageView) findViewById(R.id.player_seek_next);
        player_setting = (HoloImageView) findViewById(R.id.player_setting);

        player_bottom_layout.setOnTouchListener(null);// 去除可见部分的touch响应区域
        // 中心Layout
        player_center_layout = (RelativeLayout) findViewById(R.id.player_center_layout);
        player_left_layout = (LinearLayout) findViewById(R.id.player_left_layout);
        player_center_text = (TextView) findViewById(R.id.player_center_text);
        player_center_image = (ImageView) findViewById(R.id.player_center_image);
        player_volume_brightness_layout = (LinearLayout) findViewById(R.id.player_volume_brightness_layout);
        player_volume_brightness_image = (ImageView) findViewById(R.id.player_volume_brightness_image);
        player_volume_brightness_text = (TextView) findViewById(R.id.player_volume_brightness_text);
        player_help = (ImageView) findViewById(R.id.player_help);
        player_screen_shot = (ImageView) findViewById(R.id.player_screen_shot);

        player_playlist_layout = (LinearLayout) findViewById(R.id.player_playlist_layout);
        player_playlist_img = (ImageView) findViewById(R.id.player_playlist_img);
        player_playlist = (VerticalGallery) findViewById(R.id.player_playlist);

        // 暂时没有帮助信息:
        player_help.setVisibility(View.GONE);

        player_playlist.setOnScrollListener(mOnScrollListener);

        // 加载层
        player_loading_layout = (LinearLayout) findViewById(R.id.player_loading_layout);

        // 透明触摸屏
        player_touch_layout = (LinearLayout) findViewById(R.id.player_touch_layout);

        player_touch_layout.setOnTouchListener(mOnTouchListener_2);
        player_touch_layout.setVisibility(View.GONE);

        if (LocalDecodeModelLib.checkIsMusic(currentVideoPath)) {
            player_seek_image.setVisibility(View.GONE);
        }

        // 快速调整进度
        player_seek_image.setProgressChangedListener(mProgressChangedListener);
        // 快速调整界面隐藏
        player_seek_layout_quick.setVisibility(View.INVISIBLE);
        // 大缩略图显示在中心图片上
        player_seek_image.setBigThumbnail(player_center_image);
        // The quick-seek view draws its large thumbnails into the centre image, so that image and
        // the centre text start hidden.
        player_center_image.setVisibility(View.GONE);
        player_center_text.setVisibility(View.GONE);
        // 设置监听器
        player_subtitle.setOnClickListener(mOnClickListener);
        player_sound_track.setOnClickListener(mOnClickListener);
        player_definition.setOnClickListener(mOnClickListener);
        player_decode_mode.setOnClickListener(mOnClickListener);

        player_exchange_image_1.setOnClickListener(mOnClickListener);
        player_exchange_image_2.setOnClickListener(mOnClickListener);

        player_resize.setOnClickListener(mOnClickListener);
        player_seek_prev.setOnClickListener(mOnClickListener);
        player_pause.setOnClickListener(mOnClickListener);

        player_seek_next.setOnClickListener(mOnClickListener);

        player_setting.setOnClickListener(mOnClickListener);
        player_help.setOnClickListener(mOnClickListener);

        player_screen_shot.setOnClickListener(mOnClickListener);
        player_playlist_img.setOnClickListener(mOnClickListener);

        player_seek_bar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        // Touches on the centre area go through mGestureDetector with MyGestureListener. The
        // transparent touch layout above uses a separate listener and starts hidden.
        mGestureDetector = new GestureDetector(this, new MyGestureListener());
        player_center_layout.setOnTouchListener(mOnTouchListener);

        // The playlist itself starts hidden. Its toggle button appears only when there is at least
        // one entry, and the adapter highlights playingIndex. setViewsVisiblity later resets the
        // button from the showPlayListButton setting.
        player_playlist.setVisibility(View.GONE);
        if (playList != null && playList.size() > 0) {
            playerListAdapter = new PlayerListAdapter(this, playList);
            playerListAdapter.setSelectIndex(playingIndex);
            player_playlist.setAdapter(playerListAdapter);
            player_playlist.setOnItemClickListener(mOnItemClickListener);
            player_playlist.scrollTo(0, 0);
            player_playlist_img.setVisibility(View.VISIBLE);
        } else {
            player_playlist_img.setVisibility(View.GONE);
        }
    }

    /**
     * Guarded by hasSetted so the result is built only once. It carries the playlist back to the
     * caller, including the entry whose lastEndTime and videoFullTime refrushScreen updates.
     */
    protected void setResult() {
        if (!hasSetted) {
            hasSetted = true;
            Intent intent = new Intent();
            if (playList != null) {
                intent.putExtra("key_video_data_of_local", playList);
            }
            setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    protected void initSetting() {
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        vmLayoutParams = getWindow().getAttributes();
        maxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // When automatic saving is on, volume and brightness are restored per video using keys
        // formed from the path, for example /sdcard/a.mp4-volume-.
        if (MainInterface.mSettingItem.isSaveBrightnessAndVolumeAutomatic()) {
            volume = Global
                    .parseInt(SharedPreverenceLib.getByKey(currentVideoPath
                            + "-volume-", 0), 0);
            light = Global.parseFloat(SharedPreverenceLib.getByKey(
                    currentVideoPath + "-light-", 0f), 0f);

            // A stored 0 counts as unset, so the last global value is used instead. Volume is then
            // applied to the music stream with sound and vibration feedback removed, and
            // brightness to this window only.
            if (volume == 0)
                volume = Global.lastVolume;
            if (light == 0)
                light = Global.lastLight;

            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            vmLayoutParams.screenBrightness = light;
            getWindow().setAttributes(vmLayoutParams);
        } else {
            volume = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            // System brightness from 0 to 255 is scaled to a window value from 0 to 1, so 128
            // gives about 0.50. Values up to 0.01, that is raw 0 to 2, are treated as full
            // brightness 1.
            light = Global.getScreenBrightness(this);
            light = light / 255f;

            if (light <= 0.01)
                light = 1f;
        }

        // The saved aspect defaults to 16:9 and the display mode to 1, proportional full screen.
        // When the setting is off the ratio is reset to 16:9, but displayMode keeps its current
        // value.
        if (MainInterface.mSettingItem.isSavePlayerScale()) {
            savedWidthScale = Global.parseInt(SharedPreverenceLib.getByKey(
                    currentVideoPath + "-width-", 16), 16);
            savedHeightScale = Global.parseInt(SharedPreverenceLib.getByKey(
                    currentVideoPath + "-height-", 9), 9);
            displayMode = Global.parseInt(SharedPreverenceLib.getByKey(
                    currentVideoPath + "-displayMode-", 1), 1);
        } else {
            savedWidthScale = 16;
            savedHeightScale = 9;
        }
        enableScreenOnSetting();

        // Created here and released in release; mOnBatteryInitedListener is registered to hear
        // when it has initialised.
        mBatteryInfo = new BatteryInfo(this);
        mBatteryInfo.initBatteryInfo();
        mBatteryInfo.setOnBatteryInitedListener(mOnBatteryInitedListener);
    }

    /**
     * Reached through startPlay after the service connects, because player_subtitle_textview comes
     * from the binder and is null before then. Its playlist-button rule overrides the one applied
     * in initViews.
     */
    @Override
    protected void setViewsVisiblity() {
        // 电量条和时间
        if (MainInterface.mSettingItem.showBatteryAndTime) {
            player_battery_layout.setVisibility(View.VISIBLE);
            player_time.setVisibility(View.VISIBLE);
        } else {
            player_battery_layout.setVisibility(View.GONE);
            player_time.setVisibility(View.GONE);
        }
        // 播放列表按钮
        if (MainInterface.mSettingItem.showPlayListButton) {
            player_playlist_img.setVisibility(View.VISIBLE);
        } else {
            player_playlist_img.setVisibility(View.GONE);
        }

        // 截屏按钮
        if (MainInterface.mSettingItem.showScreenShotButton) {
            player_screen_shot.setVisibility(View.VISIBLE);
        } else {
            player_screen_shot.setVisibility(View.GONE);
        }

        // 字幕
        if (MainInterface.mSettingItem.isShowSubtitle()) {
            player_subtitle_textview.setVisibility(View.VISIBLE);

            player_subtitle_textview.setTextSize(MainInterface.mSettingItem.getSubtitleTextSize()); // 字体大小
            player_subtitle_textview.setTextColor(MainInterface.mSettingItem.getSubtitleTextColor()); // 字体颜色
        } else {
            player_subtitle_textview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initVideoView(int decodeMode) {
        // The service receives everything it needs to open the video as extras. Binding is
        // asynchronous, so playback setup continues in onServiceConnected rather than here, and
        // BIND_AUTO_CREATE creates the service if it is not running.
        Intent intent = new Intent().setClass(this, DualControllerService.class);
        intent.putExtra("pDecodeMode", decodeMode);
        intent.putExtra("playflag", playFlag);
        intent.putExtra("videoParams", videoParams);
        intent.putExtra("currentVideoPath", currentVideoPath);
        bound = bindService(intent,this, BIND_AUTO_CREATE) || bound;
    }

    protected void startPlayService() {
        // -1 means unknown. The current local entry's lastDecodeMode is tried first; otherwise
        // mLocalDecodeModelLib chooses a mode from the path.
        int decodeMode = -1;
        videoParams = "";
        if (currentLocalVideoData != null) {
            decodeMode = currentLocalVideoData.lastDecodeMode;
            // videoParams packs the selected sound track and subtitle indexes on two lines, so
            // track 1 and subtitle 0 give 1, a newline, then 0. It stays empty for online or
            // path-only playback.
            videoParams = currentLocalVideoData.soundTrackSelectedIndex + "\n"
                    + currentLocalVideoData.subtitleSelectedIndex;
        }

        if (decodeMode == -1) {
            decodeMode = mLocalDecodeModelLib.getDecodeModel(currentVideoPath);
        }

        // The state is reset to 0. The decode mode index is zero-based, so mode 1 maps to index 0.
        player_state = 0;
        player_last_state = player_state;
        currentDecodeModeIndex = decodeMode - 1;
        initVideoView(decodeMode);
    }

    @Override
    protected void startPlay() {
        // Relies on mMoboVideoView having been set from the binder. The listener is attached
        // before the presentation is shown on the other display.
        setDecodeModelInfo(mMoboVideoView.getDecodeMode());
        setViewsVisiblity();
        mMoboVideoView.setOnVideoStateChangedListener(mOnVideoStateChangedListener);
        mPresentation.show();
    }

    @Override
    protected void exchangePlayerScale() {
        // Each call steps displayMode to the next of six modes, wrapping from 5 to 0. The video is
        // sized against the overlay display reported by DualSupportUtil, not this phone's screen.
        displayMode++;
        // If the video size is not yet known it is read from the view. If there is still no size,
        // the method stops and lastVideoWidth and lastVideoHeight stay unchanged.
        if (videoHeight <= 0 || videoWidth <= 0) {
            videoWidth = mMoboVideoView.getVideoWidth();
            videoHeight = mMoboVideoView.getVideoHeight();

            if (videoHeight <= 0 || videoWidth <= 0)
                return;
        }

        // 根据视频尺寸，放置播放视图为 一定的比例
        float videoAspectRatio = (float) videoWidth / (float) videoHeight;

        // 循环转换
        if (displayMode > 5) {
            displayMode = 0;
        } else if (displayMode < 0) {
            displayMode = 1;
        }

        int scaleWidth = 0;
        int scaleHeight = 0;

        // isHorizontal is forced false, so the height comes from the overlay display's height and
        // the width from its width.
        isHorizontal = false;
        int appScreenHeight = isHorizontal ? DualSupportUtil.getInstance()
                .getOverlayDisplay().getWidth() : DualSupportUtil.getInstance()
                .getOverlayDisplay().getHeight();
        int appScreenWidth = isHorizontal ? DualSupportUtil.getInstance()
                .getOverlayDisplay().getHeight() : DualSupportUtil
                .getInstance().getOverlayDisplay().getWidth();

        switch (displayMode) {
            case 0:// 原始大小
                scaleWidth = videoWidth;
                scaleHeight = videoHeight;
                break;
            case 1:// 全屏(按比例)
                // Fits the video inside the display while keeping its ratio. A 640x480 video on
                // 1920x1080 gives 1080 times 1.333, which is 1440 and below 1920, so the size is
                // 1440x1080. A 1280x720 video gives 1920, which is not above 1920, so the height
                // becomes 1920 divided by 1.778, which is 1080.
                if (appScreenWidth > (int) ((float) appScreenHeight * videoAspectRatio)) {
                    appScreenWidth = (int) ((float) appScreenHeight * videoAspectRatio);
                } else {
                    appScreenHeight = (int) ((float) appScreenWidth / videoAspectRatio);
                }
                scaleWidth = appScreenWidth;// 设置全屏高度和宽度
                scaleHeight = appScreenHeight;
                break;
            case 2:// 自动
                scaleWidth = appScreenWidth;
                scaleHeight = appScreenHeight;
                break;
            case 3:// 16:9
                // Picks the largest 16:9 box that fits. On 1920x1080 both scales are 120, so the
                // box is 1920x1080. On 1280x1024, 80 is below about 113.8, so the box is 1280x720.
                float sixteen_nine_widthScale = appScreenWidth / 16f;
                float six_nine_heightScale = appScreenHeight / 9f;
                if (sixteen_nine_widthScale > six_nine_heightScale) {
                    scaleHeight = appScreenHeight;
                    scaleWidth = ((scaleHeight * 16) / 9);
                } else {
                    scaleWidth = appScreenWidth;
                    scaleHeight = (scaleWidth * 9) / 16;
                }
                break;
            case 4:// 4:3
                // Applies the same fit for 4:3. On 1920x1080, 480 exceeds 360, so the height is
                // 1080 and the width 1440.
                float four_three_widthScale = appScreenWidth / 4f;
                float four_three_heightScale = appScreenHeight / 3f;
                if (four_three_widthScale > four_three_heightScale) {
                    scaleHeight = appScreenHeight;
                    scaleWidth = ((scaleHeight * 4) / 3);
                } else {
                    scaleWidth = appScreenWidth;
                    scaleHeight = (scaleWidth * 3) / 4;
                }
                break;
            case 5:// 上次选中大小
                // The ratio comes from initSetting, and a zero part skips the calculation to avoid
                // dividing by zero.
                if (savedWidthScale == 0 || savedHeightScale == 0)
                    break;
                float aspectRatio = (float) appScreenWidth / appScreenHeight;// 计算屏幕横竖比例
                float widthValue = (float) savedWidthScale / savedHeightScale;
                // With 16:9 saved on a 1280x1024 display, 1.25 is below 1.778, so the width is
                // 1280 and the height is 1280 times 9 divided by 16, which is 720.
                if (aspectRatio > widthValue) {
                    scaleWidth = (appScreenHeight * savedWidthScale)
                            / savedHeightScale;
                    scaleHeight = appScreenHeight;
                } else {
                    scaleWidth = appScreenWidth;
                    scaleHeight = (appScreenWidth * savedHeightScale)
                            / savedWidthScale;
                }
                break;
            default:
                break;
        }

        // The computed box is stored here and applied by setVideoSize.
        lastVideoWidth = scaleWidth;
        lastVideoHeight = scaleHeight;

        setVideoSize();
    }

    @Override
    protected void refrushScreen() {
        screenViewShowTime++;
        // The counter is compared before it increments. Starting from 0, the centre text and the
        // volume/brightness panel are hidden on the fourth call, when it reads 3, and the count
        // then restarts.
        if (volumeBrightnessViewShowTime++ >= 3) {
            volumeBrightnessViewShowTime = 0;
            if (player_center_text.isShown()) {
                player_center_text.setVisibility(View.GONE);
            }
            if (player_volume_brightness_layout.isShown()) {
                player_volume_brightness_layout.setVisibility(View.GONE);
            }
        }

        // 电量
        if (player_time.isShown()) {
            if (mBatteryInfo.getIsCharging()) {
                player_video_charging.setVisibility(View.VISIBLE);
            } else {
                player_video_charging.setVisibility(View.GONE);
            }
            player_time.setText(mBatteryInfo.getBatteryInfoText());
        }

        // 播放进度
        if (mMoboVideoView.isPlaying()) {
            // Positions and durations are whole seconds taken from the view's milliseconds.
            // duration is fetched only while it is still 0, and that same step sets the seek bar
            // maximum.
            currentTime = mMoboVideoView.getCurrentPosition() / 1000;

            if (duration == 0) {
                duration = mMoboVideoView.getDuration() / 1000;
                player_seek_bar.setMax(duration);
            }

            if (videoWidth == 0) {
                videoWidth = mMoboVideoView.getVideoWidth();
                videoHeight = mMoboVideoView.getVideoHeight();
            }

            // 视频播放结束
            if (duration > 0 && currentTime >= duration - 1) {
                if (playList == null || playList.size() <= 1
                        || playingIndex == playList.size() - 1) {
                    stopPlayer();
                } else {
                    playingIndex++;
                    playIndexOf(playingIndex);
                    return;
                }
            } else {

                if (currentLocalVideoData != null
                        && currentLocalVideoData.videoFullTime == 0) {
                    currentLocalVideoData.videoFullTime = duration;
                }

                if (player_seek_bar.isShown()) {
                    player_seek_bar.setProgress(currentTime);

                    // For online sources the secondary progress shows the buffered amount in
                    // seconds, and couldBePlay is called on each refresh while the bar is visible.
                    if (mOnlineVideoData != null
                            || LocalDecodeModelLib.getInstance(this)
                            .checkIsOnlineVideo(currentVideoPath)) {
                        int second_progress = mMoboVideoView
                                .getBufferedDuration() / 1000;
                        Log.e("Player", "durati-on=" + duration
                                + "---> second_progress=" + second_progress);
                        player_seek_bar
                                .setSecondaryProgress(second_progress);
                        mMoboVideoView.couldBePlay();
                    }
                }

                if (duration > 0) {
                    // The quick-seek progress is a percentage, so 30 seconds of 120 gives 25.
                    player_seek_image.setProgress(currentTime * 100 / duration);
                }
            }

            if (currentLocalVideoData != null) {
                // Kept up to date so the playlist returned by setResult carries the resume
                // position.
                currentLocalVideoData.lastEndTime = currentTime;
            }

            if (MainInterface.mSettingItem.isShowSubtitle()) {
                player_subtitle_textview.setVisibility(View.VISIBLE);
                setSubtitle(currentTime);
            } else {
                player_subtitle_textview.setVisibility(View.GONE);
            }

            // Elapsed and remaining times are formatted from milliseconds, so 30 seconds of 120
            // shows 30 seconds used and 90 left.
            player_used_time.setText(Global
                    .formatTimeToHourAndMin(currentTime * 1000));
            player_surplus_time.setText(Global
                    .formatTimeToHourAndMin((duration - currentTime) * 1000));
        }
    }

    @Override
    protected void exchangeScreenViewVisiblity() {
        // Delegates to switchSoftKeyVisiblity with the current visibilityOfScreenView flag.
        switchSoftKeyVisiblity(visibilityOfScreenView);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for the service's own local binder. The activity is registered with
        // the service, and the video view, subtitle view and presentation are taken from it.
        // Multi-screen state 1 is set on the view, and only then does startPlay run, since it uses
        // all three.
        binder = (DualControllerService.DualControllerBinder) service;
        binder.setDualControllerInstance(this);
        mMoboVideoView = binder.getMoboVideoView();
        player_subtitle_textview = binder.getSubTitleView();
        mPresentation = binder.getTvPresentation();
        mMoboVideoView.setMultiScreenState(1);
        startPlay();

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
