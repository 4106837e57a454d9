/*
 * Takes the bitmap given to execute and writes it with CommonUtils.saveBitmapToGallery on a worker
 * thread. The Boolean result then picks one of two toasts on the main thread, and that toast is
 * stored in the fragment's toast field.
 */
package com.zaltatro.fanxing.core.information.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

/**
 * Writes the page's image into the phone's gallery off the main thread, then says whether it
 * worked.
 */
final class SavePhotoTask extends AsyncTask<Bitmap, Void, Boolean> {
    private PhotoDetailFragment fragment;
    private Context context;

    SavePhotoTask(PhotoDetailFragment fragment) {
        this.fragment = fragment;
        // The application context is read here, on the creating thread, and is then used for both
        // the save and the toast.
        this.context = fragment.activity.getApplicationContext();
    }

    @Override
    protected final Boolean doInBackground(Bitmap... bitmaps) {
        // Only the first bitmap is saved, so execute must be given at least one.
        return CommonUtils.saveBitmapToGallery(context, bitmaps[0]);
    }

    @Override
    protected final void onPostExecute(Boolean saved) {
        fragment.toast = CommonUtils.showShortTextToast(context, saved ? "图片已保存到相册" : "图片保存失败");
    }
}
