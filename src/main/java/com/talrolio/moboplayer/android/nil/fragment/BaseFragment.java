/*
 * Common base for the player's fragments. Constructors store the screen width and the previous
 * screen's FragmentInfo in the arguments bundle. onCreate reads that bundle and takes the host
 * activity as MainInterface. Subclasses fill thisFragmentInfo for their own action bar title and
 * menu style. onDestroyView restores lastFragmentInfo, so the previous screen's title and menu
 * come back when this one closes. It also supplies shared image-loading options, toast, meta-data
 * and network-failure helpers, and empty FragmentActionListener handlers except for onSearch.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrolio.moboplayer.android.nil.FragmentActionListener;
import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment implements FragmentActionListener {
    public static final String BUNDLE_WIDTH = "WIDTH";
    public static final String BUNDLE_LASTINFO = "LASTINFO";

    public int screenWidth;
    public MainInterface mi;

    /**
     * Default image options: fail and loading placeholders, memory and disk caching, power-of-two
     * downsampling, and RGB_565 at two bytes per pixel. The Handler is created on the thread that
     * constructs the fragment.
     */
    public DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.mobo_fail_2020)
            .showImageOnFail(R.drawable.mobo_fail_2020)
            .showImageOnLoading(R.drawable.mobo_loading_2020).resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .handler(new Handler())
            .build();

    public BaseFragment() {
        super();
    }

    /**
     * The width goes into arguments so it survives re-creation; mi is not kept here but taken from
     * the activity in onCreate.
     */
    public BaseFragment(int screenWidth, MainInterface mi) {
        super();


        Bundle arguments = new Bundle();
        arguments.putInt(BUNDLE_WIDTH, screenWidth);
        this.setArguments(arguments);
    }

    /**
     * lastInfo describes the screen being left, and onDestroyView uses it to restore that screen's
     * title and menu.
     */
    public BaseFragment(int screenWidth, MainInterface mi, FragmentInfo lastInfo) {
        super();
        Bundle arguments = new Bundle();
        arguments.putInt(BUNDLE_WIDTH, screenWidth);
        arguments.putSerializable(BUNDLE_LASTINFO, lastInfo);
        this.setArguments(arguments);
    }

    public void buildFragmentInfo(String title, int menuStyle) {
        thisFragmentInfo = new FragmentInfo(title, menuStyle);
    }

    /**
     * Copies the default options and swaps only the placeholders. For example, a loading id and a
     * fail id replace the loading, empty-URI and failure images while caching and scaling stay the
     * same.
     */
    public DisplayImageOptions buildImageOptions(int loadingImgId,
                                                 int failImgId) {
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .cloneFrom(options)
                .showImageForEmptyUri(failImgId).showImageOnFail(failImgId)
                .showImageOnLoading(loadingImgId).build();
        return option;
    }


    //Manifest
    protected String getMetaStr(String key) {
        // Returns null when the activity has no meta-data bundle or lacks the key, and "" when the
        // component cannot be found.
        String value;
        try {
            ActivityInfo ai = mi.getPackageManager().getActivityInfo(mi.getComponentName(), PackageManager.GET_META_DATA);
            value = ai.metaData == null ? null : ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            value = "";
            e.printStackTrace();
        }
        return value;
    }

    //Toast
    protected void showToast(String str) {
        Toast.makeText(mi, str, Toast.LENGTH_LONG).show();
    }

    //Log
    private void printLog(String content) {
        Log.d("BaseFragment" + getClass().getName(), content);
    }

    /**
     * Serializable so it can be stored in a Bundle with putSerializable.
     */
    public static class FragmentInfo implements Serializable {
        private static final long serialVersionUID = 23533431L;
        public String title;
        public int menuStyle;

        public FragmentInfo(String title, int menuStyle) {
            super();
            this.title = title;
            this.menuStyle = menuStyle;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        printLog("onCreate");
        super.onCreate(savedInstanceState);

        // The host activity must implement MainInterface, or this cast throws.
        mi = (MainInterface) getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            screenWidth = arguments.getInt(BUNDLE_WIDTH);
            lastFragmentInfo = (FragmentInfo) arguments.getSerializable(BUNDLE_LASTINFO);
        }
        Configuration config = getResources().getConfiguration(); //获取设置的配置信息
        // The argument width is always replaced here. Landscape takes Global.screenHeight and
        // other orientations take Global.screenWidth.
        screenWidth = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? Global.screenHeight : Global.screenWidth;

    }

    public CharSequence getTextToString(int resId) {
        return Html.fromHtml(getString(resId));
    }

    ViewGroup container;
    /**
     * thisFragmentInfo stays null until a subclass sets it; lastFragmentInfo comes from the
     * arguments.
     */
    protected FragmentInfo thisFragmentInfo, lastFragmentInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        printLog("onCreateView");
        // Kept for onNetWorkFailed, which works only after onCreateView has stored it.
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * When the container holds exactly one child, that child is treated as a ViewGroup, emptied,
     * and given a centered network-failure image. Any other child count leaves the screen
     * unchanged.
     */
    public void onNetWorkFailed() {
        //将所有普通的View删除
        if (container.getChildCount() == 1) {
            ViewGroup view = (ViewGroup) container.getChildAt(0);
            view.removeAllViews();
            ImageView iv = new ImageView(mi);
            iv.setImageResource(R.drawable.net_fail);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.addView(iv);
        }
    }

    @Override
    public void onDestroyView() {
        printLog("onDestoryView");
        super.onDestroyView();
        // Without a previous screen's info, the action bar keeps whatever this screen set.
        if (lastFragmentInfo != null) {
            mi.setActionBarTitle(mi.getSupportActionBar(), lastFragmentInfo.title);
            mi.changeMenuStyle(lastFragmentInfo.menuStyle);
        }
    }

    /**
     * Requires thisFragmentInfo, normally set just before by buildFragmentInfo.
     */
    public void setActionBarStyle() {
        mi.setActionBarTitle(mi.getSupportActionBar(), thisFragmentInfo.title);
        mi.changeMenuStyle(thisFragmentInfo.menuStyle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        printLog("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        printLog("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        printLog("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        printLog("onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        printLog("onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        printLog("onStop");
        super.onStop();
    }

    //onkeyUp,返回false代表没有处理，返回true则处理完毕
    @Override
    public boolean onKeyUp(KeyEvent event) {
        return false;
    }

    @Override
    public void onConfigurationChanged(int orientation) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same orientation rule as onCreate, so subclasses that size views from screenWidth see
        // the new value after calling super.
        screenWidth = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? Global.screenHeight : Global.screenWidth;
    }

    @Override
    public boolean onEdit() {
        return false;
    }

    @Override
    public void onHistory() {

    }

    @Override
    public void onRefrush() {

    }

    @Override
    public void onSort() {

    }

    @Override
    public void onClearFavourite() {

    }

    @Override
    public void onFilter() {

    }

    @Override
    public void onMore() {

    }


    @Override
    public void onSearch(String content) {
        Bundle bd = new Bundle();
        bd.putString("keyword", content);
        // thisFragmentInfo is passed as the new screen's last info, so this screen's title and
        // menu return when the search screen closes.
        BaseFragment fragment = new OnlineSearch(screenWidth, mi, thisFragmentInfo);

        // Added to the bundle built by the constructor, which keeps this screen's info for the way back.
        fragment.getArguments().putAll(bd);
        mi.push(fragment);
    }

    @Override
    public void onMediaAddAction() {

    }

}
