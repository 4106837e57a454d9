package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to add a saved file to the gallery.
 */
public final class MediaScanner {

    private Context context;

    public MediaScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void scan(String path, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { mimeType }, null);
    }
}
