/*
 * Shows one photo from the "photo" argument in a zoomable view that fits the screen. It first
 * shows the thumbnail URL, then requests the full URL with the progress view visible and
 * PhotoLoadCallback taking the result. On a gallery "save" event whose photo equals its own, it
 * takes the bitmap currently shown and passes it to SavePhotoTask. setImageLoader must be called
 * before onViewCreated, or no image is requested.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.common.widget.ImageViewTouch;
import com.zaltatro.fanxing.core.common.widget.ImageViewTouchBase.DisplayType;
import com.zaltatro.fanxing.core.information.event.PhotoGalleyEvent;
import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoInfoEntity;

/**
 * 图片详情
 *
 */
public class PhotoDetailFragment extends BaseFragment {
    private static final String TAG = PhotoDetailFragment.class.getSimpleName();

    /**
     * 加载中
     */
    View progressView;

    /**
     * 图片
     */
    private ImageViewTouch photoView;

    /**
     * 单张图片信息
     */
    private PhotoInfoEntity photoInfo;

    /**
     * 图片加载器
     */
    private FadeInImageLoader imageLoader;

    /**
     * Toast
     */
    Toast toast;

    /**
     * 设置图片加载器
     *
     * @param helper 图片加载器
     */
    public final void setImageLoader(FadeInImageLoader helper) {
        // The loader is shared by the caller rather than created here, so several fragments can
        // use one loader.
        this.imageLoader = helper;
    }

    /**
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fanxing_photo_detail_fragment, null);
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A toast still showing is cancelled when the fragment is destroyed.
        if (this.toast != null) {
            this.toast.cancel();
        }
    }

    /**
     * 保存图片
     *
     * @param event 事件
     */
    public void onEventMainThread(PhotoGalleyEvent event) {
        // Only "save" is handled here. Events with no method, any other method, or a param that is
        // not a PhotoInfoEntity are ignored.
        if (event != null && !TextUtils.isEmpty(event.method)) {
            if ("save".equals(event.method)) {
                if (event != null && event.param != null && event.param instanceof PhotoInfoEntity) {
                    PhotoInfoEntity info = (PhotoInfoEntity) event.param;
                    // The equality check makes only the fragment holding this photo respond, even
                    // when several fragments receive the same event.
                    if (this.photoInfo.equals(info) && this.photoView != null) {
                        Bitmap bitmap = null;
                        // A plain bitmap drawable is used directly.
                        if (photoView.getDrawable() instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                        } else if (photoView.getDrawable() instanceof TransitionDrawable) {
                            // During a fade the view holds a TransitionDrawable, and layer 1 is
                            // its end layer, the image faded in rather than the one it replaced.
                            bitmap = ((BitmapDrawable) ((TransitionDrawable) photoView.getDrawable()).getDrawable(1)).getBitmap();
                        }

                        // If neither kind of drawable is showing, nothing is saved.
                        if (bitmap != null) {
                            new SavePhotoTask(this).execute(bitmap);
                        }
                    }
                }
            }
        }
    }

    /**
     * 创建完成
     *
     * @param view               View
     * @param savedInstanceState Bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getArguments();
        // The "photo" argument is required: both image URLs and the save comparison read from it.
        this.photoInfo = (PhotoInfoEntity) bundle.getSerializable("photo");
        this.progressView = view.findViewById(android.R.id.progress);
        this.photoView = (ImageViewTouch) view.findViewById(R.id.photo);
        this.photoView.setDisplayType(DisplayType.FIT_TO_SCREEN);
        if (this.imageLoader != null) {
            // The thumbnail request goes first so something is on screen while the full-size image
            // loads into the same view.
            this.imageLoader.displayImage(this.photoView, this.photoInfo.urlThumb, 0);
            this.progressView.setVisibility(View.VISIBLE);
            this.imageLoader.displayImage(this.photoView, this.photoInfo.url, 0, new PhotoLoadCallback(this));
        }

    }
}
