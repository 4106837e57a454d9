/*
 * Serializable bundle of user preferences for media scanning, updates, playback, on-screen buttons
 * and subtitles. Each setting is a public field with its default written inline. Most settings
 * also have a getter and setter, and these read and write the same field as direct access does, so
 * either route changes the one shared value. The object is meant to be saved and restored whole
 * through Java serialization, which is why the class version is fixed below.
 */
package com.talrolio.moboplayer.android.nil.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SettingItem implements Serializable{
    /**
     * Java checks this value when reading serialized objects, so changing it makes copies written
     * earlier fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 6287919009201136596L;
    
    public boolean createThumbnail = true;
    public boolean scanMediaAutomatic = false;                  //是否自动扫描媒体库
    public boolean scanHidenFolder = false;                     // 隐藏文件夹是否扫描
    public boolean showNewAndHdTag = true;
    /**
     * Stored as a double so a fractional threshold is kept exactly. The default is 3, and the unit
     * is not fixed by this class.
     */
    public double donotScanLessThan = 3;
    public boolean scanVideoOnly = false;                     //only scan video.
    /**
     * Starts as an empty list rather than null, so callers can add folders without a null check.
     * The setter can still replace it with null.
     */
    public ArrayList<String> evacuantFolderList = new ArrayList<String>();
    /**
     * Null by default, so readers must treat null as "no path chosen".
     */
    public String downloadFileSavePath = null;
    public boolean allowedPushMessage = false;
    
    public boolean updateAutomatic = true;
    
    /**
     * Default 80. The unit is not fixed by this class, and no range is enforced, so zero or
     * negative values are stored as given.
     */
    public int skipInterval = 80;
    public boolean showBatteryAndTime = true;
    public boolean playNextAutomatic = true;
    public boolean saveBrightnessAndVolumeAutomatic = true;
    
    public boolean playAfterLockScreen = false;
    public boolean savePlayerScale = false;
    public boolean saveDecodeModel = true;
    
    public boolean showFloatDialog = false;
    /**
     * The name starts with a capital letter, so its setter assigns it without "this.". The default
     * true is the opposite polarity of showFloatDialog above.
     */
    public boolean NotshowFloatWindwoForLineVideo =true;
    
    /**
     * The literal 0xffffffff is the int -1, which packs all four ARGB channels at 255, i.e. opaque
     * white when read as an ARGB colour.
     */
    public int subtitleTextColor=0xffffffff;
    public int subtitleTextSize=14;
    
    
    /**
     * Holds a label string rather than a Charset object. The default "Auto" is a plain word, not a
     * charset name.
     */
    public String  subtitleCharcterSet="Auto";
    
    public boolean showLockScreenButton=true;
    public boolean showRorateScreenButton=true;
    public boolean showScreenShotButton=true;
    public boolean showHelpButton=true;
    public boolean showPlayListButton=true;
    
    public boolean player_setting_play_background=false;
    /**
     * Has no initializer, so it starts at Java's default of false, unlike its neighbours, which
     * set their defaults explicitly.
     */
    public boolean player_setting_volume_key_progress;
    public boolean auto_play_after_boot=false;
    /**
     * Private, unlike the other settings, so it can only be reached through isShowSubtitle and
     * setShowSubtitle.
     */
    private boolean showSubtitle = true;
    
    /**
     * Reads the field declared further down. Field initializers run before any constructor body,
     * so this returns true on a new instance.
     */
    public boolean isShowNoWifiDialog() {
        return showNoWifiDialog;
    }

    public void setShowNoWifiDialog(boolean showNoWifiDialog) {
        this.showNoWifiDialog = showNoWifiDialog;
    }

    /**
     * Public like most settings, so it can be changed directly without going through
     * setShowNoWifiDialog.
     */
    public boolean showNoWifiDialog=true;

    public boolean isPlayer_setting_volume_key_progress() {
        return player_setting_volume_key_progress;
    }

    public void setPlayer_setting_volume_key_progress(
            boolean player_setting_volume_key_progress) {
        this.player_setting_volume_key_progress = player_setting_volume_key_progress;
    }

    public boolean isAuto_play_after_boot() {
        return auto_play_after_boot;
    }

    public void setAuto_play_after_boot(boolean auto_play_after_boot) {
        this.auto_play_after_boot = auto_play_after_boot;
    }

    public boolean isScanVideoOnly() {
        return scanVideoOnly;
    }

    public void setScanVideoOnly(boolean scanVideoOnly) {
        this.scanVideoOnly = scanVideoOnly;
    }

    public boolean isNotshowFloatWindwoForLineVideo() {
        return NotshowFloatWindwoForLineVideo;
    }

    public void setNotshowFloatWindwoForLineVideo(
            boolean notshowFloatWindwoForLineVideo) {
        // The parameter name differs from the field only by its first letter's case, so the two do
        // not clash and no "this." is needed.
        NotshowFloatWindwoForLineVideo = notshowFloatWindwoForLineVideo;
    }

    public boolean isShowFloatDialog() {
        return showFloatDialog;
    }

    public void setShowFloatDialog(boolean showFloatDialog) {
        this.showFloatDialog = showFloatDialog;
    }

    public int getSubtitleTextColor() {
        return subtitleTextColor;
    }

    public void setSubtitleTextColor(int subtitleTextColor) {
        this.subtitleTextColor = subtitleTextColor;
    }

    public int getSubtitleTextSize() {
        return subtitleTextSize;
    }

    public void setSubtitleTextSize(int subtitleTextSize) {
        this.subtitleTextSize = subtitleTextSize;
    }

    public String getSubtitleCharcterSet() {
        return subtitleCharcterSet;
    }

    /**
     * Stores whatever it is given, including null, with no check against a list of known values.
     */
    public void setSubtitleCharcterSet(String subtitleCharcterSet) {
        this.subtitleCharcterSet = subtitleCharcterSet;
    }

    public boolean isShowLockScreenButton() {
        return showLockScreenButton;
    }

    public void setShowLockScreenButton(boolean showLockScreenButton) {
        this.showLockScreenButton = showLockScreenButton;
    }

    public boolean isShowRorateScreenButton() {
        return showRorateScreenButton;
    }

    public void setShowRorateScreenButton(boolean showRorateScreenButton) {
        this.showRorateScreenButton = showRorateScreenButton;
    }

    public boolean isShowScreenShotButton() {
        return showScreenShotButton;
    }

    public void setShowScreenShotButton(boolean showScreenShotButton) {
        this.showScreenShotButton = showScreenShotButton;
    }

    public boolean isShowHelpButton() {
        return showHelpButton;
    }

    public void setShowHelpButton(boolean showHelpButton) {
        this.showHelpButton = showHelpButton;
    }

    public boolean isShowPlayListButton() {
        return showPlayListButton;
    }

    public void setShowPlayListButton(boolean showPlayListButton) {
        this.showPlayListButton = showPlayListButton;
    }

    /**
     * @return the showSubtitle
     */
    public boolean isShowSubtitle() {
        return showSubtitle;
    }

    /**
     * @param showSubtitle the showSubtitle to set
     */
    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    public boolean isCreateThumbnail() {
        return createThumbnail;
    }
    public void setCreateThumbnail(boolean createThumbnail) {
        this.createThumbnail = createThumbnail;
    }
    public boolean isScanMediaAutomatic() {
        return scanMediaAutomatic;
    }
    public void setScanMediaAutomatic(boolean scanMediaAutomatic) {
        this.scanMediaAutomatic = scanMediaAutomatic;
    }
    public boolean isScanHidenFolder() {
        return scanHidenFolder;
    }
    public void setScanHidenFolder(boolean scanHidenFolder) {
        this.scanHidenFolder = scanHidenFolder;
    }
    public boolean isShowNewAndHdTag() {
        return showNewAndHdTag;
    }
    public void setShowNewAndHdTag(boolean showNewAndHdTag) {
        this.showNewAndHdTag = showNewAndHdTag;
    }
    public double getDonotScanLessThan() {
        return donotScanLessThan;
    }
    public void setDonotScanLessThan(double donotScanLessThan) {
        this.donotScanLessThan = donotScanLessThan;
    }
    /**
     * Returns the live list rather than a copy, so edits made through the result change this
     * object and are saved with it.
     */
    public ArrayList<String> getEvacuantFolderList() {
        return evacuantFolderList;
    }
    /**
     * Keeps the caller's list reference itself, so later changes to that list show up here. Null
     * is accepted, and it will break callers that iterate without a null check.
     */
    public void setEvacuantFolderList(ArrayList<String> evacuantFolderList) {
        this.evacuantFolderList = evacuantFolderList;
    }
    public String getDownloadFileSavePath() {
        return downloadFileSavePath;
    }
    /**
     * Accepts null, which puts the path back to its unset default.
     */
    public void setDownloadFileSavePath(String downloadFileSavePath) {
        this.downloadFileSavePath = downloadFileSavePath;
    }
    public boolean isAllowedPushMessage() {
        return allowedPushMessage;
    }
    public void setAllowedPushMessage(boolean allowedPushMessage) {
        this.allowedPushMessage = allowedPushMessage;
    }
    public boolean isUpdateAutomatic() {
        return updateAutomatic;
    }
    public void setUpdateAutomatic(boolean updateAutomatic) {
        this.updateAutomatic = updateAutomatic;
    }
    public int getSkipInterval() {
        return skipInterval;
    }
    /**
     * No bounds check is made here, so callers must validate the value themselves.
     */
    public void setSkipInterval(int skipInterval) {
        this.skipInterval = skipInterval;
    }
    public boolean isShowBatteryAndTime() {
        return showBatteryAndTime;
    }
    public void setShowBatteryAndTime(boolean showBatteryAndTime) {
        this.showBatteryAndTime = showBatteryAndTime;
    }
    public boolean isPlayNextAutomatic() {
        return playNextAutomatic;
    }
    public void setPlayNextAutomatic(boolean playNextAutomatic) {
        this.playNextAutomatic = playNextAutomatic;
    }
    public boolean isSaveBrightnessAndVolumeAutomatic() {
        return saveBrightnessAndVolumeAutomatic;
    }
    public void setSaveBrightnessAndVolumeAutomatic(
            boolean saveBrightnessAndVolumeAutomatic) {
        this.saveBrightnessAndVolumeAutomatic = saveBrightnessAndVolumeAutomatic;
    }
    public boolean isPlayAfterLockScreen() {
        return playAfterLockScreen;
    }
    public void setPlayAfterLockScreen(boolean playAfterLockScreen) {
        this.playAfterLockScreen = playAfterLockScreen;
    }
    public boolean isSavePlayerScale() {
        return savePlayerScale;
    }
    public void setSavePlayerScale(boolean savePlayerScale) {
        this.savePlayerScale = savePlayerScale;
    }
    public boolean isSaveDecodeModel() {
        return saveDecodeModel;
    }
    public void setSaveDecodeModel(boolean saveDecodeModel) {
        this.saveDecodeModel = saveDecodeModel;
    }
    public boolean isPlayer_setting_play_background() {
        return player_setting_play_background;
    }
    public void setPlayer_setting_play_background(
            boolean player_setting_play_background) {
        this.player_setting_play_background = player_setting_play_background;
    }
}
